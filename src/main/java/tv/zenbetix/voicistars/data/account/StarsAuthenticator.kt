/*
 * Answers OkHttp authentication challenges by retrying the request with the next credential this
 * chain has not yet tried. The order is the stored token, then a Facebook access token, then Basic
 * credentials built from the saved login and password. Returning null ends the retries and passes
 * the challenge response to the caller.
 */
package tv.zenbetix.voicistars.data.account

import android.text.TextUtils

import okhttp3.Credentials
import okhttp3.Authenticator
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route

import tv.zenbetix.voicistars.data.Consts

object StarsAuthenticator : Authenticator {
    private val TAG = "TAG-${StarsAuthenticator::class.java.simpleName}"

    override fun authenticate(route: Route, response: Response): Request? {
        var authString = ""
        // Example: a 401 on a request without an Authorization header is retried with the token.
        // If that retry fails too, tried finds the token on the prior request, and the Facebook or
        // Basic branch runs next.
        if (isAuthenticated() && !tried(response, StarsAccountHelper.getToken())) {
            authString = Consts.HEADER_AUTHORIZATION
            return response.request().newBuilder()
                .header(authString, StarsAccountHelper.getToken())
                .build()
        } else if (isFbUser() && !tried(response, Consts.HEADER_AUTHORIZATION_FACEBOOK)) {
            // Authorize with the Facebook token
            authString = Consts.HEADER_AUTHORIZATION_FACEBOOK + " " + StarsAccountHelper.getFbToken()
            return response.request().newBuilder()
                .header(Consts.HEADER_AUTHORIZATION, authString)
                .build()
        } else if (hasPassword() && !tried(response, "Basic")) {
            // Try login with saved passwd
            authString = Credentials.basic(StarsAccountHelper.getLogin(), StarsAccountHelper.getPassword())
            return response.request().newBuilder()
                .header(Consts.HEADER_AUTHORIZATION, authString)
                .build()
        } else {
            return null
        }

    }

    fun isAuthenticated(): Boolean {
        return StarsAccountHelper.hasAccount() && !TextUtils.isEmpty(StarsAccountHelper.getToken())
    }

    // whether a request of this chain already carried these credentials
    private fun tried(response: Response?, auth: String): Boolean {
        // Walks back through priorResponse to every earlier attempt and matches the Authorization
        // header by prefix. Basic credentials are recognised by their "Basic" scheme prefix.
        return response != null && (response.request().header(Consts.HEADER_AUTHORIZATION)?.startsWith(auth) == true || tried(response.priorResponse(), auth))
    }

    fun isFbUser(): Boolean {
        return StarsAccountHelper.hasAccount() &&  StarsAccountHelper.isFbUser()
    }

    fun hasPassword(): Boolean {
        return StarsAccountHelper.hasAccount() &&  !TextUtils.isEmpty(StarsAccountHelper.getPassword())
    }
}
