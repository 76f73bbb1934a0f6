/*
 * Describes an item by Long id and integer cost, with label and image strings that may be null.
 */
package tv.zenbetix.voicistars.data.model.network

data class HelpObject(
    val id: Long,
    val label: String?,
    val image: String?,
    val cost: Int
)
