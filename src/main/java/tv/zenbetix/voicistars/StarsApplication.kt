/*
 * At process start, after the base application setup, initialises the account helper and then
 * configures push with the factory PushManager returns for this application.
 */
package tv.zenbetix.voicistars

import com.telsanex.android.tools.base.BaseApplication
import com.telsanex.android.tools.push.PushSetup

import tv.zenbetix.voicistars.data.account.StarsAccountHelper
import tv.zenbetix.voicistars.gcm.PushManager

class StarsApplication : BaseApplication() {

    override fun onCreate() {
        super.onCreate()
        StarsAccountHelper.init(this)
        PushSetup.configure(this, PushManager.getFactory(this))
    }
}
