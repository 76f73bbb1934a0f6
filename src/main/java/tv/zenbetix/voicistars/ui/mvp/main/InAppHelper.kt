/*
 * Runs in-app purchases for MainActivity on top of IabHelper. On construction and on each
 * inventory-change broadcast, it queries owned items and consumes every consumable purchase whose
 * developer payload checks out. requestStars shows a bottom-sheet dialog, then load fetches the
 * product list from the server and asks the store for details of those identifiers. launchPurchase
 * starts the store flow with a payload from generatePayload, and its finish listener checks that
 * payload before consuming. A consumed star purchase has its receipt JSON and signature sent to
 * the server; when the server answers, the profile page refreshes and the dialog closes.
 */
package tv.zenbetix.voicistars.ui.mvp.main

import android.text.TextUtils
import android.view.View
import android.widget.ProgressBar
import android.widget.Toast
import java.lang.ref.WeakReference
import tv.zenbetix.tools.security.HashTools
import tv.zenbetix.tools.ui.utils.UiUtils
import com.telsanex.voicistars.R
import tv.zenbetix.voicistars.billing.util.IabBroadcastReceiver
import tv.zenbetix.voicistars.billing.util.IabHelper
import tv.zenbetix.voicistars.billing.util.IabResult
import tv.zenbetix.voicistars.billing.util.Purchase
import tv.zenbetix.voicistars.data.Consts
import tv.zenbetix.voicistars.data.account.StarsAccountHelper
import tv.zenbetix.voicistars.data.model.network.InAppObject
import tv.zenbetix.voicistars.data.model.network.SignAnswer
import tv.zenbetix.voicistars.data.network.RestService
import tv.zenbetix.voicistars.ui.activity.MainActivity
import tv.zenbetix.voicistars.ui.view.InAppBottomSheetDialog

class InAppHelper(val iabHelper: IabHelper?, activity: MainActivity) : IabBroadcastReceiver.IabBroadcastListener {

    private val TAG = InAppHelper::class.java.simpleName
    /**
     * Receives the store-details query started by load, and holds this helper and the activity.
     */
    val queryFinishedListener: IabHelper.QueryInventoryFinishedListener = QueryFinishedListener(this, activity)
    /**
     * Handles owned-items queries started from init and receivedBroadcast.
     */
    val mGotInventoryListener: IabHelper.QueryInventoryFinishedListener = IabHelper.QueryInventoryFinishedListener { result, inventory ->
        // Have we been disposed of in the meantime? If so, quit.
        if (iabHelper == null) return@QueryInventoryFinishedListener

        // Is it a failure?
        if (result.isFailure) {
            UiUtils.complain(activity, "Failed to query got inventory: $result")
            return@QueryInventoryFinishedListener
        }

        // Consume every owned consumable item whose payload checks out.
        Consts.getConsumableSkuList().forEach {
            // getPurchase gives null for an identifier that is not owned, and ?.run then skips it.
            inventory.getPurchase(it)?.run {
                if (verifyDeveloperPayload(this)) consumeStarsPurchase(this)
            }
        }
    }
    private var purchaseFinishedListener: IabHelper.OnIabPurchaseFinishedListener? = null
    /**
     * Every use dereferences this with !!, so a callback arriving after the activity has been
     * collected throws NullPointerException.
     */
    private var context: WeakReference<MainActivity>? = WeakReference(activity)
    /**
     * Set by requestStars. load reads its progress bar and consumeStarsPurchase dismisses it.
     */
    internal var dialog: InAppBottomSheetDialog? = null
    /**
     * Last list from the server. It is null until the first response and is also set to null when
     * that response is null.
     */
    var inappitems: List<InAppObject>? = null

    init {
        // Query the inventory of owned items.
        try {
            iabHelper?.queryInventoryAsync(mGotInventoryListener)
        } catch (e: IabHelper.IabAsyncInProgressException) {
            // Only one async IabHelper operation may run at a time, so the query is skipped rather
            // than queued.
            UiUtils.complain(activity, "Error querying inventory. Another async operation in progress.")
        }

    }

    override fun receivedBroadcast() {
        // Received a broadcast notification that the inventory of items has changed
        try {
            iabHelper?.queryInventoryAsync(mGotInventoryListener)
        } catch (e: IabHelper.IabAsyncInProgressException) {
            UiUtils.complain(context?.get()!!, "Error querying inventory. Another async operation in progress.")
        }
    }

    fun requestStars() {
        dialog = InAppBottomSheetDialog(context?.get()!!)
        dialog?.show()
        load()
    }

    internal fun load() {
        // Without a dialog, as when load is called before requestStars, the safe-call chain shows
        // nothing.
        dialog?.view?.findViewById<ProgressBar>(R.id.bottom_sheet_progress)?.visibility = View.VISIBLE
        RestService.with(context?.get()!!).getInApps(object : RestService.SimpleCallbackImpl<MutableList<InAppObject>>() {
            override fun onResponse(result: MutableList<InAppObject>?) {
                super.onResponse(result)
                inappitems = result
                result?.run {
                    // Identifiers keep the server's order. The !! throws if any item has a null
                    // identifier.
                    val skus = ArrayList<String>(size)
                    result.forEach { skus.add(it.identifier!!) }

                    // The store's reply for these identifiers goes to queryFinishedListener.
                    iabHelper?.queryInventoryAsync(true, skus, null, queryFinishedListener)
                }
            }
        })
    }

    fun launchPurchase(itemId: String) {
        // Built once and reused by every later purchase.
        if (purchaseFinishedListener == null) {
            purchaseFinishedListener = IabHelper.OnIabPurchaseFinishedListener { result, purchase ->
                if (result.isFailure) {
                    // The third argument is false only when the user cancelled the flow.
                    UiUtils.complain(context?.get()!!, "Error purchasing: $result", result.response != IabHelper.IABHELPER_USER_CANCELLED)
                    return@OnIabPurchaseFinishedListener
                }
                if (!verifyDeveloperPayload(purchase)) {
                    UiUtils.complain(context?.get()!!, "Error purchasing. Authenticity verification failed.")
                    return@OnIabPurchaseFinishedListener
                }

                // This identifier is consumed with only a toast. No server call is made, and the
                // consume result is not checked.
                if (purchase.sku == Consts.skuProduct1) {
                    iabHelper?.consumeAsync(purchase, object : IabHelper.OnConsumeFinishedListener {
                        override fun onConsumeFinished(purchase: Purchase, result: IabResult) {
                            Toast.makeText(context?.get()!!, "will add one proposal", Toast.LENGTH_SHORT).show()
                        }
                    })
                } else if (purchase.sku == Consts.skuProductStars_3 ||
                        purchase.sku == Consts.skuProductStars_7 ||
                        purchase.sku == Consts.skuProductStars_15 ||
                        purchase.sku == Consts.skuProductStars_38 ||
                        purchase.sku == Consts.skuProductStars_80) {
                    consumeStarsPurchase(purchase)
                }
            }
        }
        // verifyDeveloperPayload recomputes the hash from purchase.sku, so it matches only when
        // the purchased identifier equals itemId and the same user is signed in.
        iabHelper?.launchPurchaseFlow(context?.get()!!, itemId, Consts.IAB_PURCHASE_REQUEST_CODE, purchaseFinishedListener, generatePayload(itemId))

    }

    fun consumeStarsPurchase(purchase: Purchase) {
        iabHelper?.consumeAsync(purchase, object : IabHelper.OnConsumeFinishedListener {
            override fun onConsumeFinished(purchase: Purchase, result: IabResult) {
                // A failed consume shows nothing and leaves the purchase owned, so the next
                // inventory query retries it.
                if (result.isSuccess) {
                    Toast.makeText(context?.get()!!, "Un instant, nous créditons votre compte ...", Toast.LENGTH_SHORT).show()
                    RestService.with(context?.get()!!)
                            .consumeInAppPurchase(purchase.originalJson, purchase.signature, object : RestService.SimpleCallbackImpl<SignAnswer>() {
                                override fun onResponse(result: SignAnswer?) {
                                    super.onResponse(result)
                                    Toast.makeText(context?.get()!!, result?.message, Toast.LENGTH_SHORT).show()
                                    // Refreshes the profile page so the new balance appears.
                                    context?.get()!!.refreshViewDataSource(Consts.HOME_POSITION_PROFILE)
                                    dialog?.dismiss()
                                }

                                override fun onError(message: String) {
                                    super.onError(message)
                                    Toast.makeText(context?.get()!!, message, Toast.LENGTH_SHORT).show()
                                }
                            })
                }
            }
        })
    }

    /** Verifies the developer payload of a purchase.  */
    fun verifyDeveloperPayload(p: Purchase): Boolean {
        val payload = p.developerPayload
        val sku: String = p.sku
        // TextUtils.equals treats two nulls as equal and returns false when only one side is null.
        return TextUtils.equals(generatePayload(sku), payload)
    }

    fun generatePayload(itemId: String): (String) {
        // Ties the payload to the signed-in user, so a purchase made under another account fails
        // verification.
        val uid = StarsAccountHelper.getUserDetails().id
        // For example, itemId "abc" and user id 7 hash the string "abc-7".
        return HashTools.MD5("$itemId-$uid");
    }
}
