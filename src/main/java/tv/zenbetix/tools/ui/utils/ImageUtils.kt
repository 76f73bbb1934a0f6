package tv.zenbetix.tools.ui.utils

import android.graphics.Bitmap
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable

object ImageUtils {

    fun updateColor(drawable: Drawable, color: Int) {
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN)
    }

    /**
     * Scales the bitmap to width x width and cuts it into gridSide x gridSide tiles, row by row.
     */
    fun chunkImage(bitmap: Bitmap, width: Int, gridSide: Int): List<Bitmap> {
        val scaled = Bitmap.createScaledBitmap(bitmap, width, width, true)
        val side = width / gridSide
        val chunks = ArrayList<Bitmap>(gridSide * gridSide)
        for (row in 0 until gridSide) {
            for (column in 0 until gridSide) {
                chunks.add(Bitmap.createBitmap(scaled, column * side, row * side, side, side))
            }
        }
        return chunks
    }
}
