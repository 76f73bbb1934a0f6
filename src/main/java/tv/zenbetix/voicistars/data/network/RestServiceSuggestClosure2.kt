package tv.zenbetix.voicistars.data.network

import android.util.Log

import h.c.b_2

import tv.zenbetix.voicistars.data.network.RestService.SimpleCallback

internal class RestServiceSuggestClosure2(val cb: SimpleCallback): b_2<Throwable> {
    override fun call(e: Throwable) {
        Log.d(RestService.TAG, "err : ${e.message}")
        cb.onError(e.message!!)
    }
}
