/*
 * Shows a paged ranking list in a RecyclerView, fetching pages from RestService and flattening
 * each returned group into a RankingDate header followed by that group's entries.
 * afterSetContentView wires the layout manager, adapter and paging listener, then requests the
 * first page; the listener calls loadRanking again as the user scrolls. Each response advances
 * curOffset and tells the listener whether more pages exist.
 */
package tv.zenbetix.voicistars.ui.activity.olds

import android.support.design.widget.Snackbar
import android.support.v7.widget.LinearLayoutManager
import android.widget.LinearLayout
import com.telsanex.voicistars.R
import tv.zenbetix.tools.ui.recycler.EmptyRecyclerView
import tv.zenbetix.tools.ui.recycler.RecyclerPagingListener
import tv.zenbetix.tools.ui.recycler.dividers.VerticalOffsetItemDecoration
import com.telsanex.voicistars.R.id
import tv.zenbetix.voicistars.data.model.RankingDate
import tv.zenbetix.voicistars.data.model.RankingList
import tv.zenbetix.voicistars.data.network.RestService
import tv.zenbetix.voicistars.data.network.RestService.SimpleCallbackImpl
import tv.zenbetix.voicistars.ui.adapter.RankingRecyclerAdapter
import tv.zenbetix.voicistars.ui.base.StarsBaseActivity
import java.util.Calendar
import java.util.Locale

class RankingActivity : StarsBaseActivity() {

    internal val TAG = "TAG-" + RankingActivity::class.java.getSimpleName()

    private val items = ArrayList<Any>(10)
    internal lateinit var adapter: RankingRecyclerAdapter
    internal lateinit var scrollListener: RecyclerPagingListener
    /**
     * Counts the groups received so far, not rows; it is sent as the request offset, and zero
     * means the next response replaces the list instead of appending.
     */
    internal var curOffset = 0

    // Looked up on every access
    private val recycler_view: EmptyRecyclerView
        get() = findViewById(id.recycler_view) as EmptyRecyclerView

    override fun afterSetContentView() {
        super.afterSetContentView()

        recycler_view.setHasFixedSize(true)
        recycler_view.addItemDecoration(VerticalOffsetItemDecoration())
        recycler_view.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        adapter = RankingRecyclerAdapter(items)
        scrollListener = object : RecyclerPagingListener(2) {
            override fun loadMore() {
                loadRanking()
            }
        }

        recycler_view.addOnScrollListener(scrollListener)
        recycler_view.adapter = adapter

        // Fetches the first page once the adapter and listener are attached.
        loadRanking()
    }

    internal fun loadRanking() {
        // The "yearly" extra defaults to false when the intent lacks it.
        RestService.with(this).getRanking(intent.getBooleanExtra("yearly", false), curOffset, object : SimpleCallbackImpl<RankingList>() {
            override fun onResponse(response: RankingList?) {
                super.onResponse(response)

                val cal = Calendar.getInstance(Locale.getDefault())

                val items = ArrayList<Any>()
                var hasMore = true
                var new = true
                if (response != null) {
                    hasMore = response.hasMore
                    // A null response keeps new and hasMore true, so an empty list is appended.
                    new = curOffset != 0
                    if (response.items != null) {
                        for (ranking in response.items!!) {
                            var newMonth = ranking.date!!
                            // A date with no "-" is shown unchanged; "YYYY-MM" becomes the month's
                            // long name in the default locale, e.g. month "03" gives Calendar
                            // index 2.
                            val vals = newMonth.split("-")
                            if (vals.size == 1) {
                                newMonth = vals[0]
                            } else {
                                // Day 1 keeps a short month from rolling into the next one when
                                // today's day number is larger.
                                cal.set(Integer.parseInt(vals[0]), Integer.parseInt(vals[1]) - 1, 1)
                                newMonth = cal.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault())
                            }
                            items.add(RankingDate(ranking.date, newMonth))
                            items.addAll(ranking.items!!)
                        }
                        // Advances by the number of groups, matching how curOffset is counted.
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
                // Shows the error in the history_container view, then reports the failure to the
                // paging listener.
                Snackbar.make(findViewById(id.history_container) as LinearLayout, message, Snackbar.LENGTH_LONG).show()
                scrollListener.loadError()
            }
        })
    }

    override fun getLayoutId(): Int = R.layout.activity_ranking
}
