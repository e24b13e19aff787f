/*
 * Converts Serializable objects to and from Base64 text through Java object serialization,
 * returning null instead of throwing when the input is null or any step fails. Decoding reads
 * through an ObjectInputStream that checks each class name against the requested type before
 * resolving it.
 */
package com.velvidex.b.base.tool

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.InvalidClassException
import java.io.ObjectInputStream
import java.io.ObjectStreamClass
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
            // Uses the basic Base64 alphabet without line breaks, which matches the basic decoder
            // used below.
            return Base64.getEncoder().encodeToString(bytes)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    inline fun <reified T> decodeFromBase64(base64String: String?): T? where T : Serializable =
        decodeFromBase64(base64String, T::class.java)

    fun <T> decodeFromBase64(base64String: String?, type: Class<T>): T? where T : Serializable{
        // Empty input returns null before decoding, and malformed Base64 makes the decoder throw
        // IllegalArgumentException, which is caught below.
        if(base64String==null||base64String==""){
            return null
        }
        try {
            val bytes = Base64.getDecoder().decode(base64String)
            val inputStream = ByteArrayInputStream(bytes)
            // 只允许读出 type、它的内部类和枚举基类
            object : ObjectInputStream(inputStream) {
                override fun resolveClass(desc: ObjectStreamClass): Class<*> {
                    // With type com.x.Entity, the names com.x.Entity and com.x.Entity$Kind pass,
                    // while java.util.HashMap throws InvalidClassException, which ends in a null
                    // result.
                    if (desc.name != type.name && !desc.name.startsWith(type.name + "$") && desc.name != "java.lang.Enum") {
                        throw InvalidClassException(desc.name, "not allowed")
                    }
                    return super.resolveClass(desc)
                }
            }.use { objectInputStream ->
                val obj = objectInputStream.readObject()
                // A stream whose top object is a nested class passes the name filter but fails
                // this cast, which also gives null.
                return type.cast(obj)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }
}
