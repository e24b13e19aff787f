package com.velvidex.b.base.tool

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable
import java.util.Base64

object Base64Utils {
    fun encodeToBase64(obj: Serializable?): String? {
        if (obj == null) return null
        try {
            val outputStream = ByteArrayOutputStream()
            ObjectOutputStream(outputStream).use { objectOutputStream ->
                objectOutputStream.writeObject(obj)
            }
            // 关闭流后再取字节，确保数据已全部写出
            val bytes = outputStream.toByteArray()
            return Base64.getEncoder().encodeToString(bytes)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    @Suppress("UNCHECKED_CAST")
    fun <T> decodeFromBase64(base64String: String?): T? where T : Serializable{
        if(base64String==null||base64String==""){
            return null
        }
        try {
            val bytes = Base64.getDecoder().decode(base64String)
            val inputStream = ByteArrayInputStream(bytes)
            ObjectInputStream(inputStream).use { objectInputStream ->
                val obj = objectInputStream.readObject()
                return (obj as? Serializable) as T?
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }
}
