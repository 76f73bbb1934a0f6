/*
 * Hosts the four-tab home screen, where a bottom navigation bar switches between game, history,
 * ranking and profile fragments. Each fragment is built once with its presenter and cached, so
 * later tab switches and refresh requests reach the same instance. A deep-link extra on the launch
 * intent or on a new intent picks the tab, but only after the bar has been built. The activity
 * owns the in-app billing helper from onCreate to onDestroy and routes activity results to it.
 * Menu items and view actions are forwarded to tracking, navigation, sharing and the purchase and
 * help helpers.
 */
package tv.zenbetix.voicistars.ui.activity

import android.content.Intent
import android.os.Bundle
import android.preference.PreferenceManager
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.util.Log
import android.util.SparseArray
import android.view.MenuItem
import android.view.View

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem
import com.facebook.login.LoginManager
import com.facebook.share.model.AppInviteContent
import com.facebook.share.widget.AppInviteDialog
import com.telsanex.android.tools.attribution.AttributionSdk
import com.telsanex.android.tools.analytics2.TrackingManager
import com.telsanex.android.tools.share.ShareUtils
import com.telsanex.voicistars.R

import tv.zenbetix.tools.security.IabTools
import tv.zenbetix.tools.ui.utils.AppUtils
import tv.zenbetix.voicistars.NavigationUtils
import tv.zenbetix.voicistars.billing.util.IabBroadcastReceiver
import tv.zenbetix.voicistars.billing.util.IabHelper
import tv.zenbetix.voicistars.data.Consts
import tv.zenbetix.voicistars.data.account.StarsAccountHelper
import tv.zenbetix.voicistars.data.network.RestService
import tv.zenbetix.voicistars.gcm.PushManager
import tv.zenbetix.voicistars.ui.StarsTrackingContext
import tv.zenbetix.voicistars.ui.base.StarsBaseActivity
import tv.zenbetix.voicistars.ui.mvp.main.HelpHelper
import tv.zenbetix.voicistars.ui.mvp.main.InAppHelper
import tv.zenbetix.voicistars.ui.mvp.main.game.GameContract
import tv.zenbetix.voicistars.ui.mvp.main.game.GameFragment
import tv.zenbetix.voicistars.ui.mvp.main.game.GamePresenter
import tv.zenbetix.voicistars.ui.mvp.main.history.HistoryContract
import tv.zenbetix.voicistars.ui.mvp.main.history.HistoryFragment
import tv.zenbetix.voicistars.ui.mvp.main.history.HistoryPresenter
import tv.zenbetix.voicistars.ui.mvp.main.profile.ProfileContract
import tv.zenbetix.voicistars.ui.mvp.main.profile.ProfileFragment
import tv.zenbetix.voicistars.ui.mvp.main.profile.ProfilePresenter
import tv.zenbetix.voicistars.ui.mvp.main.ranking.RankingContract
import tv.zenbetix.voicistars.ui.mvp.main.ranking.RankingFragment
import tv.zenbetix.voicistars.ui.mvp.main.ranking.RankingPresenter

class MainActivity : StarsBaseActivity() {

    internal val TAG = MainActivity::class.java.simpleName

    /**
     * Created in setupIAB during onCreate, then disposed and cleared in onDestroy; it is null
     * before setup and after destruction, hence the safe calls.
     */
    internal var iabHelper: IabHelper? = null
    /**
     * Unregistered in onDestroy only if it has been set.
     */
    internal var iabReceiver: IabBroadcastReceiver? = null
    /**
     * Purchase actions go through this helper; while it is null, requestStars does nothing and
     * launchPurchase only records its tracking event.
     */
    internal var helper: InAppHelper? = null

    /**
     * Set by onActivityResult and cleared at the end of every onResume. Android delivers a result
     * just before the resume that follows it, so this flag tells onResume that it is returning
     * from a result.
     */
    private var activResult: Boolean = false

    private var helpHelper: HelpHelper? = null

    /**
     * Keyed by tab position; sized for the four tabs.
     */
    private val itemsCache = SparseArray<Fragment>(4)

    /**
     * Every tab fragment is added under this one tag, so a lookup by it finds whichever tab is
     * currently shown.
     */
    private val curFragTag = "FRAG_TAG"

    override fun getLayoutId() = R.layout.activity_main

    /**
     * Billing setup is started before anything else here. The layout and bottom bar are handled
     * through afterSetContentView, which calls the deep-link handler.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupIAB()

        helpHelper = HelpHelper(this)
        // On 1.0.x versions, re-apply the enabled push tags once
        if (AppUtils.getVersionName(this).contains("1.0.")&& !PreferenceManager.getDefaultSharedPreferences(this).getBoolean("RESTORE_PUSH_KEY",false)){
            // Each tag preference defaults to true, so a preference that was never set still
            // re-enables its push tag.
            if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean(getString(R.string.key_preferences_push_new_tile), true))
                PushManager.updateTag(Consts.PUSH_TAG_TILE,true)
            if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean(getString(R.string.key_preferences_push_new_star), true))
                PushManager.updateTag(Consts.PUSH_TAG_STAR,true)
            if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean(getString(R.string.key_preferences_push_ranking), true))
                PushManager.updateTag(Consts.PUSH_TAG_RANKING,true)
            if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean(getString(R.string.key_preferences_push_general), true))
                PushManager.updateTag(Consts.PUSH_TAG_INFO,true)

            // Written only after the tags are updated; once this flag is true, the whole block is
            // skipped on later launches, even on a 1.0.x version.
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("RESTORE_PUSH_KEY",true).apply()
        }

        // Requests the current user on every creation, with a null argument.
        RestService.with(this).getUser(null)
    }

    /**
     * When the activity is reused, a new deep link arrives here rather than through onCreate, so
     * it must be handled directly.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        Log.d(TAG, "new intent : $intent")
        handleDeeplink(intent)
    }

    /**
     * Does nothing unless the intent carries the deep-link extra. Otherwise it shows the matching
     * tab fragment and moves the bar's selection to the same position, so the highlighted tab and
     * the content agree.
     */
    fun handleDeeplink(intent: Intent?) {
        if (intent != null && intent.hasExtra(Consts.DEEPLINK_EXTRA_KEY)) {
            // Any value that matches none of the four constants, including a null extra, falls
            // back to the game tab.
            var pos = Consts.HOME_POSITION_GAME
            val deep = intent.getStringExtra(Consts.DEEPLINK_EXTRA_KEY)
            if (deep == Consts.DEEPLINK_GAME) {
                pos = Consts.HOME_POSITION_GAME
            } else if (deep == Consts.DEEPLINK_RANKING) {
                pos = Consts.HOME_POSITION_RANKING
            } else if (deep == Consts.DEEPLINK_HISTORY) {
                pos = Consts.HOME_POSITION_HISTORY
            } else if (deep == Consts.DEEPLINK_PROFILE) {
                pos = Consts.HOME_POSITION_PROFILE
            }
            startSubFragment(pos)
            findViewById<AHBottomNavigation>(R.id.bottom_navigation).setCurrentItem(pos)
            // Removing the extra stops the same intent from navigating again if it is handled a
            // second time.
            intent.removeExtra(Consts.DEEPLINK_EXTRA_KEY)
        }
    }

    /**
     * The key passed to IabHelper is rebuilt at runtime by IabTools.restoreAPIKey from two
     * constants. Completion of the asynchronous setup is reported to MainActivitySetupIABClosure,
     * which receives this activity.
     */
    private fun setupIAB() {
        iabHelper = IabHelper(this,
                IabTools.restoreAPIKey(Consts.BASE64_API_KEY, Consts.KEY_HASH))
        iabHelper?.enableDebugLogging(false)
        iabHelper?.startSetup(MainActivitySetupIABClosure(this))
    }

    /**
     * The login callback is registered only for users who are not already Facebook users; setupFb
     * on the base class runs first.
     */
    override fun setupFb() {
        super.setupFb()
        if (!StarsAccountHelper.isFbUser()) {
            LoginManager.getInstance().registerCallback(callbackManager, MainActivitySetupFbClosure(this))
        }
    }

    /**
     * An edited-profile result code refreshes the profile, history and ranking tabs, whatever the
     * request code.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Log.d(TAG, "onActivityResult($requestCode,$resultCode,$data")
        if (resultCode == Consts.KEY_EDIT_PROFILE_RESULT_EDITED_CODE) {
            refreshViewDataSource(Consts.HOME_POSITION_PROFILE)
            refreshViewDataSource(Consts.HOME_POSITION_HISTORY)
            refreshViewDataSource(Consts.HOME_POSITION_RANKING)
        }
        // Billing gets the first chance at every result. The base class sees the result when
        // billing returns false, and also when iabHelper is null: a null handled value is not
        // true, so it falls through to super.
        val handled = iabHelper?.handleActivityResult(requestCode, resultCode, data)
        if (handled != true) {
            super.onActivityResult(requestCode, resultCode, data)
        }
        // Marks that the next onResume follows a returned result.
        activResult = true
    }

    /**
     * Every resume tracks the open page and resumes the attribution session once the SDK instance
     * is delivered; a null instance is skipped.
     */
    override fun onResume() {
        super.onResume()
        TrackingManager.trackPage(StarsTrackingContext(applicationContext, "Open", "open", "/open"))
        AttributionSdk.getInstance(this).subscribe { instance: AttributionSdk? ->
            instance?.resumeSession(
                    this@MainActivity)
        }
        // callMediametrie is skipped on a resume caused by an activity result. For example, after
        // returning from profile editing the flag is true, so the call is skipped and the flag is
        // reset for the next resume.
        if (!activResult) {
            RestService.with(this).callMediametrie()
        }
        activResult = false
    }

    /**
     * Dispose runs once and the field is cleared, so a later access through the safe calls does
     * nothing.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (iabHelper != null) {
            iabHelper?.dispose()
            iabHelper = null
        }
        iabReceiver?.let { unregisterReceiver(iabReceiver) }
    }

    /**
     * The bar must exist before handleDeeplink runs, because the handler sets the bar's current
     * item.
     */
    override fun afterSetContentView() {
        super.afterSetContentView()
        setupBottomBar()
        handleDeeplink(intent)
    }

    /**
     * Detaching the shown fragment, replacing it and, when one was shown, attaching the new one
     * all happen in a single transaction with fade animations. With no current fragment, only the
     * replace runs.
     */
    fun replaceFragment(fragment: Fragment) {
        val currentFragment: Fragment? = supportFragmentManager.findFragmentByTag(curFragTag)
        val ft = supportFragmentManager.beginTransaction()
        ft.setCustomAnimations(R.anim.fade_in, R.anim.fade_out)

        if (currentFragment != null) {
            ft.detach(currentFragment)
        }
        ft.replace(R.id.frag_container, fragment, curFragTag)
        if (currentFragment != null) {
            ft.attach(fragment)
        }
        ft.commit()
    }

    /**
     * Items are added in order, so their indices are the positions the listener passes to
     * startSubFragment. Those indices must agree with the HOME_POSITION constants in Consts. The
     * listener returns true so the bar accepts every selection.
     */
    fun setupBottomBar() {
        val item1 = AHBottomNavigationItem(getString(R.string.tab_1), R.drawable.ic_home)

        val item2 = AHBottomNavigationItem(getString(R.string.tab_2), R.drawable.ic_archive)

        val item3 = AHBottomNavigationItem(getString(R.string.tab_3), R.drawable.ic_ranking)

        val item4 = AHBottomNavigationItem(getString(R.string.tab_4), R.drawable.ic_profile)

        findViewById<AHBottomNavigation>(R.id.bottom_navigation).setAccentColor(
                ContextCompat.getColor(applicationContext, R.color.colorPrimary))
        findViewById<AHBottomNavigation>(R.id.bottom_navigation).isForceTitlesDisplay = true
        findViewById<AHBottomNavigation>(R.id.bottom_navigation).isBehaviorTranslationEnabled = false
        findViewById<AHBottomNavigation>(R.id.bottom_navigation).addItem(item1)
        findViewById<AHBottomNavigation>(R.id.bottom_navigation).addItem(item2)
        findViewById<AHBottomNavigation>(R.id.bottom_navigation).addItem(item3)
        findViewById<AHBottomNavigation>(R.id.bottom_navigation).addItem(item4)
        findViewById<AHBottomNavigation>(R.id.bottom_navigation).setOnTabSelectedListener { position, _ ->
            startSubFragment(position)
            true
        }
        // The game tab is selected first; a deep link handled afterwards can override it.
        findViewById<AHBottomNavigation>(R.id.bottom_navigation).setCurrentItem(
                Consts.HOME_POSITION_GAME)
    }

    /**
     * On a cache miss the fragment is created, paired with a new presenter that receives a
     * RestService and the fragment as its view, and then cached. The presenter is not kept here.
     * When the position matches no tab, the fragment stays null and nothing is shown.
     */
    fun startSubFragment(position: Int) {
        var fragment: Fragment? = itemsCache.get(position)
        if (fragment == null) {
            if (position == Consts.HOME_POSITION_GAME) {
                fragment = GameFragment.create()
                GamePresenter(
                        RestService.with(applicationContext),
                        fragment as GameContract.View)
            } else if (position == Consts.HOME_POSITION_HISTORY) {
                fragment = HistoryFragment.create()
                HistoryPresenter(
                        RestService.with(applicationContext),
                        fragment as HistoryContract.View)
            } else if (position == Consts.HOME_POSITION_RANKING) {
                fragment = RankingFragment.create()
                RankingPresenter(
                        RestService.with(applicationContext),
                        fragment as RankingContract.View)
            } else if (position == Consts.HOME_POSITION_PROFILE) {
                fragment = ProfileFragment.create()
                ProfilePresenter(
                        RestService.with(applicationContext),
                        fragment as ProfileContract.View)
            }
            itemsCache.put(position, fragment)
        }
        if (fragment != null) {
            replaceFragment(fragment)
        }
    }

    /**
     * Only tabs that have already been opened are in the cache. A position that has never been
     * shown is skipped without error.
     */
    fun refreshViewDataSource(position: Int) {
        val f = itemsCache.get(position)
        if (f != null) {
            if (f is GameFragment) {
                f.onRefresh()
            } else if (f is ProfileFragment) {
                f.onRefresh()
            } else if (f is HistoryFragment) {
                f.onRefresh()
            } else if (f is RankingFragment) {
                f.onRefresh()
            }
        }
    }

    /**
     * The disconnect event is tracked before NavigationUtils.logout, and the activity then
     * finishes so it leaves the back stack.
     */
    fun logout() {
        TrackingManager.trackEvent(StarsTrackingContext(applicationContext, "Profile", "profile", "/profile"),
                "profile", "disconnect", "", "")
        NavigationUtils.logout(this)
        finish()
    }

    /**
     * Every branch still falls through to the superclass, so its return value is the result even
     * for items handled here.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_settings -> NavigationUtils.goSettings(this)
            R.id.action_share -> shareApp()
            R.id.action_stars -> requestStars(null)
            R.id.action_logout -> logout()
            R.id.action_game_rules -> {
                NavigationUtils.openStaticWebIntent(this, getString(R.string.url_path_game))
                TrackingManager.trackPage(StarsTrackingContext(applicationContext, "Rules", "game", "/game"))
            }
            R.id.action_cgu -> {
                NavigationUtils.openStaticWebIntent(this, getString(R.string.url_path_cgu))
                TrackingManager.trackPage(StarsTrackingContext(applicationContext, "CGU", "cgu", "/cgu"))
            }
            R.id.action_legal -> {
                NavigationUtils.openStaticWebIntent(this, getString(R.string.url_path_legal))
                TrackingManager.trackPage(StarsTrackingContext(applicationContext, "Legal", "legal", "/legal"))
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * The View argument is not read.
     */
    fun requestStars(unused: View?) {
        helper?.requestStars()
    }

    /**
     * The user id may be null when formatted into the invite URL. The dialog is shown only when
     * AppInviteDialog.canShow() allows it; otherwise the call does nothing.
     */
    fun inviteFriends(unused: View?) {
        val appLinkUrl = getString(
                R.string.voici_app_invite_url,
                RestService.with(applicationContext).user?.id
        )
        if (AppInviteDialog.canShow()) {
            val content = AppInviteContent.Builder()
                    .setApplinkUrl(appLinkUrl)
                    .build()
            AppInviteDialog.show(this, content)
        }
    }

    fun launchFbConnect(unused: View?) {
        launchFBConnect()
    }

    /**
     * The shop event is tracked before the helper is checked, so it is recorded even when no
     * purchase can start.
     */
    fun launchPurchase(itemId: String) {
        TrackingManager.trackEvent(StarsTrackingContext(applicationContext, "Shop", "shop", "/shop"),
                "shop", "buy-stars", "", "")
        helper?.launchPurchase(itemId)
    }

    /**
     * The help event is always tracked; the request is made only when helpHelper exists, and it is
     * set in onCreate.
     */
    fun requestHelp(unused: View?) {
        TrackingManager.trackEvent(StarsTrackingContext(applicationContext, "Home", "home", "/home"),
                "home", "help", "", "")
        helpHelper?.requestHelps()
    }

    /**
     * Delegates the consume step for one help id to HelpHelper.
     */
    fun launchConsumeHelp(helperId: Long) {
        helpHelper?.launchConsumeHelp(helperId)
    }

    /**
     * The shared text is formatted from the app name and the share URL resources, and the share
     * event is tracked first.
     */
    fun shareApp() {
        TrackingManager.trackEvent(StarsTrackingContext(applicationContext, "Home", "home", "/home"),
                "home", "share", "default", "")
        ShareUtils.shareText(this,
                getString(R.string.share_app_detail, getString(R.string.app_name),
                        getString(R.string.voici_app_share_url)
                ))
    }

}
