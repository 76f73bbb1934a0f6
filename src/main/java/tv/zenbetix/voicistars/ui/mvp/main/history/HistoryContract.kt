/*
 * Contract for the history screen: the presenter refreshes or loads the next page, and the view
 * shows each page of date headers and entries, replacing or appending.
 */
package tv.zenbetix.voicistars.ui.mvp.main.history

import tv.zenbetix.tools.ui.mvp.BasePresenter
import tv.zenbetix.tools.ui.mvp.LoaderBaseView

interface HistoryContract {
    interface View : LoaderBaseView<HistoryContract.Presenter> {
        fun showHistory(resList: List<Any>, append: Boolean, hasMore: Boolean)
        fun showError(message: String)
    }

    interface Presenter : BasePresenter {
        fun refresh()
        fun load()
    }
}
