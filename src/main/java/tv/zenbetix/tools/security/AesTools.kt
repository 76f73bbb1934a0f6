/*
 * AES helpers working on Base64 text. generateKey makes a random 128-bit key. cipher and uncipher
 * use such a key with CBC and PKCS5 padding, storing a random 16-byte IV in front of the
 * ciphertext in one Base64 string. decrypt instead takes the mode, key and IV as raw UTF-8
 * strings.
 */
package tv.zenbetix.tools.security

import android.util.Base64
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

object AesTools {

    const val MODE_AES_CBC_NOPADDING = "AES/CBC/NoPadding"
    private const val MODE_AES_CBC_PKCS5 = "AES/CBC/PKCS5Padding"
    private const val IV_SIZE = 16

    fun generateKey(): String {
        val generator = KeyGenerator.getInstance("AES")
        generator.init(128)
        return Base64.encodeToString(generator.generateKey().encoded, Base64.NO_WRAP)
    }

    fun cipher(key: String, clear: String): String {
        val iv = ByteArray(IV_SIZE)
        // A fresh random IV on each call makes equal texts encrypt differently; uncipher reads it
        // back from the first 16 bytes.
        SecureRandom().nextBytes(iv)
        val cipher = Cipher.getInstance(MODE_AES_CBC_PKCS5)
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(Base64.decode(key, Base64.NO_WRAP), "AES"), IvParameterSpec(iv))
        return Base64.encodeToString(iv + cipher.doFinal(clear.toByteArray(Charsets.UTF_8)), Base64.NO_WRAP)
    }

    fun uncipher(key: String, crypted: String): String {
        val data = Base64.decode(crypted, Base64.NO_WRAP)
        val cipher = Cipher.getInstance(MODE_AES_CBC_PKCS5)
        cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(Base64.decode(key, Base64.NO_WRAP), "AES"), IvParameterSpec(data, 0, IV_SIZE))
        return String(cipher.doFinal(data, IV_SIZE, data.size - IV_SIZE), Charsets.UTF_8)
    }

    fun decrypt(mode: String, key: String, iv: String, data: ByteArray): ByteArray {
        val cipher = Cipher.getInstance(mode)
        // Key and IV are the strings' UTF-8 bytes, so the key must be 16, 24 or 32 bytes and the
        // IV 16 bytes; in a NoPadding mode the data must be a multiple of 16 bytes.
        cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(key.toByteArray(Charsets.UTF_8), "AES"), IvParameterSpec(iv.toByteArray(Charsets.UTF_8)))
        return cipher.doFinal(data)
    }
}
