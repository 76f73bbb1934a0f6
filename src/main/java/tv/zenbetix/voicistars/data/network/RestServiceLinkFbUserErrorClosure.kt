/*
 * Rx error action that turns a Throwable into a localized form message read through
 * RestService.ctx for a SimpleCallback.
 */
package tv.zenbetix.voicistars.data.network

import com.telsanex.voicistars.R

import rx.functions.Action1

import retrofit2.adapter.rxjava.HttpException

internal class RestServiceLinkFbUserErrorClosure(private val cb: RestService.SimpleCallback<*>): Action1<Throwable> {
    override fun call(err: Throwable) {
        // trace message is built but not logged
        RestService.TAG
        "err : ${err.message}"

        // Any failure starts with the generic server error text.
        var errorMsg = RestService.ctx?.getString(R.string.form_error_server)

        if(err is HttpException){
            // Only an HTTP 403 response switches to the existing-email message.
            if(err.code() == 403) {
                errorMsg = RestService.ctx?.getString(R.string.form_error_existing_email)
            }
        }

        cb.onError(errorMsg!!)
    }
}
