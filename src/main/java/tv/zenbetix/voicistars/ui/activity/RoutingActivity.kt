/*
 * Picks the launch screen: MainActivity when an account exists, with a deep link's host added if
 * the launching intent has data, else SplashActivity; then finishes.
 */
package tv.zenbetix.voicistars.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import tv.zenbetix.voicistars.data.Consts
import tv.zenbetix.voicistars.data.account.StarsAccountHelper

class RoutingActivity : Activity() {
    private val TAG = "TAG-" + RoutingActivity::class.java.simpleName

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val intent: Intent
        if (getIntent() != null && getIntent().getData() != null && StarsAccountHelper.hasAccount()) {
            intent = Intent(this, MainActivity::class.java)

            // With both flags an existing MainActivity is reused and receives this intent through
            // onNewIntent instead of a new copy being stacked.
            intent.flags = (Intent.FLAG_ACTIVITY_CLEAR_TOP
                    or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            intent.putExtra(Consts.DEEPLINK_EXTRA_KEY, getIntent().getData().getHost())
        } else if (StarsAccountHelper.hasAccount()) {
            intent = Intent(this, MainActivity::class.java)
            intent.flags = (Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        } else {
            intent = Intent(this, SplashActivity::class.java)
        }
        startActivity(intent)

        // Finishing drops this screen from the back stack, so Back never returns here.
        finish()
    }
}
