/*
 * Shows a bottom sheet listing help items fetched from the server, and spends one item when asked.
 * requestHelps creates and shows the dialog, then calls load, which fills the dialog's recycler
 * once the list arrives. The load and consume paths share the dialog field, and launchConsumeHelp
 * dismisses that dialog on any response. The activity is held weakly, yet every call dereferences
 * it with !!, so these methods must run while the activity is still alive.
 */
package tv.zenbetix.voicistars.ui.mvp.main

import android.support.design.widget.Snackbar
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.view.ViewStub
import android.widget.Button
import android.widget.ProgressBar
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation
import java.lang.ref.WeakReference
import tv.zenbetix.tools.ui.recycler.EmptyRecyclerView
import tv.zenbetix.tools.ui.recycler.dividers.OffsetItemDecoration
import com.telsanex.voicistars.R
import tv.zenbetix.voicistars.data.Consts
import tv.zenbetix.voicistars.data.model.network.HelpAnswer
import tv.zenbetix.voicistars.data.model.network.HelpObject
import tv.zenbetix.voicistars.data.network.RestService
import tv.zenbetix.voicistars.ui.activity.MainActivity
import tv.zenbetix.voicistars.ui.adapter.HelpRecyclerAdapter
import tv.zenbetix.voicistars.ui.view.HelpBottomSheetDialog

class HelpHelper(activity : MainActivity) {
    private val TAG = HelpHelper::class.java.simpleName
    internal var context:WeakReference<MainActivity>? = WeakReference(activity)

    internal var dialog: HelpBottomSheetDialog? = null
    /**
     * Last list received; it is overwritten even with null, before the null check in onResponse.
     */
    var helpItems: List<HelpObject>? = null

    fun requestHelps(){
        // A new dialog replaces any earlier reference. It must exist before load runs, because
        // load looks up its views.
        dialog = HelpBottomSheetDialog(context?.get()!!)
        dialog?.show()

        load()
    }

    internal fun load(){
        // The progress bar is hidden again only when a non-null response arrives, so a null
        // response leaves it showing.
        dialog?.view?.findViewById<ProgressBar>(R.id.bottom_sheet_progress)?.visibility= View.VISIBLE

        RestService.with(context?.get()!!).getHelpObject(
                object : RestService.SimpleCallbackImpl<List<HelpObject>>() {
                    override fun onResponse(response: List<HelpObject>?) {
                        super.onResponse(response)
                        helpItems = response

                        if (response == null)
                            return

                        dialog?.view?.findViewById<ProgressBar>(R.id.bottom_sheet_progress)?.visibility= View.GONE

                        if(helpItems != null){
                            val it = helpItems as List<HelpObject>

                            val recyclerView = dialog?.view?.findViewById<EmptyRecyclerView>(R.id.recycler_help)
                            recyclerView?.setHasFixedSize(true)
                            // The reload button calls load again on the same recycler, and this
                            // check stops offset decorations from stacking up.
                            if (recyclerView?.itemDecorationCount == 0) recyclerView.addItemDecoration(OffsetItemDecoration())
                            recyclerView?.layoutManager = LinearLayoutManager(context?.get(), LinearLayoutManager.VERTICAL, false)

                            // empty layout
                            val emptyView : View? = dialog?.view?.findViewById<View>(com.telsanex.voicistars.R.id.empty_error)
                            // The inflate listener and empty view are set up only while the view
                            // is still a stub that has not yet been inflated.
                            if (emptyView is ViewStub) {
                                emptyView.setOnInflateListener { stub, inflated ->
                                    val button = inflated.findViewById<Button>(R.id.button_empty_reload)
                                    button.setOnClickListener(object : View.OnClickListener {
                                        override fun onClick(v: View) {
                                            // Hides the inflated empty view before reloading, so
                                            // it does not stay over the list while the new request
                                            // runs.
                                            inflated.setVisibility(View.INVISIBLE)
                                            load()
                                        }
                                    })
                                }
                                recyclerView?.setEmptyView(emptyView)
                            }

                            recyclerView?.adapter = HelpRecyclerAdapter(it)
                        }
                    }

                    override fun onError(message: String) {
                        super.onError(message)
                        // A failure is passed on as an empty list, which hides the progress bar
                        // and lets the recycler show its empty view.
                        onResponse(ArrayList())
                    }
                })
    }

    fun launchConsumeHelp(id: Long){
        RestService.with(context?.get()!!).useHelpObject(
                id, object : RestService.SimpleCallbackImpl<HelpAnswer>() {
            override fun onResponse(response: HelpAnswer?) {
                super.onResponse(response)

                dialog?.dismiss()
                if (response != null && response.message != null) {
                    // Throws if the activity is gone or has no bottom navigation view, because of
                    // the !! anchor lookup.
                    Snackbar.make(context?.get()?.findViewById<AHBottomNavigation>(R.id.bottom_navigation)!!, response.message!!, Snackbar.LENGTH_LONG).show()
                    // Only a successful use refreshes the game and profile pages. A failed one
                    // just shows the server's message.
                    if(response.success){
                        context?.get()?.refreshViewDataSource(Consts.HOME_POSITION_GAME)
                        context?.get()?.refreshViewDataSource(Consts.HOME_POSITION_PROFILE)
                    }
                }
            }

            override fun onError(message: String) {
                super.onError(message)
                // On error the dialog stays open, with the progress bar hidden and the list shown
                // again so another item can be picked.
                dialog?.view?.findViewById<ProgressBar>(R.id.bottom_sheet_progress)?.visibility= View.INVISIBLE
                dialog?.view?.findViewById<EmptyRecyclerView>(R.id.recycler_help)?.visibility= View.VISIBLE
            }
        })
    }

}
