/*
 * One onboarding page: title, text, image and three action strings, none nullable.
 */
package tv.zenbetix.voicistars.data.model

data class OnboardingItem (
    val title: String,
    val text: String,
    val image: String,
    val action1: String,
    val action2: String,
    val actionNext: String,
)
