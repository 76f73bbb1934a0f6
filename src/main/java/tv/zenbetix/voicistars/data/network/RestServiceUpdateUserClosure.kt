package tv.zenbetix.voicistars.data.network

import android.util.Log

import h.c.b_2

import tv.zenbetix.voicistars.data.model.User
import tv.zenbetix.voicistars.data.network.RestService.SimpleCallback

internal class RestServiceUpdateUserClosure(val cb: SimpleCallback): b_2<User> {

    override fun call(resp: User) {
        Log.d(RestService.TAG, "response : $resp")
        cb.onResponse(resp)
    }
}
