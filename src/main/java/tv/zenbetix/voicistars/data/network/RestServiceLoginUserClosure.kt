/*
 * Receives the raw retrofit Call instead of a parsed User, and hands it, with the optional
 * callback, password and Facebook token, to RestService.handleLoginOrRegisterResponse.
 */
package tv.zenbetix.voicistars.data.network

import rx.functions.Action1

import retrofit2.Call

import tv.zenbetix.voicistars.data.model.User

internal class RestServiceLoginUserClosure(private val cb: RestService.SimpleCallback<User>?,
                        private val password: String?,
                        private val fbToken: String?): Action1<Call<User>> {
    override fun call(userCall: Call<User>) {
        RestService.handleLoginOrRegisterResponse(userCall, cb, password, fbToken)
    }
}
