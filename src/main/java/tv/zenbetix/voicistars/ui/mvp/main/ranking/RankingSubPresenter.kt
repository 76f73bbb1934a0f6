/*
 * Fetches ranking pages from RestService for the view's yearly or monthly setting. It flattens
 * them into one list in which each date header is followed by that date's entries. curOffset
 * counts the date groups received so far: refresh resets it to 0 and load continues from it. A
 * response is sent to view.showRanking as a replacement when curOffset is still 0, and as an
 * append otherwise.
 */
package tv.zenbetix.voicistars.ui.mvp.main.ranking

import tv.zenbetix.voicistars.data.model.RankingDate
import tv.zenbetix.voicistars.data.model.RankingList
import tv.zenbetix.voicistars.data.network.RestService

import java.util.Calendar
import java.util.Locale

class RankingSubPresenter(
    private val service: RestService,
    val view: RankingSubContract.View
) : RankingSubContract.Presenter {

    private var hasStarted: Boolean = false
    private var curOffset = 0

    init {
        view.setViewPresenter(this)
    }

    override fun start() {

        // Only the first start triggers a load, so later calls keep the data that was already
        // fetched.
        if (!hasStarted) {
            refresh()
            hasStarted = true
        }
    }

    override fun refresh() {
        curOffset = 0
        loadRanking(true)
    }

    override fun load() {
        loadRanking(false)
    }

    fun loadRanking(initial: Boolean) {

        if (initial) {
            view.showLoader()
        }

        service.getRanking(view.isYearly, curOffset, object : RestService.SimpleCallbackImpl<RankingList>() {
            override fun onResponse(r: RankingList?) {
                super.onResponse(r)
                view.hideLoader()

                val calendar = Calendar.getInstance(Locale.getDefault())

                val content = ArrayList<Any>()
                // If the response is null, these defaults append an empty list and leave paging
                // open.
                var isAppend = true
                var hasMore = true

                if (r != null) {
                    hasMore = r.hasMore
                    isAppend = curOffset != 0

                    if (r.items != null) {
                        for (ranking in r.items) {

                            // A date with no "-" is shown unchanged. Otherwise the first part is
                            // taken as the year and the second as a month from 1 to 12. Month 3,
                            // for example, becomes Calendar index 2, and its full name in the
                            // default locale is shown.
                            val split = ranking.date!!.split("-")
                            val displayDate: String

                            if (split.size == 1) {
                                displayDate = split[0]
                            } else {
                                calendar.set(split[0].toInt(), (split[1].toInt() - 1), 1)
                                displayDate = calendar.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault())
                            }

                            content.add(RankingDate(ranking.date, displayDate))
                            content.addAll(ranking.items!!)
                        }

                        // The offset advances by the number of date groups, not by the number of
                        // entries.
                        curOffset += r.items.size
                    }
                }

                view.showRanking(content, isAppend, hasMore)
            }

            // curOffset is not changed here, so the next load asks for the same offset again.
            override fun onError(message: String) {
                super.onError(message)
                view.hideLoader()
                view.showError(message)
            }
        })
    }
}
