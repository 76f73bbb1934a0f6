/*
 * Row for one help option, showing its label, its cost as text and its image.
 */
package tv.zenbetix.voicistars.ui.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.telsanex.voicistars.R
import tv.zenbetix.voicistars.data.model.network.HelpObject

class HelpItemView : FrameLayout {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    fun setupItem(item: HelpObject) {
        findViewById<TextView>(R.id.help_title).text = item.label
        // cost goes through toString because setText with an int would look up a string resource.
        findViewById<TextView>(R.id.help_price).text = item.cost.toString()
        // The {size} marker in the image URL becomes 120x120; unlike the badge card, no
        // placeholder is set.
        Glide.with(context.applicationContext)
                .load(item.image?.replace("{size}", "120x120"))
                .into(findViewById<ImageView>(R.id.help_image))
    }
}
