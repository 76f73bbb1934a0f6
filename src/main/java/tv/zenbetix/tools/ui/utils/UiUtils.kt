/*
 * Small UI helpers: hiding the keyboard, error and confirmation dialogs, and the screen width in
 * pixels.
 */
package tv.zenbetix.tools.ui.utils

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager

object UiUtils {

    private val TAG = UiUtils::class.java.simpleName

    fun hideKeyboard(view: View) {
        val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // The token ties the request to the view's window, so the view must be attached to one;
        // flag 0 adds no conditions.
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * The message is always logged at error level; the dialog with its single OK button appears
     * only when showToUser is true, which is the default.
     */
    fun complain(activity: Activity, message: String, showToUser: Boolean = true) {
        Log.e(TAG, message)
        if (showToUser) {
            AlertDialog.Builder(activity)
                    .setMessage(message)
                    .setNeutralButton(android.R.string.ok, null)
                    .show()
        }
    }

    fun alertConfirm(activity: Activity, message: String, onOk: DialogInterface.OnClickListener) {
        AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, onOk)
                .setNegativeButton(android.R.string.cancel, null)
                .show()
    }

    fun getScreenWidth(context: Context): Int {
        return context.resources.displayMetrics.widthPixels
    }
}
