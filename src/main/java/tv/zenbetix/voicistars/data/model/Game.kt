/*
 * Game state with squares, attempt count, new badges, share image and previous game.
 */
package tv.zenbetix.voicistars.data.model

data class Game (
    val gameId: Long,
    val image: String?,
    val date: String?,
    val squares: Array<Int>?,
    val attempts: Int,
    val newBadges: List<Badge>?,
    val shareImage: String?,
    val lastWinner: PreviousGame?
)
