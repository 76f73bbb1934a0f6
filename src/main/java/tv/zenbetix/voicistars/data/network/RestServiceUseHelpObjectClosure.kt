/*
 * Wraps a SimpleCallback as an RxJava Action1 for HelpAnswer values.
 */
package tv.zenbetix.voicistars.data.network

import android.util.Log

import rx.functions.Action1

import tv.zenbetix.voicistars.data.model.network.HelpAnswer
import tv.zenbetix.voicistars.data.network.RestService.SimpleCallback

internal class RestServiceUseHelpObjectClosure(val cb: SimpleCallback<HelpAnswer>): Action1<HelpAnswer> {
    override fun call(resp: HelpAnswer) {
        Log.d(RestService.TAG, "response : $resp")
        // Each response is debug-logged under RestService.TAG, then handed to the callback
        // unchanged.
        cb.onResponse(resp)
    }
}
