/*
 * Base activity for the app's screens that locks them to portrait, sets up Facebook login support
 * and fills in the toolbar. onCreate calls setupFb before setupToolbar. Activity results are
 * passed on to the callback manager, and the token tracker is stopped in onDestroy.
 */
package tv.zenbetix.voicistars.ui.base

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.support.v4.app.NavUtils
import com.facebook.AccessToken
import com.facebook.AccessTokenTracker
import com.facebook.CallbackManager
import com.facebook.FacebookSdk
import com.facebook.login.LoginManager
import com.telsanex.voicistars.R
import java.lang.ref.WeakReference
import tv.zenbetix.androidui.BaseActivity
import tv.zenbetix.voicistars.data.Consts
import tv.zenbetix.voicistars.data.network.RestService

abstract class StarsBaseActivity : BaseActivity() {

    var callbackManager: CallbackManager? = null
		protected set

	protected var accessTokenTracker: AccessTokenTracker? = null

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
		setupFb()
		setupToolbar()
	}

	fun setupToolbar() {
		val ab = supportActionBar
		if (ab != null) {
			ab.title = getString(R.string.app_name)
			// The up arrow appears only when a parent activity is declared for this activity.
			ab.setDisplayHomeAsUpEnabled(NavUtils.getParentActivityIntent(this) != null)
		}
	}

	override fun onDestroy() {
		super.onDestroy()
		if (accessTokenTracker != null)
			accessTokenTracker!!.stopTracking()
	}

	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)
		if (callbackManager != null)
			// Passes results on so the Facebook SDK can deliver login outcomes through this
			// manager.
			callbackManager!!.onActivityResult(requestCode, resultCode, data)
	}


	open fun setupFb() {
		FacebookSdk.sdkInitialize(this.applicationContext)
		callbackManager = CallbackManager.Factory.create()
		// Logs the user in on the backend whenever the Facebook token is replaced
		accessTokenTracker = object : AccessTokenTracker() {
			override fun onCurrentAccessTokenChanged(oldAccessToken: AccessToken?, newAccessToken: AccessToken?) {
				// Only replacing one token with another triggers a backend login; a first login
				// (old token null) or a logout (new token null) is ignored.
				if (oldAccessToken != null && newAccessToken != null && newAccessToken.token != null) {
					val token = newAccessToken.token
					RestService.with(this@StarsBaseActivity.applicationContext).loginFbUser(token!!, null)
				}
			}
		}
	}

	open fun launchFBConnect() {
		// The login result comes back through onActivityResult to callbackManager.
		LoginManager.getInstance().logInWithReadPermissions(WeakReference<Activity>(this).get(), Consts.FACEBOOK_PERMISSIONS.asList())
	}
}
