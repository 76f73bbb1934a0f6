/*
 * Shows the user's history items in a grid and forwards paging requests to the presenter.
 * onViewCreated builds the grid, the adapter and the paging listener. The presenter later calls
 * showHistory or showError, which feed the adapter and report each load's outcome to the listener.
 * While the fragment is not displayed, results go only into items, the list passed to the
 * adapter's constructor, so onViewCreated must run before any displayed-state call that touches
 * adapter or scrollListener.
 */
package tv.zenbetix.voicistars.ui.mvp.main.profile.tabs.history

import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v7.widget.GridLayoutManager
import android.view.View

import com.telsanex.android.tools.analytics2.TrackingManager
import com.telsanex.voicistars.R

import kotlinx.android.synthetic.main.fragment_profile_history.*

import tv.zenbetix.tools.ui.mvp.BaseViewFragment
import tv.zenbetix.tools.ui.recycler.RecyclerPagingListener
import tv.zenbetix.tools.ui.recycler.dividers.OffsetItemDecoration
import tv.zenbetix.voicistars.ui.StarsTrackingContext
import tv.zenbetix.voicistars.ui.activity.olds.HistoryActivity
import tv.zenbetix.voicistars.ui.adapter.StarHistoryRecyclerAdapter

class ProfileHistoryFragment : BaseViewFragment<ProfileHistoryContract.Presenter>(), ProfileHistoryContract.View {
    override fun getLayoutId(): Int = R.layout.fragment_profile_history
    private val TAG: String = "TAG-" + ProfileHistoryFragment::class.java.simpleName

    /**
     * Collects pages that arrive while the fragment is not displayed; onViewCreated hands this
     * list to the adapter.
     */
    private val items = ArrayList<Any>(10)
    private lateinit var adapter: StarHistoryRecyclerAdapter
    private lateinit var scrollListener: RecyclerPagingListener

    companion object {
        fun create() = ProfileHistoryFragment()
    }

    override fun onResume() {
        super.onResume()

        TrackingManager.trackPage(StarsTrackingContext(view?.context?.applicationContext!!, "Profile Images", "profile/images", "/profile/images"))
    }


    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        //recyclerView
        recycler_view.setHasFixedSize(true)
        recycler_view.addItemDecoration(OffsetItemDecoration())

        val manager = GridLayoutManager(context, HistoryActivity.NB_COLUMNS)
        // the footer spans the whole row
        manager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // The lookup reads adapter only when the layout asks for span sizes, which happens
                // after adapter is assigned below.
                return if (adapter.isFooter(position)) HistoryActivity.NB_COLUMNS else 1
            }
        }

        recycler_view.layoutManager = manager

        adapter = StarHistoryRecyclerAdapter(items)

        // The listener is built with 2 and its loadMore asks the presenter for the next page;
        // showHistory and showError later call loadDone or loadError on it.
        scrollListener = object : RecyclerPagingListener(2) {
            override fun loadMore() {
                presenter.load()
            }
        }

        recycler_view.addOnScrollListener(scrollListener)
        recycler_view.setEmptyView(view!!.findViewById(R.id.empty_history))
        recycler_view.adapter = adapter
    }


    override fun showHistory(resList: List<Any>, append: Boolean, hasMore: Boolean) {
        // When not displayed the adapter is bypassed: an appended page is added to items,
        // otherwise items is cleared and refilled with the new page.
        if (!isDisplayed()) {
            if (append) {
                items.addAll(resList)
            } else {
                items.clear()
                items.addAll(resList)
            }
        } else {
            if (append) {
                adapter.appendDataSet(resList, hasMore)
            } else {
                adapter.updateDataSet(resList, hasMore)
            }
            // Reports the finished load to the scroll listener, along with whether the server said
            // more items exist.
            scrollListener.loadDone(hasMore)
        }
    }

    override fun showLoader() {
    }

    override fun hideLoader() {
    }


    /**
     * Errors are dropped while the fragment is not displayed; otherwise a long Snackbar shows the
     * message and the listener is told the load failed.
     */
    override fun showError(message: String) {
        if (isDisplayed()) {
            Snackbar.make(history_container, message, Snackbar.LENGTH_LONG).show()
            scrollListener.loadError()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
