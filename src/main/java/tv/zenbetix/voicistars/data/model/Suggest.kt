/*
 * Carries a success flag, a nullable message and name, and three Int counters.
 */
package tv.zenbetix.voicistars.data.model

data class Suggest(
    val success: Boolean,
    val message: String?,
    val points: Int,
    val attempts: Int,
    val nbStars: Int,
    val name: String?
)
