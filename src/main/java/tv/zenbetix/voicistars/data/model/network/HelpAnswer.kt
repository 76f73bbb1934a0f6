/*
 * Bundles a success flag, a nullable message, and two integer star counts, nbStars and oldNbStars.
 */
package tv.zenbetix.voicistars.data.model.network

data class HelpAnswer(
    val success: Boolean,
    val message: String?,
    val nbStars: Int,
    val oldNbStars: Int,
)
