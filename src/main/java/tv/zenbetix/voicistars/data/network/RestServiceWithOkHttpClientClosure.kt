package tv.zenbetix.voicistars.data.network

import android.util.Log

import f.an
import f.ao
import f.bg

import java.util.concurrent.TimeUnit

internal object RestServiceWithOkHttpClientClosure : an {
    override fun intercept(chain: ao): bg {
        var request = chain.a()

        // response texts will be up to 5 mins old
        val maxAge = TimeUnit.MINUTES.toSeconds(5)
        request = request.e()
            .a("Cache-Control", "public, max-age=$maxAge")
            .a(request.b(), request.d())
            .a()

        Log.d(RestService.TAG, "--> Request : ${request.a()} / ${request.c()}")

        // Proceed with the request
        val origResponse = chain.a(request)
        // Log
        Log.d(RestService.TAG, "<-- Response : ${request.a()}")
        Log.d(RestService.TAG, "<-- Response : ${origResponse.c()}")
        // Get the token
        RestService.checkToken(origResponse.c())
        return origResponse
    }
}
