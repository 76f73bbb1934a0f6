/*
 * A ranking: an optional date string and a nullable array of users.
 */
package tv.zenbetix.voicistars.data.model

data class Ranking(
    val date: String?,
    val items: Array<User>?
)
