package com.dalderex.agentapp.item

import android.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

object Enk {

    /**
     * AES/CBC/PKCS5 of URL-safe base64 text. The key is fitted to the next AES key length (16, 24
     * or 32 bytes, zero padded), the init vector to 16 bytes. Null on any failure.
     */
    fun decrypt(key: String, initVector: String, data: String): String? = try {
        val keyBytes = key.toByteArray(Charsets.UTF_8)
        val keyLength = listOf(16, 24, 32).firstOrNull { keyBytes.size <= it } ?: 32
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(keyBytes.copyOf(keyLength), "AES"),
            IvParameterSpec(initVector.toByteArray(Charsets.UTF_8).copyOf(16)))
        String(cipher.doFinal(Base64.decode(data, Base64.URL_SAFE)), Charsets.UTF_8)
    } catch (e: Exception) {
        null
    }
}
