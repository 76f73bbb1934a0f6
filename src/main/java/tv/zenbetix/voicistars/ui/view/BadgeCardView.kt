/*
 * Card showing a badge's label and image, dimmed to 40% opacity when the badge is not owned.
 */
package tv.zenbetix.voicistars.ui.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.telsanex.voicistars.R
import tv.zenbetix.voicistars.data.model.Badge

class BadgeCardView : FrameLayout {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    fun setupBadge(badge: Badge) {
        // The badge_name and badge_image children must already be inflated inside this view.
        findViewById<TextView>(R.id.badge_name).text = badge.label
        // The {size} marker in the image URL becomes 240x240, and the placeholder drawable shows
        // while loading and on failure.
        Glide.with(context.applicationContext)
                .load(badge.image?.replace("{size}", "240x240"))
                .placeholder(R.drawable.ic_placeholder)
                .error(R.drawable.ic_placeholder)
                .into(findViewById<ImageView>(R.id.badge_image))

        // A badge not won yet is dimmed
        alpha = if (badge.owned) 1f else 0.4f
    }
}
