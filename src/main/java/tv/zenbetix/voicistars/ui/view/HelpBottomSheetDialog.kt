/*
 * Expanded bottom sheet holding the sheet_help layout, inflated without a parent so that
 * setContentView places it inside the sheet.
 */
package tv.zenbetix.voicistars.ui.view

import android.view.LayoutInflater
import android.view.View
import com.telsanex.voicistars.R
import tv.zenbetix.voicistars.ui.activity.MainActivity

class HelpBottomSheetDialog(activity: MainActivity) : FullSizeBottomSheetDialog(activity) {
    var view: View = LayoutInflater.from(activity).inflate(R.layout.sheet_help, null)

    init {
        setContentView(view)
    }
}
