/*
 * Receives a RankingDetail, trims its others list to one page with a hasMore flag, and delivers a
 * copy to a SimpleCallback.
 */
package tv.zenbetix.voicistars.data.network

import rx.functions.Action1

import tv.zenbetix.voicistars.data.model.RankingDetail

internal class RestServiceGetRankingDetailClosure(private val cb: RestService.SimpleCallback<RankingDetail>) : Action1<RankingDetail> {
    override fun call(detail: RankingDetail) {
        // trace message is built but not logged
        RestService.TAG
        "response : $detail"

        var otherRanking = detail.others
        var hasMore = false

        // The page size here is LIMIT_RANKING_DETAIL plus the bonus. A null others list is kept
        // null, and hasMore stays false.
        if (otherRanking != null && otherRanking.size == RestAPI.LIMIT_RANKING_DETAIL + RestAPI.LIMIT_REQUESTED_BONUS) {
            hasMore = true
            otherRanking = otherRanking.dropLast(RestAPI.LIMIT_REQUESTED_BONUS)
        }

        // The copy leaves the received detail untouched. Only others and hasMore differ in the
        // delivered object.
        val rankingDetail = detail.copy(me = detail.me, others = otherRanking, hasMore = hasMore)

        cb.onResponse(rankingDetail)
    }
}
