/*
 * Rx error action forwarding a Throwable to a SimpleCallback as text.
 */
package tv.zenbetix.voicistars.data.network

import rx.functions.Action1

internal class RestServiceDeleteUserErrorClosure(private val cb: RestService.SimpleCallback<*>): Action1<Throwable> {
    override fun call(err: Throwable) {
        // trace message is built but not logged
        RestService.TAG
        "err : ${err.message}"
        // A null message falls back to toString, which at least names the exception class.
        cb.onError(err.message ?: err.toString())
    }
}
