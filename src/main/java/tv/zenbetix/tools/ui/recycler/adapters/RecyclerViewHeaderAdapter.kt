/*
 * Wraps a list in a RecyclerView adapter that can put one header cell before the items and one
 * footer cell after them. A layout id of -1 marks the header or footer as absent, and the item
 * count, view types and header or footer checks all derive positions from that and the list size.
 * Header and footer views are inflated here, while content holders come from the subclass through
 * onCreateContentViewHolder and are bound through onBindContentViewHolder. The footer can be
 * hidden and later shown again using the layout id saved at construction.
 */
package tv.zenbetix.tools.ui.recycler.adapters

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

abstract class RecyclerViewHeaderAdapter<T, VH : RecyclerView.ViewHolder>(items: List<T>, itemLayout: Int, headerLayout: Int, footerLayout: Int) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Keeps the constructor's footer layout so showFooter can restore it after hideFooter sets
     * footerLayout to -1.
     */
    private var footerLayoutCopy = -1

    open val items = items
        get() = field

    open var itemLayout = itemLayout
        get() = field
        protected set

    open protected var headerLayout = headerLayout
        get() = field

    open protected var footerLayout = footerLayout
        get() = field

    init {
        // The constructor argument, as the property may be overridden and not yet initialized here
        footerLayoutCopy = footerLayout
    }

    companion object {
        /**
         * Header and footer types sit at the Int extremes, away from CELL_TYPE_CONTENT.
         */
        val CELL_TYPE_HEADER = Int.MAX_VALUE
        val CELL_TYPE_FOOTER = Int.MIN_VALUE
        val CELL_TYPE_CONTENT = 2
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (hasHeader() && viewType == CELL_TYPE_HEADER) {
            val view = LayoutInflater.from(parent.context).inflate(headerLayout, parent, false)
            return HeaderViewHolder(view)
        } else if (hasFooter() && viewType == CELL_TYPE_FOOTER) {
            val view = LayoutInflater.from(parent.context).inflate(footerLayout, parent, false)
            return FooterViewHolder(view)
        }

        // Any viewType not claimed by an existing header or footer goes to the subclass.
        return onCreateContentViewHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (isHeader(position)) {
            onBindHeaderViewHolder(holder, position)
        } else if (isFooter(position)) {
            onBindFooterViewHolder(holder, position)
        } else {
            // The position is the adapter position, so with a header the first list item arrives
            // as 1, not 0.
            onBindContentViewHolder(holder as VH, position)
        }
    }

    open fun onBindHeaderViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

    }

    open fun onBindFooterViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

    }

    open fun onBindContentViewHolder(holder: VH, position: Int) {

    }


    override fun getItemViewType(position: Int): Int {
        if (isHeader(position)) {
            return CELL_TYPE_HEADER
        } else if (isFooter(position)) {
            return CELL_TYPE_FOOTER
        }

        return CELL_TYPE_CONTENT
    }

    override fun getItemCount(): Int {
        // For example, 3 items with a header and a footer give 5.
        return items.size + (if (hasHeader()) 1 else 0) + if (hasFooter()) 1 else 0
    }

    fun getRealItemsCount(): Int {
        return items.size
    }

    fun isHeader(position: Int): Boolean {
        return hasHeader() && position == 0
    }

    fun isFooter(position: Int): Boolean {
        // The footer follows the last item: with 3 items and a header it sits at position 4.
        return hasFooter() && position == items.size + (if (hasHeader()) 1 else 0)
    }

    fun hideFooter() {
        if (!hasFooter()) return
        footerLayout = -1
        // the footer sat right after the remaining items
        notifyItemRemoved(itemCount)
    }

    fun showFooter() {
        if (footerLayoutCopy != -1 && !hasFooter()) {
            footerLayout = footerLayoutCopy
            // itemCount counts the footer again, so itemCount - 1 is its position, e.g. 4 of 5.
            notifyItemInserted(itemCount - 1)
        }
    }

    fun hasHeader(): Boolean {
        // -1 is the absent marker for both the header and footer layouts.
        return headerLayout != -1
    }

    fun hasFooter(): Boolean {
        return footerLayout != -1
    }

    abstract fun onCreateContentViewHolder(parent: ViewGroup, viewType: Int): VH

    open inner class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    open inner class FooterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

}
