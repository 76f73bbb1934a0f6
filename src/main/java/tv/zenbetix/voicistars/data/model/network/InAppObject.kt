/*
 * Describes an item by Int id with nullable identifier, label, price and image strings; price is
 * kept as text, not a number.
 */
package tv.zenbetix.voicistars.data.model.network

data class InAppObject(
    val id: Int,
    val identifier: String?,
    val label: String?,
    val price: String?,
    val image: String?
)
