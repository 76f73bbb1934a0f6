/*
 * History screen showing a two-column grid that the presenter fills page by page. Pull to refresh
 * calls refresh, and the paging listener calls load while scrolling. The presenter answers through
 * showHistory, showLoader, hideLoader and showError. Pages that arrive while the fragment is not
 * displayed are buffered in items, which the adapter is built on.
 */
package tv.zenbetix.voicistars.ui.mvp.main.history

import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.GridLayoutManager
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.widget.FrameLayout
import com.telsanex.android.tools.analytics2.TrackingManager
import com.telsanex.voicistars.R
import tv.zenbetix.tools.ui.mvp.BaseViewFragment
import tv.zenbetix.tools.ui.recycler.EmptyRecyclerView
import tv.zenbetix.tools.ui.recycler.RecyclerPagingListener
import tv.zenbetix.tools.ui.recycler.dividers.OffsetItemDecoration
import tv.zenbetix.voicistars.ui.StarsTrackingContext
import tv.zenbetix.voicistars.ui.adapter.HistoryRecyclerAdapter

/**
 * Past games, by day.
 */
class HistoryFragment : BaseViewFragment<HistoryContract.Presenter>(), HistoryContract.View, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Holds pages received while not displayed; it is handed to the adapter in onViewCreated, so
     * those pages appear once the view exists.
     */
    private val items = ArrayList<Any?>(10)
    private lateinit var adapter: HistoryRecyclerAdapter
    private lateinit var scrollListener: RecyclerPagingListener

    companion object {
        const val NB_COLUMNS = 2

        fun create(): HistoryFragment {
            return HistoryFragment()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_history
    }

    override fun onResume() {
        super.onResume()
        // Runs after the view exists, so view!! holds; the page is tracked on every resume.
        TrackingManager.trackPage(StarsTrackingContext(view!!.context.applicationContext, "History", "history", "/history"))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Needed for onCreateOptionsMenu to be called.
        setHasOptionsMenu(true)
        view.findViewById<SwipeRefreshLayout>(R.id.history_swipe_container).setOnRefreshListener(this)

        val recyclerView = view.findViewById<EmptyRecyclerView>(R.id.recycler_view)
        recyclerView.setHasFixedSize(true)
        recyclerView.addItemDecoration(OffsetItemDecoration())

        val manager = GridLayoutManager(context, NB_COLUMNS)
        // the dates and the footer span the whole row
        manager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // adapter is assigned later in this method, but spans are looked up only during
                // layout, after the adapter is set, so the lateinit is ready by then.
                return if (adapter.isDate(position) || adapter.isFooter(position)) NB_COLUMNS else 1
            }
        }
        recyclerView.layoutManager = manager

        adapter = HistoryRecyclerAdapter(items)
        // loadMore asks the presenter for the next page; showHistory and showError report back to
        // this listener through loadDone and loadError.
        scrollListener = object : RecyclerPagingListener(2) {
            override fun loadMore() {
                presenter.load()
            }
        }
        recyclerView.addOnScrollListener(scrollListener)

        if (items.isEmpty()) {
            // The initial loading view is set only when nothing is buffered yet.
            recyclerView.setInitLoadingView(view.findViewById(R.id.history_progress))
        }
        recyclerView.setEmptyView(view.findViewById(R.id.empty_history))
        recyclerView.adapter = adapter
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        // Clearing first keeps items from earlier inflations from piling up with menu_base.
        menu?.clear()
        inflater?.inflate(R.menu.menu_base, menu)
    }

    override fun onRefresh() {
        presenter.refresh()
    }

    override fun showHistory(resList: List<Any>, append: Boolean, hasMore: Boolean) {
        // When not displayed, the page goes to the buffer, and a non-append page replaces what is
        // there. When displayed, the adapter takes the page directly and the paging listener
        // learns whether more pages exist.
        if (!isDisplayed()) {
            if (!append) {
                items.clear()
            }
            items.addAll(resList)
        } else {
            if (append) {
                adapter.appendDataSet(resList, hasMore)
            } else {
                adapter.updateDataSet(resList, hasMore)
            }
            scrollListener.loadDone(hasMore)
        }
    }

    override fun showLoader() {
        // The list's loading view is shown only while the buffer is empty.
        if (isDisplayed() && items.isEmpty()) {
            view!!.findViewById<EmptyRecyclerView>(R.id.recycler_view).showLoadingView()
        }
    }

    override fun hideLoader() {
        if (isDisplayed()) {
            view!!.findViewById<SwipeRefreshLayout>(R.id.history_swipe_container).isRefreshing = false
            view!!.findViewById<EmptyRecyclerView>(R.id.recycler_view).hideLoadingView()
        }
    }

    override fun showError(message: String) {
        if (isDisplayed()) {
            // Besides the snackbar, loadError tells the paging listener that the page failed.
            Snackbar.make(view!!.findViewById<FrameLayout>(R.id.history_container), message, Snackbar.LENGTH_LONG).show()
            scrollListener.loadError()
        }
    }
}
