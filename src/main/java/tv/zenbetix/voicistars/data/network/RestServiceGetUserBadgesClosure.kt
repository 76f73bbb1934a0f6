/*
 * Packs an emitted Badge list into a BadgeList with a hasMore flag for a SimpleCallback, acting as
 * an RxJava Action1.
 */
package tv.zenbetix.voicistars.data.network

import rx.functions.Action1

import tv.zenbetix.voicistars.data.model.Badge
import tv.zenbetix.voicistars.data.model.BadgeList

internal class RestServiceGetUserBadgesClosure(private val cb: RestService.SimpleCallback<BadgeList>) : Action1<List<Badge>> {
    override fun call(badge: List<Badge>?) {
        // trace message is built but not logged
        RestService.TAG
        "response : $badge"

        var badges = badge
        var hasMore = false

        // The page size here is LIMIT_HISTORY. A list of exactly that plus LIMIT_REQUESTED_BONUS
        // is cut to LIMIT_HISTORY items with hasMore true. Any other size, or null, goes through
        // as it is.
        if (badge != null && badge.size == RestAPI.LIMIT_HISTORY + RestAPI.LIMIT_REQUESTED_BONUS) {
            hasMore = true
            badges = badge.dropLast(RestAPI.LIMIT_REQUESTED_BONUS)
        }

        cb.onResponse(BadgeList(badges, hasMore))
    }
}
