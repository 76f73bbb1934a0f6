/*
 * Converts an emitted Ranking list into a RankingList that carries a hasMore flag, and hands it to
 * a SimpleCallback through an RxJava Action1.
 */
package tv.zenbetix.voicistars.data.network

import rx.functions.Action1

import tv.zenbetix.voicistars.data.model.Ranking
import tv.zenbetix.voicistars.data.model.RankingList

internal class RestServiceGetRankingClosure(private val cb: RestService.SimpleCallback<RankingList>) : Action1<List<Ranking>> {
    override fun call(rankings: List<Ranking>?) {
        // trace message is built but not logged
        RestService.TAG
        "response : $rankings"

        var ranking = rankings
        var hasMore = false

        // Only a list of exactly LIMIT_RANKING plus LIMIT_REQUESTED_BONUS entries sets hasMore and
        // has the bonus rows trimmed off its end. Shorter, longer or null lists pass through
        // unchanged.
        if (rankings != null && rankings.size == RestAPI.LIMIT_RANKING + RestAPI.LIMIT_REQUESTED_BONUS) {
            hasMore = true
            ranking = rankings.dropLast(RestAPI.LIMIT_REQUESTED_BONUS)
        }

        cb.onResponse(RankingList(ranking, hasMore))
    }
}
