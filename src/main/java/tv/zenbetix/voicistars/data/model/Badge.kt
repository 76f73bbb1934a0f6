/*
 * One badge: id, optional image, label and description, plus an owned flag.
 */
package tv.zenbetix.voicistars.data.model

data class Badge(
    val id: Int,
    val image: String?,
    val label: String?,
    val description: String?,
    val owned: Boolean
)
