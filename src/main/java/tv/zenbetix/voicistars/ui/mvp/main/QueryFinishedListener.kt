/*
 * Handles the billing store's inventory-query callback by filling a bottom-sheet dialog's list
 * with purchasable items. On success it hides the dialog's progress bar, keeps only the helper's
 * items that the inventory has store details for, sets each one's price from the store, and binds
 * them to the recycler through an InAppRecyclerAdapter. A failed query only shows a complaint, and
 * nothing runs when the helper's IabHelper is null.
 */
package tv.zenbetix.voicistars.ui.mvp.main

import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.view.ViewStub
import android.widget.ProgressBar
import com.telsanex.voicistars.R
import tv.zenbetix.tools.ui.recycler.EmptyRecyclerView
import tv.zenbetix.tools.ui.recycler.dividers.OffsetItemDecoration
import tv.zenbetix.tools.ui.utils.UiUtils
import com.telsanex.voicistars.R as AppR
import tv.zenbetix.voicistars.billing.util.IabHelper
import tv.zenbetix.voicistars.billing.util.IabResult
import tv.zenbetix.voicistars.billing.util.Inventory
import tv.zenbetix.voicistars.data.model.network.InAppObject
import tv.zenbetix.voicistars.ui.activity.MainActivity
import tv.zenbetix.voicistars.ui.adapter.InAppRecyclerAdapter

internal class QueryFinishedListener(val helper: InAppHelper, private val activity: MainActivity)
    : IabHelper.QueryInventoryFinishedListener {
    override fun onQueryInventoryFinished(result: IabResult, inventory: Inventory) {
        if (helper.iabHelper == null) return

        if (result.isFailure) {
            UiUtils.complain(activity, "Failed to query inventory: $result")
            return
        }

        helper.dialog?.view?.findViewById<ProgressBar>(AppR.id.bottom_sheet_progress)?.visibility = View.GONE

        helper.inappitems?.let {

            val inappObjectList = mutableListOf<InAppObject>()

            // Only the items known to the store are listed, with their store price
            for (item in it) {
                // Items with no store details are dropped, so the list can end up empty and show
                // the empty view.
                if (inventory.hasDetails(item.identifier)) {
                    val skuDetails = inventory.getSkuDetails(item.identifier)
                    // The price joins the store price and currency code with a space, for example
                    // "0.99" and "EUR" give "0.99 EUR"; copy keeps the item's other fields.
                    inappObjectList.add(item.copy(price = "${skuDetails!!.price} ${skuDetails.priceCurrencyCode}"))
                }
            }

            val inappRecyclerView = helper.dialog?.view?.findViewById<EmptyRecyclerView>(AppR.id.recycler_inapp)
            inappRecyclerView?.setHasFixedSize(true)
            inappRecyclerView?.addItemDecoration(OffsetItemDecoration())
            inappRecyclerView?.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)

            val emptyState = helper.dialog?.view?.findViewById<View>(R.id.empty_error)
            // The listener and empty view are set only when the found view is a ViewStub; if it is
            // missing or another view type, the recycler gets no empty view.
            if (emptyState != null && emptyState is ViewStub) {
                emptyState.setOnInflateListener(EmptyInventoryInflateListener(this,inventory))
                inappRecyclerView?.setEmptyView(emptyState)
            }

            inappRecyclerView?.adapter = InAppRecyclerAdapter(inappObjectList)
        }
    }
}
