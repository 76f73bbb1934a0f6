/*
 * When the stubbed network-error view inflates, its reload button hides that view and calls load()
 * on the owner's helper.
 */
package tv.zenbetix.voicistars.ui.mvp.main

import android.view.View
import android.view.ViewStub
import android.widget.Button
import com.telsanex.voicistars.R
import tv.zenbetix.voicistars.billing.util.Inventory

internal class EmptyInventoryInflateListener(private val owner: QueryFinishedListener, private val inventory: Inventory?) : ViewStub.OnInflateListener {

    override fun onInflate(stub: ViewStub, networkErrorInflated: View) {
        // wire up the reload button
        networkErrorInflated.findViewById<Button>(R.id.button_empty_reload).setOnClickListener {
            // INVISIBLE rather than GONE, so the view keeps its layout space while loading runs.
            networkErrorInflated.visibility = View.INVISIBLE
            owner.helper.load()
        }
    }
}
