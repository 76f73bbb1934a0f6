/*
 * Shows a paged ranking list for one date taken from the launching intent and wires a
 * swipe-to-refresh container and a recycler view to a presenter. The presenter drives the screen
 * through showRanking, showError and hideLoader. Scrolling near the end asks it for the next page,
 * and the swipe gesture asks it to refresh. The adapter and scroll listener are lateinit and set
 * in afterSetContentView, so those view callbacks depend on that method having run first.
 */
package tv.zenbetix.voicistars.ui.mvp.ranking

import android.content.Context
import android.content.Intent
import android.support.design.widget.Snackbar
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager

import com.telsanex.android.tools.analytics2.TrackingManager
import com.telsanex.voicistars.R

import kotlinx.android.synthetic.main.activity_ranking.*

import tv.zenbetix.tools.ui.mvp.BaseViewActivity
import tv.zenbetix.tools.ui.recycler.RecyclerPagingListener
import tv.zenbetix.tools.ui.recycler.dividers.VerticalOffsetItemDecoration
import tv.zenbetix.voicistars.data.network.RestService
import tv.zenbetix.voicistars.ui.StarsTrackingContext
import tv.zenbetix.voicistars.ui.adapter.RankingRecyclerAdapter

class RankingDetailActivity : BaseViewActivity<RankingDetailContract.Presenter>(), SwipeRefreshLayout.OnRefreshListener, RankingDetailContract.View {

    private lateinit var adapter: RankingRecyclerAdapter

    private lateinit var scrollListener: RecyclerPagingListener

    private val TAG = "TAG-" + RankingDetailActivity::class.java.simpleName

    private val items: ArrayList<Any> = ArrayList(10)

    override fun getLayoutId(): Int {
        return R.layout.activity_ranking
    }

    override fun setupPresenter() {
        RankingDetailPresenter(RestService.with(getApplicationContext()), getApplicationContext(), this)
    }

    override fun onResume() {
        super.onResume()
        // The tracked page name and paths follow isYearly, so they depend on the date extra being
        // present.
        if (isYearly())
            TrackingManager.trackPage(StarsTrackingContext(applicationContext, "Ranking Yearly Detail", "ranking/yearly/detail", "/ranking/yearly/detail"))
        else
            TrackingManager.trackPage(StarsTrackingContext(applicationContext, "Ranking Monthly Detail", "ranking/monthly/detail", "/ranking/monthly/detail"))
    }

    override fun afterSetContentView() {
        super.afterSetContentView()
        ranking_swipe_container.setOnRefreshListener(this)

        recycler_view.setHasFixedSize(true)
        recycler_view.addItemDecoration(VerticalOffsetItemDecoration(resources
                .getDimensionPixelOffset(R.dimen.divider_list_small)))
        recycler_view.setLayoutManager(LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false))
        // The adapter is given the items list, which starts empty with room for 10 entries.
        adapter = RankingRecyclerAdapter(items)
        // Each loadMore asks the presenter for another page, and showRanking or showError then
        // reports the outcome back to this listener.
        scrollListener = object : RecyclerPagingListener(2) {
            override fun loadMore() {
                presenter.load()
            }
        }
        recycler_view.addOnScrollListener(scrollListener)
        recycler_view.setEmptyView(findViewById(R.id.empty_error))
        recycler_view.adapter = adapter
    }

    override fun showError(message: String) {
        Snackbar.make(history_container, message, Snackbar.LENGTH_LONG).show()
        // Tells the paging listener that the pending load failed, in addition to showing the
        // snackbar.
        scrollListener.loadError()
    }

    /**
     * With append true the new page goes after the existing rows. With false the rows are
     * replaced, as on a refresh. In both cases hasMore is passed to the adapter and the paging
     * listener.
     */
    override fun showRanking(resList: List<Any>, append: Boolean, hasMore: Boolean) {
        if (append)
            adapter.appendDataSet(resList, hasMore)
        else
            adapter.updateDataSet(resList, hasMore)
        scrollListener.loadDone(hasMore)
    }

    override fun showLoader() {}

    /**
     * Only the swipe spinner is stopped, because showLoader does nothing.
     */
    override fun hideLoader() {
        ranking_swipe_container.setRefreshing(false)
    }

    override fun onRefresh() {
        presenter.refresh()
    }

    override fun getDate(): String {
        // Expects the date extra that createIntent puts in the intent.
        return intent.getStringExtra(EXTRA_DATE)
    }

    override fun isYearly(): Boolean {
        // A date containing "-", such as a year-month form, counts as monthly, and one without it,
        // such as a bare year, counts as yearly.
        return !getDate().contains("-")
    }

    companion object {
        private const val EXTRA_DATE = "date"

        /**
         * Builds the intent that carries the date this screen reads through getDate.
         */
        fun createIntent(activity: Context, date: String): Intent {
            return Intent(activity, RankingDetailActivity::class.java).apply {
                putExtra(EXTRA_DATE, date)
            }
        }
    }
}
