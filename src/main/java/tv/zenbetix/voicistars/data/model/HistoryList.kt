/*
 * Wraps a nullable list of history entries; hasMore defaults to true when omitted.
 */
package tv.zenbetix.voicistars.data.model

data class HistoryList(
    val items: List<History>?,
    val hasMore: Boolean = true
)
