/*
 * Draws a fixed square checkerboard of GRID_SIDE_SIZE by GRID_SIDE_SIZE plain coloured cells. Each
 * cell is a square whose side is the screen width divided by the grid size.
 */
package tv.zenbetix.voicistars.ui.adapter

import android.content.Context
import android.support.v4.content.ContextCompat
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView

import com.telsanex.voicistars.R

import tv.zenbetix.tools.ui.utils.UiUtils
import tv.zenbetix.voicistars.data.Consts

/**
 * Adapter for Array Grid
 */
class GameGridAdapter(private val ctx: Context) : SimpleGridAdapter(ctx) {

    //Grid size
    private val size = Consts.GRID_SIDE_SIZE

    //Item width
    private val itemWidth: Int

    init {

        // Get item width
        itemWidth = UiUtils.getScreenWidth(ctx) / size
    }

    override fun getCount(): Int {
        return size * size
    }

    override fun getView(i: Int, view: View?, parent: ViewGroup): View {

        // Create cell view
        var v = view
        if (v == null) {
            v = View(ctx)
            v.layoutParams = AbsListView.LayoutParams(itemWidth, itemWidth)
        }

        // Update view default color
        if (i / size % 2 == 0 && i % 2 == 0 || i / size % 2 == 1 && i % 2 == 1) {
            v.setBackgroundColor(ContextCompat.getColor(ctx, R.color.grid_even))
        } else {
            v.setBackgroundColor(ContextCompat.getColor(ctx, R.color.grid_odd))
        }

        return v
    }
}
