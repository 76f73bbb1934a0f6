/*
 * Each onStart moves the sheet to its expanded state instead of its peek height.
 */
package tv.zenbetix.voicistars.ui.view

import android.content.Context
import android.support.design.widget.BottomSheetBehavior
import android.support.design.widget.BottomSheetDialog
import android.view.View

/**
 * Bottom sheet dialog shown expanded.
 */
open class FullSizeBottomSheetDialog(context: Context) : BottomSheetDialog(context) {

    override fun onStart() {
        super.onStart()
        // After super.onStart the design library's sheet container exists; if it is not found,
        // nothing changes.
        findViewById<View>(android.support.design.R.id.design_bottom_sheet)?.let {
            BottomSheetBehavior.from(it).state = BottomSheetBehavior.STATE_EXPANDED
        }
    }
}
