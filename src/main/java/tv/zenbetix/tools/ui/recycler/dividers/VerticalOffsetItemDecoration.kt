/*
 * Adds space under each item only, leaving the other sides at zero.
 */
package tv.zenbetix.tools.ui.recycler.dividers

import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View

class VerticalOffsetItemDecoration(private val offset: Int) : RecyclerView.ItemDecoration() {

    constructor() : this(-1)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // A negative offset, such as the -1 from the no-argument constructor, means 4 dp in
        // pixels; an offset of 0 stays as no spacing.
        outRect.bottom = if (offset >= 0) offset else (OffsetItemDecoration.DEFAULT_OFFSET_DP * view.resources.displayMetrics.density).toInt()
    }
}
