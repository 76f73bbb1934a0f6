/*
 * Registers itself with the view at construction so the view holds its presenter; start does
 * nothing.
 */
package tv.zenbetix.voicistars.ui.mvp.main.ranking

import tv.zenbetix.voicistars.data.network.RestService

class RankingPresenter(private val service: RestService, private val view: RankingContract.View) :
    RankingContract.Presenter {

    init {
        view.setViewPresenter(this)
    }

    override fun start() {


    }
}
