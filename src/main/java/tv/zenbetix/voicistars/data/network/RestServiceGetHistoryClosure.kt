/*
 * Turns an emitted History list into a HistoryList with a more-pages flag and delivers it to a
 * SimpleCallback through an RxJava Action1.
 */
package tv.zenbetix.voicistars.data.network

import rx.functions.Action1

import tv.zenbetix.voicistars.data.model.History
import tv.zenbetix.voicistars.data.model.HistoryList

internal class RestServiceGetHistoryClosure(private val cb: RestService.SimpleCallback<HistoryList>) : Action1<List<History>> {
    override fun call(hist: List<History>?) {
        // trace message is built but not logged
        RestService.TAG
        "response : $hist"

        var history = hist
        var hasMore = false

        // A list of exactly LIMIT_HISTORY plus LIMIT_REQUESTED_BONUS items means more rows exist.
        // For example, with limits of 20 and 1, a list of 21 items becomes 20 items with hasMore
        // true. A null list stays null with hasMore false.
        if (hist != null && hist.size == RestAPI.LIMIT_HISTORY + RestAPI.LIMIT_REQUESTED_BONUS) {
            hasMore = true
            history = hist.dropLast(RestAPI.LIMIT_REQUESTED_BONUS)
        }

        cb.onResponse(HistoryList(history, hasMore))
    }
}
