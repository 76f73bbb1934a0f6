/*
 * Carries one non-nullable message string as an immutable data value.
 */
package tv.zenbetix.voicistars.data.model.network

data class LoginMessage(
    val message: String
)
