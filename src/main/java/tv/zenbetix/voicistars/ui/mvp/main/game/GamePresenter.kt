/*
 * Drives the game screen. start loads the game once; loadGame compares each server response with
 * the previous one and redraws only on change; postAnswerGame reports a win or a miss. prepareGame
 * decrypts the game image and cuts it into tiles. The resulting LocalGame is kept, so later starts
 * redraw without a network call.
 */
package tv.zenbetix.voicistars.ui.mvp.main.game

import android.graphics.BitmapFactory
import android.util.Base64
import tv.zenbetix.tools.security.AesTools
import tv.zenbetix.tools.ui.utils.ImageUtils
import tv.zenbetix.tools.ui.utils.UiUtils
import tv.zenbetix.voicistars.data.Consts
import tv.zenbetix.voicistars.data.model.Game
import tv.zenbetix.voicistars.data.model.Star
import tv.zenbetix.voicistars.data.model.Suggest
import tv.zenbetix.voicistars.data.model.local.LocalGame
import tv.zenbetix.voicistars.data.network.RestService

/**
 * Loads the current game, redraws it when it changes and posts the answers.
 */
class GamePresenter(private val service: RestService, val view: GameContract.View) : GameContract.Presenter {

    private var hasStarted = false
    private var game: Game? = null
    /**
     * game is the last server response, used to detect changes; localGame is what was last drawn.
     */
    private var localGame: LocalGame? = null

    init {
        view.setViewPresenter(this)
    }

    override fun start() {
        if (!hasStarted) {
            loadGame(false)
            hasStarted = true
        } else {
            // On later starts, the prepared game is redrawn with changed set to false; nothing is
            // shown if no load has succeeded yet.
            localGame?.let { view.showGame(it, false) }
        }
    }

    override fun loadGame(forceRefresh: Boolean) {
        // The loader appears only when forced or before any game has arrived, so background
        // reloads stay silent.
        if (forceRefresh || game == null) {
            view.showLoader()
        }

        service.getGame(object : RestService.SimpleCallbackImpl<Game>() {
            override fun onResponse(response: Game?) {
                super.onResponse(response)
                view.hideLoader()
                if (response == null) return

                val previous = game
                val newGame = previous == null || previous.gameId != response.gameId
                // Example: the same gameId with attempts going from 3 to 4 gives newGame false and
                // changed true, so the grid is redrawn.
                val changed = newGame || previous!!.attempts != response.attempts || !(previous.squares contentEquals response.squares)
                game = response

                if (changed || forceRefresh) {
                    localGame = prepareGame(response)
                    view.showGame(localGame!!, changed)
                }

                // The game that was running has been found: show its image
                val lastWinner = response.lastWinner
                // previous must be set, so the last winner is shown only when the game changes
                // during the session, not on the first load.
                if (previous != null && newGame && lastWinner != null) {
                    view.showLastGame(Star(lastWinner.name, lastWinner.image, null, lastWinner.date))
                }
            }

            override fun onError(message: String) {
                super.onError(message)
                view.hideLoader()
                view.showError(message)
            }
        })
    }

    override fun postAnswerGame(answer: String) {
        service.suggest(answer, object : RestService.SimpleCallbackImpl<Suggest>() {
            override fun onResponse(response: Suggest?) {
                super.onResponse(response)
                response?.let {
                    if (it.success) view.showAnswerWin(it) else view.showAnswerFail(it)
                }
            }

            override fun onError(message: String) {
                super.onError(message)
                view.showError(message)
            }
        })
    }

    override fun prepareGame(game: Game): LocalGame {
        val clear = AesTools.decrypt(
                AesTools.MODE_AES_CBC_NOPADDING,
                Consts.IMAGE_KEY, Consts.IMAGE_IV,
                Base64.decode(game.image, Base64.DEFAULT)
        )
        val bitmap = BitmapFactory.decodeByteArray(clear, 0, clear.size)
        // Tiles are sized from the screen width, so 1080 px across gives 216 px tiles;
        // service.ctx!! throws if the service has no context.
        val chunks = ImageUtils.chunkImage(bitmap, UiUtils.getScreenWidth(service.ctx!!), Consts.GRID_SIDE_SIZE)
        return LocalGame(game.attempts, chunks, game.squares?.toList())
    }
}
