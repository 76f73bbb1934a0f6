/*
 * A bottom sheet shows the name and image of a star or history entry. Tapping its description
 * opens that entry in another app, or that app's store page when the app is missing. The view is
 * inflated and set as content during construction. The secondary constructors then fill it through
 * setupWithStar or setupWithHistory, each of which stores its model as the description view's tag.
 * The shared listener reads that tag back to build the deep link, so a tap does something useful
 * only after a setup call.
 */
package tv.zenbetix.voicistars.ui.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import com.bumptech.glide.Glide
import com.telsanex.android.tools.analytics2.TrackingManager
import com.telsanex.android.tools.ui.view.TypeFaceTextView
import com.telsanex.voicistars.R
import tv.zenbetix.tools.ui.utils.AppUtils
import tv.zenbetix.tools.ui.view.SquareImageView
import tv.zenbetix.voicistars.data.model.History
import tv.zenbetix.voicistars.data.model.Star
import tv.zenbetix.voicistars.ui.StarsTrackingContext

class StarBottomSheetDialog(context: Context) : FullSizeBottomSheetDialog(context) {
    /**
     * Inflated without a parent and attached only by setContentView in init.
     */
    var view: View = LayoutInflater.from(context).inflate(R.layout.sheet_star, null)

    // Opens the tapped star in the Voici app if installed, otherwise its Play Store page
    private val clickListener = View.OnClickListener { v ->

        if (AppUtils.hasApp(v.context, "com.dev.voici")) {

            // The tag is set only by a setup method; with no tag, neither branch matches and a tap
            // with the app installed does nothing.
            if (v.tag is Star) {
                val star = v.tag as Star
                AppUtils.openDeeplink(v.context, "voici://star/${star.voiciId}")

                // The event path repeats the page path that setupWithStar reported, so both share
                // "/history/detail/<name>".
                TrackingManager.trackEvent(
                        StarsTrackingContext(v.context?.applicationContext!!, "History", "history", "/history/detail/${star.name}"),
                        "history", "detail/voici", "${star.name}", ""
                )

            } else if (v.tag is History) {
                val history = v.tag as History
                AppUtils.openDeeplink(v.context, "voici://star/${history.voiciId}")

                TrackingManager.trackEvent(
                        StarsTrackingContext(v.context?.applicationContext!!, "History", "history", "/history/detail/${history.name}"),
                        "history", "detail/voici", "${history.name}", ""
                )
            }
        } else {
            // Taken whenever the app is absent, whatever the tag holds.
            AppUtils.goPlayStore(v.context, "com.dev.voici")
        }
    }

    /**
     * Delegating to the primary constructor first inflates the view and runs init, so setup fills
     * views that are already set as content.
     */
    constructor(context: Context, history: History) : this(context) {
        setupWithHistory(history)
    }

    constructor(context: Context, star: Star) : this(context) {
        setupWithStar(star)
    }

    fun setupWithStar(star: Star) {
        view.findViewById<TypeFaceTextView>(R.id.bottom_sheet_title).text = star.name
        // This tag is the only link between the bound model and clickListener.
        view.findViewById<TypeFaceTextView>(R.id.bottom_sheet_description).tag = star

        // Load the star image at 480x480
        Glide.with(context.applicationContext)
                .load(star.image?.replace("{size}", "480x480"))
                .placeholder(R.drawable.ic_placeholder)
                .error(R.drawable.ic_placeholder)
                .into(view.findViewById<SquareImageView>(R.id.bottom_sheet_image))

        // The description becomes tappable only once a setup method has run.
        view.findViewById<TypeFaceTextView>(R.id.bottom_sheet_description).setOnClickListener(clickListener)

        // A page view is reported on every setup call, so binding twice reports twice.
        TrackingManager.trackPage(StarsTrackingContext(context.applicationContext!!, "History", "history", "/history/detail/${star.name}"))
    }

    /**
     * Mirrors setupWithStar; calling both leaves the last call's title, image and tag.
     */
    fun setupWithHistory(history: History) {
        view.findViewById<TypeFaceTextView>(R.id.bottom_sheet_title).text = history.name
        view.findViewById<TypeFaceTextView>(R.id.bottom_sheet_description).tag = history

        // Load the history image at 480x480
        Glide.with(context.applicationContext)
                .load(history.image?.replace("{size}", "480x480"))
                .placeholder(R.drawable.ic_placeholder)
                .error(R.drawable.ic_placeholder)
                .into(view.findViewById<SquareImageView>(R.id.bottom_sheet_image))

        view.findViewById<TypeFaceTextView>(R.id.bottom_sheet_description).setOnClickListener(clickListener)

        TrackingManager.trackPage(StarsTrackingContext(context.applicationContext!!, "History", "history", "/history/detail/${history.name}"))
    }

    init {
        setContentView(view)
    }
}
