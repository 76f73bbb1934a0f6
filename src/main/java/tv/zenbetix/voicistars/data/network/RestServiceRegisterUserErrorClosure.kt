/*
 * Turns a failed user-registration call into a localized message for the callback: an HTTP 403 is
 * reported as an already-registered email, and any other failure as a generic server error.
 */
package tv.zenbetix.voicistars.data.network

import android.util.Log

import com.telsanex.voicistars.R

import rx.functions.Action1

import retrofit2.adapter.rxjava.HttpException

import tv.zenbetix.voicistars.data.network.RestService.SimpleCallback

internal class RestServiceRegisterUserErrorClosure(val cb: SimpleCallback<*>): Action1<Throwable> {

    override fun call(e: Throwable) {
        Log.d(RestService.TAG, "err : ${e.message}")
        var errMsg = RestService.ctx?.getString(R.string.form_error_server)
        if (e is HttpException && e.code() == 403) {
            errMsg = RestService.ctx?.getString(R.string.form_error_existing_email)
        }
        cb.onError(errMsg!!)
    }
}
