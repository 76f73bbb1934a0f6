/*
 * Wraps a nullable list of Star items; hasMore defaults to true when omitted.
 */
package tv.zenbetix.voicistars.data.model

data class StarList(val items: List<Star>?, val hasMore: Boolean = true)
