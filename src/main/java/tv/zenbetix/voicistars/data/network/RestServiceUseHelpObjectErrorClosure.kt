/*
 * Logs a failed help-object request and passes the callback the exception's message, or its
 * toString when the message is null.
 */
package tv.zenbetix.voicistars.data.network

import android.util.Log

import rx.functions.Action1

import tv.zenbetix.voicistars.data.network.RestService.SimpleCallback

internal class RestServiceUseHelpObjectErrorClosure(val cb: SimpleCallback<*>): Action1<Throwable> {
    override fun call(e: Throwable) {
        Log.d(RestService.TAG, "err : ${e.message}")
        cb.onError(e.message ?: e.toString())
    }
}
