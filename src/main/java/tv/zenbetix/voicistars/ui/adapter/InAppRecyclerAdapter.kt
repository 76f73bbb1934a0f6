/*
 * Lists InAppObject purchase items through a header adapter. Each item is bound into an
 * InAppItemView and kept as its tag. A click in MainActivity passes the item's identifier,
 * converted to a string, to launchPurchase.
 */
package tv.zenbetix.voicistars.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.telsanex.voicistars.R

import tv.zenbetix.tools.ui.recycler.ClickableViewHolder
import tv.zenbetix.tools.ui.recycler.adapters.RecyclerViewHeaderAdapter
import tv.zenbetix.voicistars.data.model.network.InAppObject
import tv.zenbetix.voicistars.ui.activity.MainActivity
import tv.zenbetix.voicistars.ui.view.InAppItemView

/**
 * Recycler adapter for in-app purchase items
 */
class InAppRecyclerAdapter(// Get items list
        items: List<InAppObject>) : RecyclerViewHeaderAdapter<InAppObject, InAppRecyclerAdapter.InappViewHolder>(items, R.layout.item_recycler_inapp, -1, -1) {

    override fun onCreateContentViewHolder(parent: ViewGroup, viewType: Int): InappViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(itemLayout, null)
        return InappViewHolder(v)
    }

    override fun onBindContentViewHolder(holder: InappViewHolder, position: Int) {
        val item = items.getOrNull(position)
        if (holder.itemView is InAppItemView) {
            // The !! throws if the position has no item, and nothing is bound unless the view is
            // an InAppItemView.
            holder.itemView.setupItem(item!!)
            holder.itemView.tag = item
        }
    }

    class InappViewHolder(itemView: View) : ClickableViewHolder(itemView) {

        override fun onClick(v: View?) {
            // Clicks in any other context are ignored. The tag cast requires that the view was
            // bound with an InAppObject first.
            if (v != null && v!!.context is MainActivity) {
                (v!!.context as MainActivity).launchPurchase((v!!.tag as InAppObject).identifier.toString())
            }
        }
    }
}
