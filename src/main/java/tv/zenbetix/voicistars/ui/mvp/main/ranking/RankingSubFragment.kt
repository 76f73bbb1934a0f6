/*
 * Shows one ranking tab, yearly or monthly according to a boolean argument, as a vertical list
 * that can be refreshed by pulling down and loads more pages as the user scrolls. Both actions
 * call into the presenter. The presenter sends results back through showRanking, showLoader,
 * hideLoader and showError. While isDisplayed() is false, results are kept in the items list that
 * the adapter is built on in onViewCreated. After that they go straight to the adapter, and the
 * paging listener is told whether more pages remain.
 */
package tv.zenbetix.voicistars.ui.mvp.main.ranking

import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import com.telsanex.android.tools.analytics2.TrackingManager
import com.telsanex.voicistars.R

import kotlinx.android.synthetic.main.fragment_ranking.*

import tv.zenbetix.tools.ui.mvp.BaseViewFragment
import tv.zenbetix.tools.ui.recycler.RecyclerPagingListener
import tv.zenbetix.tools.ui.recycler.dividers.VerticalOffsetItemDecoration
import tv.zenbetix.voicistars.ui.StarsTrackingContext
import tv.zenbetix.voicistars.ui.adapter.RankingRecyclerAdapter

/**
 * Displays content for a single tab in [RankingFragment]
 */
class RankingSubFragment : BaseViewFragment<RankingSubContract.Presenter>(), SwipeRefreshLayout.OnRefreshListener,
    RankingSubContract.View {

    private val TAG: String = "TAG-${RankingSubFragment::class.java.simpleName}"

    /**
     * Backs the adapter created in onViewCreated, and stores results that arrive while the view is
     * not displayed so they are not lost.
     */
    private val items = ArrayList<Any>(10)
    private lateinit var adapter: RankingRecyclerAdapter
    private lateinit var scrollListener: RecyclerPagingListener

    override fun getLayoutId(): Int = R.layout.fragment_ranking

    companion object {
        /**
         * Saves the flag under "yearly". isYearly reads it back and treats a missing key as true.
         */
        fun create(yearly: Boolean): RankingSubFragment {
            val fragment = RankingSubFragment()
            val args = Bundle()
            args.putBoolean("yearly", yearly)

            fragment.arguments = args

            return fragment
        }
    }

    override fun onResume() {
        super.onResume()

        // Runs on every resume, so each return to the tab is tracked again under that tab's page
        // name.
        if (isYearly) {
            TrackingManager.trackPage(StarsTrackingContext(view?.context?.applicationContext!!, "Ranking Yearly", "ranking/yearly", "/ranking/yearly"))
        } else {
            TrackingManager.trackPage(StarsTrackingContext(view?.context?.applicationContext!!, "Ranking Monthly", "ranking/monthly", "/ranking/monthly"))
        }
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        ranking_swipe_container.setOnRefreshListener(this)
        recycler_view.setHasFixedSize(true)
        recycler_view.addItemDecoration(
            VerticalOffsetItemDecoration(
                resources.getDimensionPixelOffset(
                    R.dimen.divider_list_small
                )
            )
        )
        recycler_view.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)

        adapter = RankingRecyclerAdapter(items)
        // Reaching the scroll threshold calls presenter.load(), which continues from the
        // presenter's current offset. showRanking reports hasMore back through loadDone, and
        // showError reports failures through loadError.
        scrollListener = object : RecyclerPagingListener(2) {
            override fun loadMore() {
                presenter.load()
            }
        }
        recycler_view.addOnScrollListener(scrollListener)

        //Loader
        if (items.isEmpty()) {
            // The initial loading view is only attached when no rows were stored before the view
            // was created.
            recycler_view.setInitLoadingView(view!!.findViewById(R.id.ranking_progress))
        }

        //Empty View
        recycler_view.setEmptyView(view!!.findViewById(R.id.empty_error))

        recycler_view.adapter = adapter
    }

    override fun onRefresh() {
        presenter.refresh()
    }

    /**
     * more=true appends and more=false replaces. If a refresh returns five rows while the view is
     * displayed, updateDataSet swaps the whole list for those five. When the view is not
     * displayed, the stored list is changed directly and the paging listener is left untouched.
     */
    override fun showRanking(resList: List<Any>, more: Boolean, hasMore: Boolean) {
        if (!isDisplayed()) {
            if (more) {
                items.addAll(resList)
            } else {
                items.clear()
                items.addAll(resList)
            }
        } else {
            if (more) {
                adapter.appendDataSet(resList, hasMore)
            } else {
                adapter.updateDataSet(resList, hasMore)
            }
            scrollListener.loadDone(hasMore)
        }
    }

    override val isYearly: Boolean
        get() = this.arguments.getBoolean("yearly", true)

    override fun showLoader() {
        // The full loader appears only while no rows are held. When rows already exist, the swipe
        // indicator alone shows progress.
        if (isDisplayed() && items.isEmpty()) {
            recycler_view.showLoadingView()
        }
    }

    override fun hideLoader() {
        if (isDisplayed()) {
            // Clears both indicators, because an initial load or a pull-to-refresh may have shown
            // either one.
            ranking_swipe_container.isRefreshing = false
            recycler_view.hideLoadingView()
        }
    }

    override fun showError(message: String) {
        if (isDisplayed()) {
            // If the view is not displayed, the error is dropped and the paging listener is not
            // reset.
            Snackbar.make(history_container, message, Snackbar.LENGTH_LONG).show()
            scrollListener.loadError()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }
}
