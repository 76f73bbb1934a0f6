/*
 * Makes the keyboard's Done action on the password field act like a tap on the connect button, so
 * both paths run the same validation and login.
 */
package tv.zenbetix.voicistars.ui.activity

import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView

import com.telsanex.voicistars.R

internal class PasswordEditorActionListener(private val holder: SplashActivity.ConnectionHolder) : TextView.OnEditorActionListener{
    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        var handled = false
        // Only Done is consumed; any other action returns false and keeps its default handling.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            holder.activity.findViewById<View>(R.id.button_connect)
                    .callOnClick()
            handled = true
        }
        return handled
    }
}
