package com.velvidex.b.base.tool

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class Base64UtilsTest {
    @Test
    fun encodesAndDecodesSerializable() {
        // HashMap is used because it is Serializable.
        val encoded = Base64Utils.encodeToBase64(hashMapOf("pkg" to "com.example.game"))
        val decoded: HashMap<String, String>? = Base64Utils.decodeFromBase64(encoded)
        assertEquals("com.example.game", decoded?.get("pkg"))
    }

    @Test
    fun answersNullForEmptyOrBrokenInput() {
        assertNull(Base64Utils.encodeToBase64(null))
        assertNull(Base64Utils.decodeFromBase64<HashMap<String, String>>(""))
        // Base64 that doesn't hold a serialized object gives null instead of throwing.
        assertNull(Base64Utils.decodeFromBase64<HashMap<String, String>>("bm90IGFuIG9iamVjdA=="))
    }
}
