/*
 * Shows a vertical list of friends with their rankings and reports the page to TrackingManager on
 * resume. The presenter feeds it through showFriends. Before the view is displayed, results are
 * buffered in items, which RankingRecyclerAdapter is built with. Afterwards they go directly to
 * the adapter as an append or a replacement. The empty-state view depends on whether
 * StarsAccountHelper reports a Facebook user, and isYearly reads a flag from the fragment
 * arguments.
 */
package tv.zenbetix.voicistars.ui.mvp.main.profile.tabs.friends

import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import com.telsanex.android.tools.analytics2.TrackingManager
import com.telsanex.voicistars.R

import kotlinx.android.synthetic.main.fragment_profile_friends.*

import tv.zenbetix.tools.ui.mvp.BaseViewFragment
import tv.zenbetix.tools.ui.recycler.dividers.VerticalOffsetItemDecoration
import tv.zenbetix.voicistars.data.account.StarsAccountHelper
import tv.zenbetix.voicistars.ui.StarsTrackingContext
import tv.zenbetix.voicistars.ui.adapter.RankingRecyclerAdapter

/**
 * Friends of user's friendship list
 */
class ProfileFriendsFragment : BaseViewFragment<ProfileFriendsContract.Presenter>(), ProfileFriendsContract.View {

    private val TAG = "TAG-" + ProfileFriendsFragment::class.java.simpleName
    private lateinit var adapter: RankingRecyclerAdapter
    private val items: ArrayList<Any> = ArrayList<Any>(10)

    override fun getLayoutId(): Int = R.layout.fragment_profile_friends

    override fun onResume() {
        super.onResume()

        val trackingContext = StarsTrackingContext(view?.context?.applicationContext!!,
                "Profile Friends", "profile/friends", "/profile/friends")
        TrackingManager.trackPage(trackingContext)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        recycler_view.setHasFixedSize(true)
        // Vertical gaps between rows, sized in pixels from the divider_list_small dimension
        // resource.
        recycler_view.addItemDecoration(VerticalOffsetItemDecoration(resources
                .getDimensionPixelOffset(R.dimen.divider_list_small)))
        recycler_view.setLayoutManager(LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false))
        adapter = RankingRecyclerAdapter(items)
        // Facebook users and other users get different empty-state views. Both are looked up in
        // the activity's view hierarchy rather than the fragment's, so the fragment must be
        // attached to an activity here.
        if (StarsAccountHelper.isFbUser()) {
            recycler_view.setEmptyView(activity!!.findViewById(R.id.empty_fb))
        } else {
            recycler_view.setEmptyView(activity!!.findViewById(R.id.empty_friends))
        }
        recycler_view.setAdapter(adapter)

    }

    override fun showFriends(resList: List<Any>, append: Boolean, hasNext: Boolean) {
        // When the fragment is not displayed, only the rows are kept and hasNext is not stored.
        if (!isDisplayed()) {
            if (append) {
                items.addAll(resList)
            } else {
                items.clear()
                items.addAll(resList)
            }

        } else {
            if (append) {
                adapter.appendDataSet(resList, hasNext)
            } else {
                adapter.updateDataSet(resList, hasNext)
            }

        }
    }

    override fun showLoader() {

    }

    override fun hideLoader() {

    }

    override fun isYearly(): Boolean {
        // Reads the "yearly" argument and falls back to true when the key is absent; the !! throws
        // if no arguments bundle was set.
        return arguments!!.getBoolean("yearly", true)
    }

    override fun showError(message: String) {
        if (isDisplayed()) {
            Snackbar.make(history_container, message, Snackbar.LENGTH_LONG).show()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    companion object {
        fun create(): ProfileFriendsFragment {
            return ProfileFriendsFragment()
        }
    }
}
