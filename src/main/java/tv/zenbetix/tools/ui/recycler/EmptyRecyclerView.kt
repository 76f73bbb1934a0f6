/*
 * RecyclerView that switches between itself and an optional empty-state view, and shows an
 * optional loading view until items arrive. An observer on the current adapter reruns these checks
 * on data changes, and setAdapter moves it from the old adapter to the new one.
 */
package tv.zenbetix.tools.ui.recycler

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.View
import tv.zenbetix.tools.ui.recycler.adapters.RecyclerViewHeaderAdapter

class EmptyRecyclerView : RecyclerView {

    private var emptyView: View? = null
    private var initLoadingView: View? = null

    /**
     * Any change, insert or remove hides the loading view because data has arrived, then updates
     * empty-state visibility. Moves and in-place range updates are not overridden, so they trigger
     * nothing.
     */
    private val observer = object : RecyclerView.AdapterDataObserver() {
        override fun onChanged() {
            hideLoadingView()
            checkIfEmpty()
        }

        override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
            hideLoadingView()
            checkIfEmpty()
        }

        override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
            hideLoadingView()
            checkIfEmpty()
        }
    }

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    fun setInitLoadingView(initLoadingView: View?) {
        this.initLoadingView = initLoadingView
        checkShowLoadingView()
    }

    fun showLoadingView() {
        if (initLoadingView != null)
            initLoadingView!!.visibility = View.VISIBLE
    }

    fun hideLoadingView() {
        if (initLoadingView != null)
            initLoadingView!!.visibility = View.INVISIBLE
    }

    /**
     * Shows the loading view while there is no adapter or no items, and hides it otherwise.
     */
    fun checkShowLoadingView() {
        if (adapter == null || isEmpty()) {
            showLoadingView()
        } else {
            hideLoadingView()
        }
    }

    fun setEmptyView(emptyView: View?) {
        this.emptyView = emptyView
        checkIfEmpty()
    }

    /**
     * Header adapters report getRealItemsCount, so header and footer rows alone still count as
     * empty. With no adapter the count is zero.
     */
    internal val itemCount: Int
        get() {
            var itemCount = 0
            if (adapter != null) {
                if (adapter is RecyclerViewHeaderAdapter<*, *>) {
                    itemCount = (adapter as RecyclerViewHeaderAdapter<*, *>).getRealItemsCount()
                } else {
                    itemCount = adapter.itemCount
                }
            }
            return itemCount
        }


    internal fun isEmpty(): Boolean {
        return itemCount == 0
    }

    /**
     * Does nothing until both an empty view and an adapter exist. After that, exactly one of the
     * empty view and this list is visible.
     */
    internal fun checkIfEmpty() {
        if (emptyView != null && adapter != null) {
            val emptyViewVisible = isEmpty()
            if (emptyView != null)
                emptyView!!.visibility = if (emptyViewVisible) View.VISIBLE else View.GONE
            this.visibility = if (emptyViewVisible) View.GONE else View.VISIBLE
        }
    }

    /**
     * Unregisters the observer from the old adapter first, so the replaced adapter stops driving
     * this view's visibility.
     */
    override fun setAdapter(adapter: RecyclerView.Adapter<*>?) {
        if (this.adapter != null) {
            this.adapter.unregisterAdapterDataObserver(observer)
        }
        super.setAdapter(adapter)
        if (adapter != null) {
            adapter.registerAdapterDataObserver(observer)
        }
        checkShowLoadingView()
        checkIfEmpty()
    }
}
