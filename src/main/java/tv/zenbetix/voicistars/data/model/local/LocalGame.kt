/*
 * Holds a game's attempt count with optional lists of bitmap chunks and integer squares, either of
 * which may be null.
 */
package tv.zenbetix.voicistars.data.model.local

import android.graphics.Bitmap

data class LocalGame(
    val attempts: Int,
    val chunks: List<Bitmap>?,
    val squares: List<Int>?
)
