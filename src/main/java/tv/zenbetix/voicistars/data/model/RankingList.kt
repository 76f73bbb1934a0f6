/*
 * Wraps a nullable list of Ranking items; hasMore is true unless set.
 */
package tv.zenbetix.voicistars.data.model

data class RankingList(val items: List<Ranking>?, val hasMore: Boolean = true)
