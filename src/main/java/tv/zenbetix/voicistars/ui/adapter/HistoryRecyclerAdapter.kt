/*
 * Shows star history as a mixed list. Star and History entries become StarCardView cards, and
 * String entries become date rows between them. getItemViewType picks the type from the entry's
 * class, and onCreateContentViewHolder builds the matching holder. onBindContentViewHolder fills
 * it, and a card click opens a StarBottomSheetDialog for the entry stored in the card's tag.
 */
package tv.zenbetix.voicistars.ui.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.telsanex.voicistars.R

import kotlinx.android.synthetic.main.item_recycler_history_date.view.*

import tv.zenbetix.tools.ui.recycler.ClickableViewHolder
import tv.zenbetix.tools.ui.recycler.adapters.RecyclerPagingAdapter
import tv.zenbetix.voicistars.data.model.History
import tv.zenbetix.voicistars.data.model.Star
import tv.zenbetix.voicistars.ui.view.StarBottomSheetDialog
import tv.zenbetix.voicistars.ui.view.StarCardView

/**
 * Recycler adapter for star history
 */
class HistoryRecyclerAdapter(items: MutableList<Any?>) : RecyclerPagingAdapter<Any?, ClickableViewHolder>(items, R.layout.item_recycler_star, -1, R.layout.item_recycler_loading) {

    override fun onCreateContentViewHolder(parent: ViewGroup, viewType: Int): ClickableViewHolder {
        // Every view type other than CELL_TYPE_CONTENT_CARD that reaches here gets the date layout
        // and a DateViewHolder.
        return if (viewType == CELL_TYPE_CONTENT_CARD) {
            val v = LayoutInflater.from(parent.getContext()).inflate(itemLayout, null)
            StarViewHolder(v)
        } else {
            val v = LayoutInflater.from(parent.context).inflate(R.layout.item_recycler_history_date, null)
            DateViewHolder(v)
        }
    }

    /**
     * Null entries, and entries that are not Star, History or String, fall through to the base
     * class's type.
     */
    override fun getItemViewType(position: Int): Int {
        val item = items.getOrNull(position)
        if (item != null) {
            if (item is Star || item is History) {
                return CELL_TYPE_CONTENT_CARD
            } else if (item is String) {
                return CELL_TYPE_CONTENT_DATE
            }
        }

        return super.getItemViewType(position)
    }

    /**
     * Only String entries count as dates, so null or out-of-range positions give false.
     */
    fun isDate(position: Int): Boolean {
        return items.getOrNull(position) is String
    }

    override fun onBindContentViewHolder(holder: ClickableViewHolder, position: Int) {
        val item = items.getOrNull(position)
        if (holder is StarViewHolder) {
            if (holder.itemView is StarCardView) {
                if (item is Star) {
                    holder.itemView.setupStar(item)
                } else if (item is History) {
                    holder.itemView.setupStarHistory(item)
                }
                // The tag is set even when the entry is neither a Star nor a History. In that case
                // a click finds neither type and does nothing.
                holder.itemView.setTag(item)
            }
        } else if (holder is DateViewHolder && item is String) {
            holder.itemView.tv_date_text.setText(item)
        }
    }

    class StarViewHolder(itemView: View) : ClickableViewHolder(itemView) {

        override fun onClick(v: View?) {
            // A view without a tag, or outside an Activity, opens nothing.
            if (v != null && v!!.context is Activity && v!!.tag != null) {
                if (v!!.tag is Star) {
                    //Init data page
                    StarBottomSheetDialog(v!!.context, v!!.tag as Star).show()
                } else if (v!!.tag is History) {
                    //Init data page
                    StarBottomSheetDialog(v!!.context, v!!.tag as History).show()
                }
            }
        }
    }

    internal class DateViewHolder(itemView: View) : ClickableViewHolder(itemView) {

        override fun onClick(v: View?) {
            // No action on date click
        }
    }

    /**
     * View type ids that getItemViewType returns and onCreateContentViewHolder checks.
     */
    companion object {

        val CELL_TYPE_CONTENT_CARD = 2
        val CELL_TYPE_CONTENT_DATE = 3
    }
}
