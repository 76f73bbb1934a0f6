package tv.zenbetix.voicistars.ui.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.telsanex.voicistars.R

import tv.zenbetix.tools.ui.recycler.ClickableViewHolder
import tv.zenbetix.tools.ui.recycler.adapters.RecyclerPagingAdapter
import tv.zenbetix.voicistars.data.model.History
import tv.zenbetix.voicistars.data.model.Star
import tv.zenbetix.voicistars.ui.view.StarBottomSheetDialog
import tv.zenbetix.voicistars.ui.view.StarCardView

/**
 * StarHistoryRecyclerAdapter is used to display stars and star histories.
 *
 */
class StarHistoryRecyclerAdapter(items: MutableList<Any>) : RecyclerPagingAdapter<Any, StarHistoryRecyclerAdapter.StarViewHolder>(items, R.layout.item_recycler_star, -1, R.layout.item_recycler_loading) {

    /**
     * Create a view holder for an item.
     */
    override fun onCreateContentViewHolder(parent: ViewGroup, viewType: Int) = StarViewHolder(LayoutInflater.from(parent.context).inflate(itemLayout, null))

    /**
     * Bind a View Holder to an item.
     */
    override fun onBindContentViewHolder(holder: StarViewHolder, position: Int) {
        // getOrNull returns null for a position outside the list instead of throwing.
        val item: Any? = (items.getOrNull(position))

        // Rows whose root is not a StarCardView are left unbound.
        if (holder.itemView is StarCardView) with(holder.itemView) {
            if (item is Star) holder.itemView.setupStar(item)
            else if (item is History) holder.itemView.setupStarHistory(item)
            // The click handler reads this tag to pick the dialog, so a null or unrecognised item
            // leaves the row doing nothing when clicked.
            tag = item
        }
    }

    /**
     * StarViewHolder is used to display star information.
     *
     * @param itemView (View) - The related view.
     */
    class StarViewHolder(itemView: View) : ClickableViewHolder(itemView) {

        /**
         * When the view is clicked, show the star details in a bottom sheet.
         */
        override fun onClick(v: View?) {
            // The dialog is only opened from an Activity context, and only once a row has been
            // bound with an item.
            if ((v != null) && (v.context is Activity) && (v.tag != null)) {
                if (v.tag is Star) {
                    StarBottomSheetDialog(v.context, v.tag as Star).show()
                } else if (v.tag is History) {
                    StarBottomSheetDialog(v.context, v.tag as History).show()
                }
            }
        }
    }
}
