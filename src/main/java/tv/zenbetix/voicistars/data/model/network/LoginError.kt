package tv.zenbetix.voicistars.data.model.network

/**
 * Groups a name and message string with two integer fields, status and code, none of them
 * nullable.
 */
data class LoginError(
    val name: String,
    val message: String,
    val status: Int,
    val code: Int
)
