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
        if (isAuthenticated()) {
            authString = Consts.HEADER_AUTHORIZATION
            return response.request().newBuilder()
                .header(authString, StarsAccountHelper.getToken())
                .build()
        } else if (isFbUser()) {
            // Authorize with the Facebook token
            authString = Consts.HEADER_AUTHORIZATION_FACEBOOK + " " + StarsAccountHelper.getFbToken()
            return response.request().newBuilder()
                .header(Consts.HEADER_AUTHORIZATION, authString)
                .build()
        } else if (hasPassword()) {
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
        return StarsAccountHelper.hasAccount() && TextUtils.isEmpty(StarsAccountHelper.getToken())
    }

    fun isFbUser(): Boolean {
        return StarsAccountHelper.hasAccount() &&  StarsAccountHelper.isFbUser()
    }

    fun hasPassword(): Boolean {
        return StarsAccountHelper.hasAccount() &&  !TextUtils.isEmpty(StarsAccountHelper.getPassword())
    }
}
