/*
 * Base for grid adapters whose items are reached by position only: getItem returns null and each
 * id is the position.
 */
package tv.zenbetix.voicistars.ui.adapter

import android.content.Context
import android.widget.BaseAdapter

/**
 * Base adapter for the game grids
 */
abstract class SimpleGridAdapter(ctx: Context) : BaseAdapter() {

    override fun getItem(i: Int): Any? {
        return null
    }

    override fun getItemId(i: Int): Long {
        return i.toLong()
    }
}
