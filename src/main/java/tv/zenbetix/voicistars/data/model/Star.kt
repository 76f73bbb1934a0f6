/*
 * Holds three nullable text fields for a star plus a non-null Long date.
 */
package tv.zenbetix.voicistars.data.model

data class Star(val name: String?, val image: String?, val voiciId: String?, val date: Long)
