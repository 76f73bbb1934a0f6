/*
 * Fetches ranking entries page by page through the service and passes them to the view, tracking
 * how many entries have arrived so the next load continues from there. Calling refresh resets that
 * count before loading, and start runs the first refresh only once. The first page gets header
 * strings and the caller's own entry in front, and it replaces the view's list instead of being
 * appended.
 */
package tv.zenbetix.voicistars.ui.mvp.ranking

import android.content.Context

import com.telsanex.voicistars.R

import tv.zenbetix.voicistars.data.model.RankingDetail
import tv.zenbetix.voicistars.data.network.RestService

class RankingDetailPresenter(
        private val service: RestService,
        val context: Context,
        val view: RankingDetailContract.View) : RankingDetailContract.Presenter {

    /**
     * Number of entries from others received so far; it is sent as the request offset and reset to
     * 0 by refresh.
     */
    var curOffset = 0

    private var hasStarted = false

    init {
        view.setViewPresenter(this)
    }

    override fun start() {
        if (!hasStarted) {
            refresh()
            hasStarted = true
        }
    }

    override fun refresh() {
        curOffset = 0
        load()
    }

    override fun load() {
        view.showLoader()

        val callback = object : RestService.SimpleCallbackImpl<RankingDetail>() {
            override fun onResponse(detail: RankingDetail?) {
                super.onResponse(detail)
                view.hideLoader()

                // With a null detail, an empty list is shown as an append with hasMore true.
                var append = true
                var hasMore = true
                val list = ArrayList<Any>()
                if (detail != null) {
                    hasMore = detail.hasMore
                    // Offset 0 marks the first page, for example with me present and 20 others the
                    // list is the yours label, me, the general label and then 20 entries, and the
                    // offset becomes 20.
                    if (curOffset == 0) {
                        if (detail.me != null) {
                            list.add(context.getString(R.string.ranking_yours))
                            list.add(detail.me!!)
                        }
                        list.add(context.getString(R.string.ranking_general))
                        append = false
                    }

                    if (detail.others != null) {
                        list.addAll(detail.others!!)
                        curOffset += detail.others!!.size
                    }
                }
                view.showRanking(list, append, hasMore)
            }

            override fun onError(message: String) {
                super.onError(message)
                view.hideLoader()
                view.showError(message)
            }
        }

        // The request uses the view's date and the current offset, which the callback advances
        // only after a response.
        service.getRankingDetail(view.getDate(), curOffset, callback)
    }
}
