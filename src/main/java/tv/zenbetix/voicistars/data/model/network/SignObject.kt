/*
 * Pairs non-nullable receipt and signature strings as one immutable value.
 */
package tv.zenbetix.voicistars.data.model.network

data class SignObject(
    val receipt: String,
    val signature: String
)
