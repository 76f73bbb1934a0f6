/*
 * Supplies grid cells that each show one bitmap. A separate list of positions decides which cells
 * are visible. Visible cells either fade in, staggered by position, or appear at once, depending
 * on the animated flag. All other cells stay transparent. updateDataSet and clearDataSet replace
 * the whole state and refresh the grid.
 */
package tv.zenbetix.voicistars.ui.adapter

import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.ImageView

/**
 * Adapter for Array Grid
 */
class GameGridImageAdapter(private val ctx: Context) : SimpleGridAdapter(ctx) {

    //Grid images and visible positions
    private val items: ArrayList<Bitmap>
    /**
     * Indices into items whose cells should be shown. Any index not listed is kept fully
     * transparent.
     */
    private val visibleItems: ArrayList<Int>

    //Game animation
    private var animated: Boolean = false

    init {
        items = ArrayList()
        visibleItems = ArrayList()
        animated = true
    }

    override fun getCount(): Int {
        return items.size
    }

    override fun getItem(i: Int): Any? {
        return items.getOrNull(i)
    }

    override fun getView(i: Int, view: View?, parent: ViewGroup): View {

        // Create image view
        var v = view
        if (v == null) {
            v = ImageView(ctx)
            v.layoutParams = AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            // New cells start transparent so that a fade-in begins from invisible.
            v.alpha = 0f
        }

        // Start animation if item is visible
        if (v is ImageView) {
            // The cast assumes i < items.size, which getCount guarantees for positions the grid
            // asks for.
            v.setImageBitmap(getItem(i) as Bitmap)
            if (visibleItems.contains(i)) {
                if (animated) {
                    val fadeIn = ObjectAnimator.ofFloat(v, "alpha", 0f, 1f)
                    fadeIn.duration = 1000L
                    // Each fade lasts one second and starts 25 ms later per position, so position
                    // 10 begins after 250 ms.
                    fadeIn.startDelay = i * 25L
                    fadeIn.start()
                } else {
                    v.alpha = 1f
                }
            } else {
                // Reused views are reset to transparent so that a hidden cell does not keep an
                // earlier alpha.
                v.alpha = 0f
            }
        }

        return v
    }

    /**
     * Both lists are copied into the adapter's own lists, so later changes to the caller's lists
     * have no effect until the next call.
     */
    fun updateDataSet(items: List<Bitmap>, visibleItems: List<Int>, animated: Boolean) {
        this.animated = animated
        this.items.clear()
        this.items.addAll(items)
        this.visibleItems.clear()
        this.visibleItems.addAll(visibleItems)
        notifyDataSetChanged()
    }

    /**
     * Empties the grid. The flag is stored so that the next binding uses it.
     */
    fun clearDataSet(animated: Boolean) {
        this.animated = animated
        items.clear()
        visibleItems.clear()
        notifyDataSetChanged()
    }
}
