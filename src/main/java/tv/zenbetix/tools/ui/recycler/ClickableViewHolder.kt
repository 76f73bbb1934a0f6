/*
 * ViewHolder that makes itself the click listener of its whole item view, so subclasses must
 * override onClick because the default throws.
 */
package tv.zenbetix.tools.ui.recycler

import android.support.v7.widget.RecyclerView
import android.view.View

open class ClickableViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

    init {
        itemView.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        throw UnsupportedOperationException()
    }
}
