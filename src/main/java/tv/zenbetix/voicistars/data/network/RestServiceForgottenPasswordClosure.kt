/*
 * Adapts a RestService.SimpleCallback to an RxJava Action1, so that each forgotten-password
 * LoginMessage emitted by an observable goes straight to the callback.
 */
package tv.zenbetix.voicistars.data.network

import rx.functions.Action1

import tv.zenbetix.voicistars.data.model.network.LoginMessage

internal class RestServiceForgottenPasswordClosure(private val cb: RestService.SimpleCallback<LoginMessage>): Action1<LoginMessage> {
    override fun call(loginMessage: LoginMessage) {
        // trace message is built but not logged
        RestService.TAG
        "response : $loginMessage"
        cb.onResponse(loginMessage)
    }
}
