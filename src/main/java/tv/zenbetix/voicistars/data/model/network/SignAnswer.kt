/*
 * Pairs a success flag with a message that may be null.
 */
package tv.zenbetix.voicistars.data.model.network

data class SignAnswer(
    val success: Boolean,
    val message: String?
)
