/*
 * Shows a paged list of badges, where each Badge is drawn by a BadgeCardView and also stored as
 * that view's tag. A click reads the tag back to open a full-size bottom sheet with the badge's
 * label, description and image, then records a page view for that badge. Binding must run before a
 * click can show any data, because the click handler gets the badge only from the tag.
 */
package tv.zenbetix.voicistars.ui.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.bumptech.glide.Glide
import com.telsanex.android.tools.analytics2.TrackingManager
import com.telsanex.voicistars.R

import kotlinx.android.synthetic.main.sheet_badge.view.*

import tv.zenbetix.tools.ui.recycler.ClickableViewHolder
import tv.zenbetix.tools.ui.recycler.adapters.RecyclerPagingAdapter
import tv.zenbetix.voicistars.data.model.Badge
import tv.zenbetix.voicistars.ui.StarsTrackingContext
import tv.zenbetix.voicistars.ui.view.BadgeCardView
import tv.zenbetix.voicistars.ui.view.FullSizeBottomSheetDialog

/**
 * Recycler adapter for badges list
 */
class BadgeRecyclerAdapter(items: MutableList<Any>) : RecyclerPagingAdapter<Any, BadgeRecyclerAdapter.BadgeViewHolder>(items, R.layout.item_recycler_badge, -1, -1) {

    override fun onCreateContentViewHolder(parent: ViewGroup, viewType: Int): BadgeRecyclerAdapter.BadgeViewHolder {
        val v = LayoutInflater.from(parent.getContext()).inflate(itemLayout, null)
        return BadgeViewHolder(v)
    }

    override fun onBindContentViewHolder(holder: BadgeRecyclerAdapter.BadgeViewHolder, position: Int) {
        val item = items.getOrNull(position)
        // The list holds Any, so entries that are not Badge, or views that are not BadgeCardView,
        // are left unbound and get no tag.
        if (holder.itemView is BadgeCardView && item is Badge) {
            holder.itemView.setupBadge(item)
            // The tag is the only link from the view back to its badge, and onClick reads it.
            holder.itemView.setTag(item)
        }
    }

    class BadgeViewHolder(itemView: View) : ClickableViewHolder(itemView) {

        override fun onClick(v: View?) {
            // The sheet is shown before its data is set, so if the tag is missing or is not a
            // Badge, the sheet opens empty and no page is tracked.
            if (v != null && v!!.context is Activity) {
                //Inflate bottom sheet layout for badge
                val layout = LayoutInflater.from(v!!.context).inflate(R.layout.sheet_badge, null)
                val dialog = FullSizeBottomSheetDialog(v!!.context)
                dialog.setContentView(layout)
                dialog.show()

                //Set data with current badge
                if (v!!.tag != null && v!!.tag is Badge) {
                    val badge = v!!.tag as Badge

                    //Assign data
                    layout.bottom_sheet_title.text = badge.label
                    layout.bottom_sheet_description.text = badge.description

                    //Load image
                    Glide.with(v!!.context.applicationContext).load(badge.image?.replace("{size}", "480x480")).placeholder(R.drawable.ic_placeholder).error(R.drawable.ic_placeholder).into(layout.bottom_sheet_image)

                    //Track page display
                    val context = v!!.context.applicationContext!!
                    // For label "Gold", the path is "profile/badges/Gold" and the absolute path is
                    // "/profile/badges/Gold". They differ only by the leading slash.
                    val path = "profile/badges/" + badge.label
                    val absolutePath = "/profile/badges/" + badge.label
                    TrackingManager.trackPage(StarsTrackingContext(context, "Profile Badge Detail", path, absolutePath))
                }
            }
        }
    }
}
