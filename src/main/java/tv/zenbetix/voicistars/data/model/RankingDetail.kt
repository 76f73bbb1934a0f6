/*
 * Holds one User in me and a nullable list of others; hasMore defaults to true.
 */
package tv.zenbetix.voicistars.data.model

data class RankingDetail(val me: User?, val others: List<User>?, val hasMore: Boolean = true)
