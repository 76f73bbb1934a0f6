/*
 * Scroll listener that requests the next page when a downward scroll brings the first visible item
 * near the end of the loaded rows. It calls loadMore at most once until the owner answers with
 * loadDone or loadError, and loadDone(false) stops all further requests.
 */
package tv.zenbetix.tools.ui.recycler

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.StaggeredGridLayoutManager

abstract class RecyclerPagingListener : RecyclerView.OnScrollListener {

    private var isLoading = false
    private var hasMore = true
    /**
     * Number of rows from the end at which loading starts; it is five unless passed to the
     * constructor.
     */
    private var threshold = 5

    constructor() {

    }

    constructor(threshold: Int) {
        this.threshold = threshold
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)

        val layoutManager = recyclerView.getLayoutManager()
        if (dy > 0 && hasMore){             // Only check if will scrolling down and has more
            if (!isLoading) {
                val visibleItemCount = recyclerView.childCount
                val totalItemCount = layoutManager.itemCount

                var firstVisibleItem = -1
                if (layoutManager is LinearLayoutManager) {
                    firstVisibleItem = layoutManager.findFirstVisibleItemPosition()
                } else if (layoutManager is StaggeredGridLayoutManager) {
                    // Staggered grids use the first span's position, or 0 when the array is empty.
                    val firstVisibleItemPositions = layoutManager.findFirstVisibleItemPositions(null)
                    if (firstVisibleItemPositions.size - 1 >= 0)
                        firstVisibleItem = firstVisibleItemPositions[0]
                    else
                        firstVisibleItem = 0
                }

                // Example with 50 items, 10 attached children and threshold 5: loading starts once
                // the first visible position reaches 35, because 50 - 10 <= 35 + 5. A value of -1
                // means another layout manager, which never triggers a load.
                if ((firstVisibleItem != -1) && ((totalItemCount - visibleItemCount) <= (firstVisibleItem + this.threshold))) {
                    isLoading = true
                    loadMore()
                }
            }
        }
    }

    abstract fun loadMore()

    fun loadDone(hasMore: Boolean) {
        this.isLoading = false
        this.hasMore = hasMore
    }

    fun loadError() {
        this.isLoading = false
    }

}
