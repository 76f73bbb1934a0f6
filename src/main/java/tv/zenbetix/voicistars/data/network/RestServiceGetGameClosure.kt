/*
 * Wraps a SimpleCallback as an RxJava Action1 that forwards each emitted Game unchanged to the
 * callback's onResponse.
 */
package tv.zenbetix.voicistars.data.network

import rx.functions.Action1

import tv.zenbetix.voicistars.data.model.Game

internal class RestServiceGetGameClosure(private val cb: RestService.SimpleCallback<Game>): Action1<Game> {
    override fun call(game: Game) {
        // trace message is built but not logged
        RestService.TAG
        "response : $game"
        cb.onResponse(game)
    }
}
