/*
 * Declares the refresh and load operations for one ranking tab, and the view calls that display a
 * result list or an error message.
 */
package tv.zenbetix.voicistars.ui.mvp.main.ranking

import tv.zenbetix.tools.ui.mvp.BasePresenter
import tv.zenbetix.tools.ui.mvp.LoaderBaseView

interface RankingSubContract {
    interface Presenter : BasePresenter {
        fun refresh()
        fun load()
    }

    interface View : LoaderBaseView<Presenter> {
        fun showRanking(resList: List<Any>, more: Boolean, hasMore: Boolean)
        val isYearly: Boolean
        fun showError(message: String)
    }
}
