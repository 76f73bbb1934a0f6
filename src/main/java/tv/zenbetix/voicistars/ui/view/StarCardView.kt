/*
 * A card view shows a star or a history record. It inflates its layout into itself on
 * construction, then setupStar or setupStarHistory fills the name, date and image. For a history
 * record it also fills a winner block with an avatar, name and time, or the attempt count when
 * there is no winner. Dates arrive in seconds and are shown as day/month through one formatter
 * shared in the companion object.
 */
package tv.zenbetix.voicistars.ui.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.telsanex.android.tools.ui.view.TypeFaceTextView
import com.telsanex.voicistars.R
import jp.wasabeef.glide.transformations.CropCircleTransformation
import tv.zenbetix.tools.ui.view.SquareImageView
import tv.zenbetix.voicistars.data.model.History
import tv.zenbetix.voicistars.data.model.Star
import java.text.SimpleDateFormat
import java.util.Date

class StarCardView : FrameLayout {

    constructor(context: Context) : super(context) {
        init(context, null, 0)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context, attrs, 0)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        init(context, attrs, defStyle)
    }

    /**
     * Inflates straight into this FrameLayout, so findViewById in the setup methods searches the
     * card's own children.
     */
    private fun init(context: Context, attrs: AttributeSet?, defStyle: Int) {
        LayoutInflater.from(context).inflate(R.layout.view_star_card, this, true)

    }

    fun setupStar(star: Star) {
        findViewById<TypeFaceTextView>(R.id.star_name).text = star.name
        findViewById<TypeFaceTextView>(R.id.star_date).text = format(star.date)
        // Only the "{size}" token in the image URL is replaced, here with 480x480, and no
        // placeholder is set.
        Glide.with(context.applicationContext)
                .load(star.image?.replace("{size}", "480x480"))
                .into(findViewById<SquareImageView>(R.id.star_image))

        // A plain star has no winner, so the avatar block is hidden
        (findViewById<ImageView>(R.id.iv_history_avatar).parent as ViewGroup).visibility = View.GONE
    }

    fun setupStarHistory(history: History) {
        findViewById<TypeFaceTextView>(R.id.star_name).text = history.name
        findViewById<TypeFaceTextView>(R.id.star_date).text = format(history.date)

        // With no winner, the avatar gets a fixed drawable instead of a loaded image.
        if (history.winner == null) {
            findViewById<TypeFaceTextView>(R.id.winner_name).text = context.getString(R.string.history_no_winner)
            // Attempts is passed twice: once to choose the plural form and once to fill its
            // placeholder, so 3 gives the plural text with 3 in it.
            findViewById<TypeFaceTextView>(R.id.winner_time).text = context.resources.getQuantityString(R.plurals.history_attempts, history.attempts, history.attempts)

            findViewById<ImageView>(R.id.iv_history_avatar).setImageResource(R.drawable.ic_avatar_no_winner)
        } else {
            findViewById<TypeFaceTextView>(R.id.winner_name).text = "${history.winner.username}"
            findViewById<TypeFaceTextView>(R.id.winner_time).text = context.getString(R.string.history_winner_time, history.gameTime)

            // The winner avatar is requested at 120x120 and cropped to a circle, with the winner
            // drawable as placeholder and error image.
            Glide.with(context.applicationContext)
                    .load(history.winner.image?.replace("{size}", "120x120"))
                    .placeholder(R.drawable.ic_avatar_winner)
                    .error(R.drawable.ic_avatar_winner)
                    .bitmapTransform(CropCircleTransformation(findViewById<ImageView>(R.id.iv_history_avatar).context.applicationContext))
                    .into(findViewById<ImageView>(R.id.iv_history_avatar))
        }

        // The main image loads whether or not there is a winner.
        Glide.with(context.applicationContext)
                .load(history.image?.replace("{size}", "480x480"))
                .placeholder(R.drawable.ic_placeholder)
                .error(R.drawable.ic_placeholder)
                .into(findViewById<SquareImageView>(R.id.star_image))
    }

    companion object {

        // Dates are given in seconds
        fun format(l: Long): String {
            // Seconds become milliseconds; for example 86400 gives 86,400,000 ms, one day after
            // the epoch, which shows as "02/01" in a UTC time zone.
            val date = Date(1000 * l)
            return df.format(date)
        }

        /**
         * One instance serves every card, using the device's default locale and time zone; the
         * pattern has no year.
         */
        @SuppressLint("SimpleDateFormat")
        val df = SimpleDateFormat("dd/MM")
    }
}
