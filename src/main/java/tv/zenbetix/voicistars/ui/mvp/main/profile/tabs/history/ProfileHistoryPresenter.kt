/*
 * Loads the user's star history from RestService in offset-based pages and pushes each page to the
 * view. start fetches the first page once and load fetches the next one. curOffset, advanced by
 * each page's item count, sets the request offset and decides whether the view replaces or
 * appends.
 */
package tv.zenbetix.voicistars.ui.mvp.main.profile.tabs.history

import tv.zenbetix.voicistars.data.model.StarList
import tv.zenbetix.voicistars.data.network.RestService

class ProfileHistoryPresenter(
    private val service: RestService,
    val view: ProfileHistoryContract.View
) : ProfileHistoryContract.Presenter {

    var curOffset: Int = 0

    private var hasStarted = false

    init {
        view.setViewPresenter(this)
    }


    override fun start() {
        // hasStarted stops repeated start calls from reloading the first page.
        if (!hasStarted) {
            loadHistory(false)
            hasStarted = true
        }
    }

    override fun load() {
        loadHistory(true)
    }

    override fun loadHistory(append: Boolean) {
        view.showLoader()


        service.getUserStars(curOffset, object : RestService.SimpleCallbackImpl<StarList>() {
            override fun onResponse(list: StarList?) {
                super.onResponse(list)
                view.hideLoader()
                // A null response still reaches showHistory, as an empty appended page with
                // hasMore true.
                var hasMore = true
                var append = true
                val itemList: MutableList<Any> = ArrayList()

                if (list != null) {
                    hasMore = list.hasMore
                    // The first response, at offset 0, replaces the list; if it holds 10 items,
                    // curOffset becomes 10 and the next page appends.
                    if (curOffset == 0) {
                        append = false
                    }
                    if (list.items != null) {
                        itemList.addAll(list.items)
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
