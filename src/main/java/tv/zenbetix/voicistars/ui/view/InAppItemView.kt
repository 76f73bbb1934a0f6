/*
 * Binds one in-app product to a view: setupItem copies its label and price into child text views
 * and loads its image with Glide. No constructor inflates a layout, so those children must already
 * be present, or the text assignments fail.
 */
package tv.zenbetix.voicistars.ui.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.telsanex.voicistars.R
import tv.zenbetix.voicistars.data.model.network.InAppObject

class InAppItemView : FrameLayout {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    fun setupItem(item: InAppObject) {
        findViewById<TextView>(R.id.inapp_title).text = item.label
        findViewById<TextView>(R.id.inapp_price).text = item.price
        // The {size} placeholder in the image URL is filled with 120x120, so img_{size}.png is
        // loaded as img_120x120.png; a null image passes null to load.
        Glide.with(context.applicationContext)
                .load(item.image?.replace("{size}", "120x120"))
                .into(findViewById<ImageView>(R.id.inapp_image))
    }
}
