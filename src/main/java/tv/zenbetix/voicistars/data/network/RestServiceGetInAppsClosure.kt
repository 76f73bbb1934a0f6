/*
 * Forwards the emitted mutable list of InAppObject to a SimpleCallback. The callback's type uses
 * in-variance, so a callback that accepts any supertype of that list also fits.
 */
package tv.zenbetix.voicistars.data.network

import rx.functions.Action1

import tv.zenbetix.voicistars.data.model.network.InAppObject

internal class RestServiceGetInAppsClosure(private val cb: RestService.SimpleCallback<in MutableList<InAppObject>>): Action1<MutableList<InAppObject>> {
    override fun call(inApps: MutableList<InAppObject>) {
        // trace message is built but not logged
        RestService.TAG
        "response : $inApps"
        cb.onResponse(inApps)
    }
}
