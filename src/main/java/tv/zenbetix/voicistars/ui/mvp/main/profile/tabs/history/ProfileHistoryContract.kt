/*
 * Pairs a view that renders pages of history items or an error with a presenter that loads either
 * the first page or the next one.
 */
package tv.zenbetix.voicistars.ui.mvp.main.profile.tabs.history

import tv.zenbetix.tools.ui.mvp.BasePresenter
import tv.zenbetix.tools.ui.mvp.LoaderBaseView

interface ProfileHistoryContract {
    interface View : LoaderBaseView<ProfileHistoryContract.Presenter> {
        fun showHistory(resList: List<Any>, append: Boolean, hasMore: Boolean)
        fun showError(s: String)
    }

    interface Presenter : BasePresenter {
        fun load()
        fun loadHistory(append: Boolean)
    }

}
