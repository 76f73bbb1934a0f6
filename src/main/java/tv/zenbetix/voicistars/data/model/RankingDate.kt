/*
 * Pairs two nullable date strings; neither one is parsed or checked here.
 */
package tv.zenbetix.voicistars.data.model

data class RankingDate(val date: String?, val displayDate: String?)
