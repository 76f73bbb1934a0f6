/*
 * Shows a paged two-column grid of either the user's history or their stars, picked by a boolean
 * intent extra. After the content view is set, the recycler, its span lookup, adapter and paging
 * scroll listener are wired, and the first page is requested. Each load asks RestService for items
 * starting at curOffset. The callback advances curOffset by the number of items received, tells
 * the scroll listener whether more remain, and either replaces or appends the adapter's data.
 * Errors show a Snackbar and are reported to the scroll listener.
 */
package tv.zenbetix.voicistars.ui.activity.olds

import android.support.design.widget.Snackbar
import android.support.v7.widget.GridLayoutManager
import android.widget.LinearLayout
import com.telsanex.voicistars.R
import tv.zenbetix.tools.ui.recycler.EmptyRecyclerView
import tv.zenbetix.tools.ui.recycler.RecyclerPagingListener
import tv.zenbetix.tools.ui.recycler.dividers.OffsetItemDecoration
import com.telsanex.voicistars.R.id
import tv.zenbetix.voicistars.data.model.HistoryList
import tv.zenbetix.voicistars.data.model.StarList
import tv.zenbetix.voicistars.data.network.RestService
import tv.zenbetix.voicistars.data.network.RestService.SimpleCallbackImpl
import tv.zenbetix.voicistars.ui.adapter.StarHistoryRecyclerAdapter
import tv.zenbetix.voicistars.ui.base.StarsBaseActivity

class HistoryActivity : StarsBaseActivity() {

    internal val TAG = "TAG-" + HistoryActivity::class.java.getSimpleName()

    private val items = ArrayList<Any>(10)
    internal lateinit var adapter: StarHistoryRecyclerAdapter
    internal lateinit var scrollListener: RecyclerPagingListener
    /**
     * Count of items received so far, sent as the offset of the next request.
     */
    internal var curOffset = 0

    private var modeStars = false

    // Looked up on every access
    private val recycler_view: EmptyRecyclerView
        get() = findViewById(id.recycler_view) as EmptyRecyclerView

    override fun afterSetContentView() {
        super.afterSetContentView()

        // A missing extra falls back to history mode.
        modeStars = intent.getBooleanExtra(MODE_STAR, false)

        recycler_view.setHasFixedSize(true)
        recycler_view.addItemDecoration(OffsetItemDecoration())
        val manager = GridLayoutManager(this, NB_COLUMNS)
        manager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // The footer takes both spans so it fills a whole row; every other cell takes one
                // of the NB_COLUMNS spans.
                return if (adapter.isFooter(position)) NB_COLUMNS else 1
            }
        }
        recycler_view.layoutManager = manager
        adapter = StarHistoryRecyclerAdapter(items)
        // Each loadMore request from the listener reloads in whichever mode was chosen at startup.
        scrollListener = object : RecyclerPagingListener(2) {
            override fun loadMore() {
                load()
            }
        }

        recycler_view.addOnScrollListener(scrollListener)
        recycler_view.adapter = adapter

        // First page, requested with curOffset still 0.
        load()
    }

    internal fun load() {
        if (modeStars) loadMyStars() else loadHistory()
    }

    private fun loadHistory() {
        RestService.with(this).getHistory(curOffset, object : SimpleCallbackImpl<HistoryList>() {
            override fun onResponse(response: HistoryList?) {
                super.onResponse(response)
                val items = ArrayList<Any>()
                var hasMore = true
                var new = true
                if (response != null) {
                    hasMore = response.hasMore
                    // Evaluated before curOffset is advanced, so the page fetched at offset 0
                    // replaces the data and later pages append. Example: a first response of 10
                    // items gives new = false and updateDataSet, and curOffset becomes 10; the
                    // next response gives new = true and appendDataSet. A null response keeps
                    // hasMore and new true, so an empty list is appended.
                    new = curOffset != 0
                    if (response.items != null) {
                        items.addAll(response.items!!)
                        curOffset += response.items!!.size
                    }
                }

                // The listener is told the load finished, and whether more pages exist, before the
                // adapter receives the items.
                scrollListener.loadDone(hasMore)
                if (new) {
                    adapter.appendDataSet(items, hasMore)
                } else {
                    adapter.updateDataSet(items, hasMore)
                }
            }

            override fun onError(message: String) {
                super.onError(message)
                Snackbar.make(findViewById(id.history_container) as LinearLayout, message, Snackbar.LENGTH_LONG).show()
                // Tells the paging listener that this request failed.
                scrollListener.loadError()
            }
        })
    }

    /**
     * Same flow as loadHistory, but for StarList responses from getUserStars.
     */
    private fun loadMyStars() {
        RestService.with(this).getUserStars(curOffset, object : SimpleCallbackImpl<StarList>() {
            override fun onResponse(response: StarList?) {
                super.onResponse(response)
                val items = ArrayList<Any>()
                var hasMore = true
                var new = true
                if (response != null) {
                    hasMore = response.hasMore
                    new = curOffset != 0
                    if (response.items != null) {
                        items.addAll(response.items!!)
                        curOffset += response.items!!.size
                    }
                }

                scrollListener.loadDone(hasMore)
                if (new) {
                    adapter.appendDataSet(items, hasMore)
                } else {
                    adapter.updateDataSet(items, hasMore)
                }
            }

            override fun onError(message: String) {
                super.onError(message)
                Snackbar.make(findViewById(id.history_container) as LinearLayout, message, Snackbar.LENGTH_LONG).show()
                scrollListener.loadError()
            }
        })
    }

    override fun getLayoutId(): Int = R.layout.activity_history

    companion object {

        const val NB_COLUMNS = 2

        /**
         * Intent extra key; true selects the stars list instead of history.
         */
        const val MODE_STAR = "modeStars"
    }
}
