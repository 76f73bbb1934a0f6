/*
 * Pages through the play history. Each response becomes a flat list where a date header string
 * comes before the first entry of each day. The list is shown appended, or as a replacement when
 * the offset was zero.
 */
package tv.zenbetix.voicistars.ui.mvp.main.history

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import tv.zenbetix.voicistars.data.model.HistoryList
import tv.zenbetix.voicistars.data.network.RestService

class HistoryPresenter(
    private val service: RestService,
    val view: HistoryContract.View
) : HistoryContract.Presenter {

    /**
     * Count of entries received so far, sent as the server offset; 0 means the first page.
     */
    var curOffset: Int = 0

    private var hasStarted = false

    // Day of the last item shown, so a page does not repeat its header
    private var lastDate: String? = null

    /**
     * Full weekday, day number, month name and year, in the device language.
     */
    private val dateFormat = SimpleDateFormat("EEEE d MMMM yyyy", Locale.getDefault())

    init {
        view.setViewPresenter(this)
    }

    override fun start() {
        // Only the first start loads; later starts keep what the view already shows.
        if (!hasStarted) {
            refresh()
            hasStarted = true
        }
    }

    override fun refresh() {
        curOffset = 0
        loadHistory()
    }

    override fun load() {
        loadHistory()
    }

    private fun loadHistory() {
        view.showLoader()

        service.getHistory(curOffset, object : RestService.SimpleCallbackImpl<HistoryList>() {
            override fun onResponse(list: HistoryList?) {
                super.onResponse(list)
                view.hideLoader()
                // hasMore stays true when the response is null, which yields an empty page.
                var hasMore = true
                // A zero offset marks a first page: lastDate resets and the view replaces its
                // list.
                val append = curOffset != 0
                val itemList: MutableList<Any> = ArrayList()

                if (!append) {
                    lastDate = null
                }
                if (list != null) {
                    hasMore = list.hasMore
                    if (list.items != null) {
                        // Dates are given in seconds
                        for (history in list.items) {
                            val date = dateFormat.format(Date(1000 * history.date))
                            // Headers carry over between pages, so a page that starts on the last
                            // shown day adds no header; three entries from one day give one header
                            // and three entries.
                            if (date != lastDate) {
                                itemList.add(date)
                                lastDate = date
                            }
                            itemList.add(history)
                        }
                        // The offset grows by entries only, not by headers.
                        curOffset += list.items.size
                    }
                }

                view.showHistory(itemList, append, hasMore)
            }

            override fun onError(message: String) {
                super.onError(message)
                view.hideLoader()
                view.showError(message)
            }
        })
    }
}
