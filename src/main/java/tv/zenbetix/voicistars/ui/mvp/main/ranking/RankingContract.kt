/*
 * Pairs a ranking presenter with a loader view, adding no members beyond the base interfaces.
 */
package tv.zenbetix.voicistars.ui.mvp.main.ranking

import tv.zenbetix.tools.ui.mvp.BasePresenter
import tv.zenbetix.tools.ui.mvp.LoaderBaseView

interface RankingContract {
    interface Presenter : BasePresenter

    interface View : LoaderBaseView<Presenter>
}
