/*
 * MD5 of the text's UTF-8 bytes as 32 lowercase hex characters, two per byte.
 */
package tv.zenbetix.tools.security

import java.security.MessageDigest

object HashTools {

    fun MD5(text: String): String {
        val digest = MessageDigest.getInstance("MD5").digest(text.toByteArray(Charsets.UTF_8))
        return digest.joinToString("") { String.format("%02x", it) }
    }
}
