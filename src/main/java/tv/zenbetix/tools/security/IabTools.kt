package tv.zenbetix.tools.security

import android.util.Base64

object IabTools {

    /**
     * The Play licence key is kept XOR-ed with its hash string: XOR again to get it back.
     */
    fun restoreAPIKey(base64Key: String, keyHash: String): String {
        if (keyHash.isEmpty()) return base64Key
        val mask = keyHash.toByteArray(Charsets.UTF_8)
        val bytes = Base64.decode(base64Key, Base64.NO_WRAP)
        for (i in bytes.indices) {
            bytes[i] = (bytes[i].toInt() xor mask[i % mask.size].toInt()).toByte()
        }
        return Base64.encodeToString(bytes, Base64.NO_WRAP)
    }
}
