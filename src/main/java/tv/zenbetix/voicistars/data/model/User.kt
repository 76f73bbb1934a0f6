/*
 * Holds a user's account, device and ranking fields in one flat record.
 */
package tv.zenbetix.voicistars.data.model

/**
 * Only email and device_type are non-null strings; every Int and Boolean field has no default.
 */
data class User(val email: String, val password: String?,
                val firstname: String?, val lastname: String?,
                val username: String?, val image: String?,
                val nbBadges: Int, val device_uid: String?,
                val device_type: String, val you: Boolean, val id: Int,
                val position: Int, val score: Int, val nbStars: Int)
