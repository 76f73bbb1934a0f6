package tv.zenbetix.voicistars.data.account

import android.text.TextUtils

import f.ab
import f.b_2
import f.ba
import f.bg
import f.bk

import tv.zenbetix.voicistars.data.Consts

object StarsAuthenticator : b_2 {
    private val TAG = "TAG-${StarsAuthenticator::class.java.simpleName}"

    override fun authenticate(route: bk, response: bg): ba? {
        var authString = ""
        if (isAuthenticated()) {
            authString = Consts.HEADER_AUTHORIZATION
            return response.a().e()
                .a(authString, StarsAccountHelper.getToken())
                .a()
        } else if (isFbUser()) {
            // Authorize with the Facebook token
            authString = Consts.HEADER_AUTHORIZATION_FACEBOOK + " " + StarsAccountHelper.getFbToken()
            return response.a().e()
                .a(Consts.HEADER_AUTHORIZATION, authString)
                .a()
        } else if (hasPassword()) {
            // Try login with saved passwd
            authString = ab.a(StarsAccountHelper.getLogin(), StarsAccountHelper.getPassword())
            return response.a().e()
                .a(Consts.HEADER_AUTHORIZATION, authString)
                .a()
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
