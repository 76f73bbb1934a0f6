/*
 * Declares the contract between the ranking detail screen and its presenter: the presenter loads
 * or reloads ranking pages, and the view supplies the date and displays entries or errors.
 */
package tv.zenbetix.voicistars.ui.mvp.ranking

import tv.zenbetix.tools.ui.mvp.BasePresenter
import tv.zenbetix.tools.ui.mvp.LoaderBaseView

interface RankingDetailContract {

    interface Presenter : BasePresenter {
        fun refresh()
        fun load()
    }

    interface View: LoaderBaseView<Presenter> {
        fun getDate(): String
        fun isYearly(): Boolean
        fun showError(message : String)
        /**
         * When append is false, resList replaces the shown entries; hasMore reports whether
         * another page can be requested.
         */
        fun showRanking(resList: List<Any>, append: Boolean, hasMore: Boolean)
    }

}
