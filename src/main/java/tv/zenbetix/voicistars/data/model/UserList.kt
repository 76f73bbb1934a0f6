/*
 * Wraps a nullable list of User items; hasMore defaults to true when omitted.
 */
package tv.zenbetix.voicistars.data.model

data class UserList(val items: List<User>?, val hasMore: Boolean = true)
