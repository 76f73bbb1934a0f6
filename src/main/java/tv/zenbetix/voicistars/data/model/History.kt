/*
 * One past game: nullable winner, link, name and image, attempt count and Long date.
 */
package tv.zenbetix.voicistars.data.model

data class History(
    val winner: User?,
    val link: String?,
    val attempts: Int,
    val gameTime: String?,
    val name: String?,
    val image: String?,
    val voiciId: String?,
    val date: Long
)
