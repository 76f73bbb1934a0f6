/*
 * Wraps a nullable list of badges; hasMore defaults to true when omitted.
 */
package tv.zenbetix.voicistars.data.model

data class BadgeList(
    val items: List<Badge>?,
    val hasMore: Boolean = true
)
