/*
 * Bridges an RxJava Action1 of User to a SimpleCallback, in the same way as the Suggest and
 * HelpAnswer adapters.
 */
package tv.zenbetix.voicistars.data.network

import android.util.Log

import rx.functions.Action1

import tv.zenbetix.voicistars.data.model.User
import tv.zenbetix.voicistars.data.network.RestService.SimpleCallback

internal class RestServiceUpdateUserClosure(val cb: SimpleCallback<User>): Action1<User> {

    override fun call(resp: User) {
        Log.d(RestService.TAG, "response : $resp")
        // The response is passed on unchanged after being logged.
        cb.onResponse(resp)
    }
}
