/*
 * Previous game with id, Long date, optional image and name, winner id and winner string.
 */
package tv.zenbetix.voicistars.data.model

data class PreviousGame(
    val gameId: Long,
    val image: String?,
    val date: Long,
    val name: String?,
    val winnerId: Long,
    val winner: String
)
