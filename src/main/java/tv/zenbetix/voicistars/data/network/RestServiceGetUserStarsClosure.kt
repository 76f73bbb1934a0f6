/*
 * Turns an emitted Star list into a StarList with a hasMore flag for a SimpleCallback, acting as
 * an RxJava Action1.
 */
package tv.zenbetix.voicistars.data.network

import rx.functions.Action1

import tv.zenbetix.voicistars.data.model.Star
import tv.zenbetix.voicistars.data.model.StarList

internal class RestServiceGetUserStarsClosure(private val cb: RestService.SimpleCallback<StarList>) : Action1<List<Star>> {
    override fun call(star: List<Star>?) {
        // trace message is built but not logged
        RestService.TAG
        "response : $star"

        var stars = star
        var hasMore = false

        // A list of exactly LIMIT_HISTORY plus LIMIT_REQUESTED_BONUS stars marks another page, and
        // the bonus entries are dropped from the end. Otherwise the list, even a null one, is
        // passed on as received.
        if (star != null && star.size == RestAPI.LIMIT_HISTORY + RestAPI.LIMIT_REQUESTED_BONUS) {
            hasMore = true
            stars = star.dropLast(RestAPI.LIMIT_REQUESTED_BONUS)
        }

        cb.onResponse(StarList(stars, hasMore))
    }
}
