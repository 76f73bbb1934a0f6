/*
 * Adapts a SimpleCallback into an RxJava Action1 that handles Suggest results.
 */
package tv.zenbetix.voicistars.data.network

import android.util.Log

import rx.functions.Action1

import tv.zenbetix.voicistars.data.model.Suggest
import tv.zenbetix.voicistars.data.network.RestService.SimpleCallback

internal class RestServiceSuggestClosure(val cb: SimpleCallback<Suggest>): Action1<Suggest> {
    override fun call(resp: Suggest) {
        Log.d(RestService.TAG, "response : $resp")
        // Logging comes first, so the response is recorded even if onResponse throws.
        cb.onResponse(resp)
    }
}
