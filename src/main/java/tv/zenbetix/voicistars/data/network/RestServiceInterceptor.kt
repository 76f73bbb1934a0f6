/*
 * Adds a five-minute public Cache-Control header to each outgoing request, logs the request and
 * the response, and passes each response's headers to RestService.checkToken before returning the
 * response unchanged.
 */
package tv.zenbetix.voicistars.data.network

import android.util.Log

import okhttp3.Interceptor
import okhttp3.Response

import java.util.concurrent.TimeUnit

internal object RestServiceInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        var request = chain.request()

        // response texts will be up to 5 mins old
        val maxAge = TimeUnit.MINUTES.toSeconds(5)
        // Example: maxAge is 300, so the header reads "public, max-age=300"; header() replaces any
        // Cache-Control the request already carried.
        request = request.newBuilder()
            .header("Cache-Control", "public, max-age=$maxAge")
            .method(request.method(), request.body())
            .build()

        Log.d(RestService.TAG, "--> Request : ${request.url()} / ${request.headers()}")

        // Proceed with the request
        val origResponse = chain.proceed(request)
        // Log
        Log.d(RestService.TAG, "<-- Response : ${request.url()}")
        Log.d(RestService.TAG, "<-- Response : ${origResponse.headers()}")
        // Get the token
        RestService.checkToken(origResponse.headers())
        return origResponse
    }
}
