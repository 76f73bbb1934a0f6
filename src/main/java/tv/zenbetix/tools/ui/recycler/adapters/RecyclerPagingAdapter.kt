/*
 * Header/footer adapter for paged lists that replaces or appends items and uses the footer as a
 * more-to-come indicator, shown while hasMore is true.
 */
package tv.zenbetix.tools.ui.recycler.adapters

import android.support.v7.widget.RecyclerView

abstract class RecyclerPagingAdapter<T, VH : RecyclerView.ViewHolder>(override val items: MutableList<T>, override var itemLayout: Int, override var headerLayout: Int, override var footerLayout: Int) : RecyclerViewHeaderAdapter<T, VH>(items, itemLayout, headerLayout, footerLayout) {

    constructor(items: MutableList<T>, itemLayout: Int) : this(items, itemLayout, -1, -1)

    constructor(items: MutableList<T>) : this(items, -1, -1, -1)


    fun setHasMore(hasMore: Boolean) {
        if (hasMore) showFooter() else hideFooter()
    }

    /**
     * The one-argument overloads assume more pages remain, so the footer is shown.
     */
    fun updateDataSet(newItems: List<T>) {
        updateDataSet(newItems, true)
    }

    /**
     * Clears and refills the list passed to the constructor in place, so anyone holding that same
     * list sees the change.
     */
    fun updateDataSet(newItems: List<T>, hasMore: Boolean) {
        items.clear()
        items.addAll(newItems)
        notifyDataSetChanged()
        setHasMore(hasMore)
    }

    fun appendDataSet(newItems: List<T>) {
        appendDataSet(newItems, true)
    }

    fun appendDataSet(newItems: List<T>, hasMore: Boolean) {
        items.addAll(newItems)
        notifyDataSetChanged()
        setHasMore(hasMore)
    }
}
