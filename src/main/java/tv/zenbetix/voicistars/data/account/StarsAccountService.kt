/*
 * Exposes the account authenticator to the system: onCreate builds one StarsAccountAuthenticator,
 * and onBind hands out its binder, which relies on onCreate having run first.
 */
package tv.zenbetix.voicistars.data.account

import android.app.Service
import android.content.Intent
import android.os.IBinder

class StarsAccountService : Service() {
    lateinit var authenticator: StarsAccountAuthenticator

    override fun onCreate() {
        super.onCreate()
        authenticator = StarsAccountAuthenticator(this)
    }

    override fun onBind(intent: Intent?): IBinder? {
        return authenticator.iBinder  // Return authenticator binder
    }
}
