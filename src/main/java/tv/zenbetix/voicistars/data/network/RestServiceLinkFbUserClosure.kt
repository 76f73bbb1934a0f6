/*
 * Handles a successful Facebook-link response by marking the account as a Facebook user, then
 * forwarding the FbResponse to a SimpleCallback.
 */
package tv.zenbetix.voicistars.data.network

import rx.functions.Action1

import tv.zenbetix.voicistars.data.account.StarsAccountHelper
import tv.zenbetix.voicistars.data.model.network.FbResponse

internal class RestServiceLinkFbUserClosure(private val cb: RestService.SimpleCallback<FbResponse>): Action1<FbResponse> {
    override fun call(response: FbResponse) {
        // trace message is built but not logged
        RestService.TAG
        "response : $response"
        // The flag is set before the callback, so any code the callback triggers already sees the
        // linked state.
        StarsAccountHelper.setFbUser(true)
        cb.onResponse(response)
    }
}
