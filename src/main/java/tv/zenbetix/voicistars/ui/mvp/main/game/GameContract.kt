/*
 * Declares the paired view and presenter interfaces for the game screen: the presenter loads
 * games, optionally forcing a refresh, posts answers and turns a Game into a LocalGame, while the
 * view shows the game, the last star, answer results and errors.
 */
package tv.zenbetix.voicistars.ui.mvp.main.game

import tv.zenbetix.tools.ui.mvp.BasePresenter
import tv.zenbetix.tools.ui.mvp.LoaderBaseView
import tv.zenbetix.voicistars.data.model.Game
import tv.zenbetix.voicistars.data.model.Star
import tv.zenbetix.voicistars.data.model.Suggest
import tv.zenbetix.voicistars.data.model.local.LocalGame

/**
 * Defines the game contract between the UI and the presenter.
 */
interface GameContract {

    interface View : LoaderBaseView<Presenter> {
        fun showGame(game: LocalGame, animate: Boolean)
        fun showLastGame(star: Star)
        fun showAnswerWin(response: Suggest)
        fun showAnswerFail(response: Suggest)
        fun showError(message: String)
    }

    interface Presenter : BasePresenter {
        fun loadGame(forceRefresh: Boolean)
        fun postAnswerGame(answer: String)
        fun prepareGame(game: Game): LocalGame
    }
}
