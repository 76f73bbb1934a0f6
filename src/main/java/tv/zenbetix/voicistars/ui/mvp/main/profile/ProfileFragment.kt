/*
 * Shows a user's profile header and hosts three tabs (badges, history, friends) in a ViewPager.
 * onViewCreated enables the options menu, builds the pager and makes the avatar open the profile
 * editor. The presenter drives the view through showLoader, showProfile, hideLoader and showError,
 * and each of these touches views only while isDisplayed() is true. onRefresh asks the presenter
 * for a forced reload.
 */
package tv.zenbetix.voicistars.ui.mvp.main.profile

import android.content.Intent
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v4.app.Fragment
import android.util.SparseArray
import android.view.Menu
import android.view.MenuInflater
import android.view.View

import com.bumptech.glide.Glide
import com.telsanex.voicistars.R

import jp.wasabeef.glide.transformations.CropCircleTransformation

import kotlinx.android.synthetic.main.fragment_profile.*

import tv.zenbetix.tools.ui.mvp.BaseViewFragment
import tv.zenbetix.voicistars.data.Consts
import tv.zenbetix.voicistars.data.model.User
import tv.zenbetix.voicistars.data.network.RestService
import tv.zenbetix.voicistars.ui.activity.EditProfileActivity
import tv.zenbetix.voicistars.ui.adapter.TabbedPagerAdapter
import tv.zenbetix.voicistars.ui.mvp.main.profile.tabs.badges.ProfileBadgesFragment
import tv.zenbetix.voicistars.ui.mvp.main.profile.tabs.badges.ProfileBadgesPresenter
import tv.zenbetix.voicistars.ui.mvp.main.profile.tabs.friends.ProfileFriendsFragment
import tv.zenbetix.voicistars.ui.mvp.main.profile.tabs.friends.ProfileFriendsPresenter
import tv.zenbetix.voicistars.ui.mvp.main.profile.tabs.history.ProfileHistoryFragment
import tv.zenbetix.voicistars.ui.mvp.main.profile.tabs.history.ProfileHistoryPresenter

class ProfileFragment : BaseViewFragment<ProfileContract.Presenter>(), ProfileContract.View {

    /**
     * Tab fragments keyed by pager position, so repeated getItem calls hand back the same fragment
     * instead of building a new fragment and presenter each time.
     */
    val itemsCache = SparseArray<Fragment>(3)

    companion object {
        fun create(): ProfileFragment {
            return ProfileFragment()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without this the fragment's onCreateOptionsMenu is not called.
        setHasOptionsMenu(true)
        setupViewPager()
        avatar_container.setOnClickListener {
            startActivityForResult(Intent(context, EditProfileActivity::class.java), Consts.IAB_PURCHASE_REQUEST_CODE)
        }
    }


    fun setupViewPager() {
        viewpager.apply {
            // With three tabs, a limit of 3 keeps every tab page alive once created, whichever
            // page is showing.
            offscreenPageLimit = 3
            adapter = object : TabbedPagerAdapter(context, R.array.profile_tabs, childFragmentManager) {
                override fun getItem(position: Int): Fragment? {
                    // A cache miss builds the tab for its position: 0 is badges, 1 is history, 2
                    // is friends; any other position yields null.
                    val fragment: Fragment? = itemsCache[position] ?: when (position) {
                        0 -> ProfileBadgesFragment.create()
                            .apply {
                                // The presenter gets the new fragment and a RestService built from
                                // the application context; this class keeps no reference to the
                                // presenter.
                                ProfileBadgesPresenter(RestService.with(this@ProfileFragment.context.applicationContext), this)
                            }
                        1 -> ProfileHistoryFragment.create()
                            .apply {
                                ProfileHistoryPresenter(RestService.with(this@ProfileFragment.context.applicationContext), this)
                            }
                        2 -> ProfileFriendsFragment.create()
                            .apply {
                                ProfileFriendsPresenter(RestService.with(this@ProfileFragment.context.applicationContext), this)
                            }
                        else -> null
                    }
                    // Only non-null fragments are cached, and the same fragment is returned.
                    return fragment?.also {
                        itemsCache.put(position, it)
                    }
                }
            }
        }
        // Runs after the adapter is set, so the tabs are built from that adapter's pages.
        tabs.setupWithViewPager(viewpager)
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        // Clears existing items first, so the menu holds only the menu_profile entries.
        menu?.clear()
        inflater?.inflate(R.menu.menu_profile, menu)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_profile
    }

    override fun showProfile(user: User) {
        if (this@ProfileFragment.isDisplayed()) {
            profile_username.text = user.username
            profile_stars.text = user.nbStars.toString()
            profile_badges.text = user.nbBadges.toString()
            // A URL such as ".../{size}/a.jpg" becomes ".../320x320/a.jpg". A null image stays
            // null. The drawn avatar is cropped to a circle.
            Glide.with(this@ProfileFragment)
                .load(user.image?.replace("{size}", "320x320"))
                .bitmapTransform(CropCircleTransformation(context))
                .placeholder(R.drawable.ic_add_avatar_empty)
                .error(R.drawable.ic_add_avatar_empty)
                .into(profile_avatar)
        }
    }

    fun onRefresh() {
        // Passes true so the presenter reloads the profile on demand.
        presenter.loadProfile(true)
    }

    override fun showLoader() {
        if (this@ProfileFragment.isDisplayed()) profile_progress.visibility = android.view.View.VISIBLE
    }

    override fun hideLoader() {
        // INVISIBLE hides the spinner but keeps its space in the layout.
        if (this@ProfileFragment.isDisplayed()) profile_progress.visibility = android.view.View.INVISIBLE
    }

    override fun showError(message: String) {
        if (isDisplayed()) {
            // A long Snackbar shown on profile_container; the message is dropped when
            // isDisplayed() is false.
            Snackbar.make(profile_container, message, Snackbar.LENGTH_LONG).show()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
