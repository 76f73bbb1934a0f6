/*
 * Shows a paged ranking list for the period given by the "date" extra and reports a yearly or
 * monthly page view on each resume, depending on that string. afterSetContentView wires the
 * recycler, adapter and paging listener, then fetches the first page. Each time scrolling nears
 * the end, the listener calls loadRanking again with the shared curOffset. The first response
 * replaces the adapter data with headers and entries, later responses append to it, and each
 * response advances curOffset.
 */
package tv.zenbetix.voicistars.ui.activity.olds

import android.content.Context
import android.content.Intent
import android.support.design.widget.Snackbar
import android.support.v7.widget.LinearLayoutManager
import com.telsanex.android.tools.analytics2.TrackingManager
import com.telsanex.voicistars.R
import kotlinx.android.synthetic.main.activity_ranking.*
import tv.zenbetix.tools.ui.recycler.RecyclerPagingListener
import tv.zenbetix.tools.ui.recycler.dividers.VerticalOffsetItemDecoration
import tv.zenbetix.voicistars.data.model.RankingDetail
import tv.zenbetix.voicistars.data.network.RestService
import tv.zenbetix.voicistars.ui.StarsTrackingContext
import tv.zenbetix.voicistars.ui.adapter.RankingRecyclerAdapter
import tv.zenbetix.voicistars.ui.base.StarsBaseActivity

class RankingDetailActivity : StarsBaseActivity() {
    private lateinit var scrollListener: RecyclerPagingListener
    private lateinit var adapter: RankingRecyclerAdapter

    /*Ranking API offset*/
    private var curOffset = 0

    private val items = ArrayList<Any>(10)

    private val TAG = "TAG-" + RankingDetailActivity::class.java.simpleName

    override fun onResume() {
        super.onResume()
        if (isYearly()) {
            TrackingManager.trackPage(StarsTrackingContext(applicationContext, "Ranking Yearly Detail", "ranking/yearly/detail", "/ranking/yearly/detail"))
        } else {
            TrackingManager.trackPage(StarsTrackingContext(applicationContext, "Ranking Monthly Detail", "ranking/monthly/detail", "/ranking/monthly/detail"))
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_ranking
    }

    override fun afterSetContentView() {
        super.afterSetContentView()

        recycler_view.setHasFixedSize(true)//on set la taille d'un item a fixe
        recycler_view.addItemDecoration(VerticalOffsetItemDecoration(resources.getDimensionPixelOffset(R.dimen.divider_list_small)))
        recycler_view.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)

        adapter = RankingRecyclerAdapter(items)

        // Calls loadRanking when scrolling nears the end; every response path in loadRanking
        // reports back through loadDone or loadError.
        scrollListener = object : RecyclerPagingListener(2) {
            override fun loadMore() {
                loadRanking()
            }
        }
        recycler_view.addOnScrollListener(scrollListener)

        /*Empty View*/
        recycler_view.setEmptyView(findViewById(R.id.empty_error))
        recycler_view.adapter = adapter
        // The first fetch runs with curOffset 0, so its response builds the header rows.
        loadRanking()
    }

    internal fun loadRanking() {
        RestService.with(this).getRankingDetail(intent.getStringExtra("date"), curOffset, object : RestService.SimpleCallbackImpl<RankingDetail>() {
            override fun onResponse(detail: RankingDetail?) {
                super.onResponse(detail)
                // This local list holds only the rows of this response, which are handed to the
                // adapter below.
                val items = ArrayList<Any>()
                var append = true
                // A null detail keeps both flags true, so an empty append is made and paging stays
                // enabled.
                var has_more = true

                if (detail != null) {
                    has_more = detail.hasMore
                    // Example: a first page with the user's own entry and 20 others gives the rows
                    // yours-title, me, general-title and then 20 entries, and curOffset becomes
                    // 20.
                    if (curOffset == 0) {
                        if (detail.me != null) {
                            items.add(getString(R.string.ranking_yours))
                            items.add(detail.me)
                        }
                        items.add(getString(R.string.ranking_general))
                        append = false
                    } else {
                        append = true
                    }

                    if (detail.others != null) {
                        items.addAll(detail.others)
                        // The offset grows by the size of the page received, so the next request
                        // starts after the last entry shown; a null others list leaves it
                        // unchanged.
                        curOffset += detail.others.size
                    }
                }
                scrollListener.loadDone(has_more)
                if (append) {
                    adapter.appendDataSet(items, has_more)
                } else {
                    adapter.updateDataSet(items, has_more)
                }
            }

            override fun onError(message: String) {
                super.onError(message)
                Snackbar.make(history_container, message, Snackbar.LENGTH_LONG).show()
                scrollListener.loadError()
            }
        })
    }

    /**
     * A date string with no hyphen counts as yearly, and any hyphen means monthly.
     */
    fun isYearly(): Boolean = !intent.getStringExtra("date").contains("-")

    companion object {

        // The period string is stored under "date", where loadRanking and isYearly read it.
        fun createIntent(activity: Context, date: String): Intent {
            val intent = Intent(activity, RankingDetailActivity::class.java)
            intent.putExtra("date", date)
            return intent
        }
    }

}
