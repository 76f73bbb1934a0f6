/*
 * Gives every item a margin of 4 dp on all four sides, converted to pixels with the screen
 * density.
 */
package tv.zenbetix.tools.ui.recycler.dividers

import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View

class OffsetItemDecoration : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // toInt truncates: at density 2.625, 4 dp is 10.5 and becomes 10 px.
        val offset = (DEFAULT_OFFSET_DP * view.resources.displayMetrics.density).toInt()
        outRect.set(offset, offset, offset, offset)
    }

    companion object {
        const val DEFAULT_OFFSET_DP = 4
    }
}
