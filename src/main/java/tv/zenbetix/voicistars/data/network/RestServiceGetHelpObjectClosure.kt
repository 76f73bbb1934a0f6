/*
 * Bridges an RxJava subscription to a SimpleCallback. Each emitted list of HelpObject is passed to
 * onResponse unchanged, with no paging or trimming.
 */
package tv.zenbetix.voicistars.data.network

import rx.functions.Action1

import tv.zenbetix.voicistars.data.model.network.HelpObject

internal class RestServiceGetHelpObjectClosure(private val cb: RestService.SimpleCallback<List<HelpObject>>): Action1<List<HelpObject>> {
    override fun call(helpObjects: List<HelpObject>) {
        // trace message is built but not logged
        RestService.TAG
        "response : $helpObjects"
        cb.onResponse(helpObjects)
    }
}
