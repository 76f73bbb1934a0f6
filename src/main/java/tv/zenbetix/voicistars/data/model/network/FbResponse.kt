/*
 * Pairs a success flag with a non-nullable message string as one immutable value.
 */
package tv.zenbetix.voicistars.data.model.network

data class FbResponse(
    val success: Boolean,
    val message: String
)
