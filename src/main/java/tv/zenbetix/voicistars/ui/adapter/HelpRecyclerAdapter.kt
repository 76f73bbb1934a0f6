/*
 * Lists HelpObject entries through a header adapter. Each entry is bound into a HelpItemView and
 * kept as its tag. A click in MainActivity passes the tag's id to launchConsumeHelp.
 */
package tv.zenbetix.voicistars.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.telsanex.voicistars.R

import tv.zenbetix.tools.ui.recycler.ClickableViewHolder
import tv.zenbetix.tools.ui.recycler.adapters.RecyclerViewHeaderAdapter
import tv.zenbetix.voicistars.data.model.network.HelpObject
import tv.zenbetix.voicistars.ui.activity.MainActivity
import tv.zenbetix.voicistars.ui.view.HelpItemView

/**
 * Recycler adapter for help items
 */
class HelpRecyclerAdapter(// Get items list
        items: List<HelpObject>) : RecyclerViewHeaderAdapter<HelpObject, HelpRecyclerAdapter.HelpViewHolder>(items, R.layout.item_recycler_help, -1, -1) {

    override fun onCreateContentViewHolder(parent: ViewGroup, viewType: Int): HelpViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(itemLayout, null)
        return HelpViewHolder(v)
    }

    override fun onBindContentViewHolder(holder: HelpViewHolder, position: Int) {
        val item = items.getOrNull(position)
        if (holder.itemView is HelpItemView) {
            // The !! throws if the position has no item, and the view must be a HelpItemView for
            // binding to happen at all.
            holder.itemView.setupItem(item!!)
            holder.itemView.tag = item
        }
    }

    class HelpViewHolder(itemView: View) : ClickableViewHolder(itemView) {

        override fun onClick(v: View?) {
            // Clicks in any other context are ignored. The tag cast requires that the view was
            // bound with a HelpObject first.
            if (v != null && v!!.context is MainActivity) {
                (v!!.context as MainActivity).launchConsumeHelp((v!!.tag as HelpObject).id)
            }
        }
    }
}
