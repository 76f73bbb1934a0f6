/*
 * Shows a list of badges in a three-column grid and reports the page to TrackingManager each time
 * it resumes. Results arrive through showBadges. While isDisplayed() is false they are merged into
 * the local items list, which BadgeRecyclerAdapter receives when the view is created. Otherwise
 * they go straight to the adapter, either appended or replacing its data. Errors appear as a
 * Snackbar only while the fragment is displayed.
 */
package tv.zenbetix.voicistars.ui.mvp.main.profile.tabs.badges

import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v7.widget.GridLayoutManager
import android.view.View

import com.telsanex.android.tools.analytics2.TrackingManager
import com.telsanex.voicistars.R

import kotlinx.android.synthetic.main.fragment_profile_badges.*

import tv.zenbetix.tools.ui.mvp.BaseViewFragment
import tv.zenbetix.tools.ui.recycler.dividers.OffsetItemDecoration
import tv.zenbetix.voicistars.ui.StarsTrackingContext
import tv.zenbetix.voicistars.ui.adapter.BadgeRecyclerAdapter

/**
 * Badges list
 */
class ProfileBadgesFragment : BaseViewFragment<ProfileBadgesContract.Presenter>(), ProfileBadgesContract.View {

    private val TAG = "TAG-" + ProfileBadgesFragment::class.java.simpleName
    private lateinit var adapter: BadgeRecyclerAdapter
    /**
     * Buffer handed to the adapter constructor in onViewCreated and filled by showBadges while the
     * fragment is not displayed; 10 only sizes the initial backing array.
     */
    private val items: ArrayList<Any> = ArrayList<Any>(10)

    override fun getLayoutId(): Int = R.layout.fragment_profile_badges

    override fun onResume() {
        super.onResume()

        // The !! requires the view to exist on resume; the application context is passed rather
        // than the view's own.
        val trackingContext = StarsTrackingContext(view?.context?.applicationContext!!,
                "Profile Badges", "profile/badges", "/profile/badges")
        TrackingManager.trackPage(trackingContext)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        recycler_view.setHasFixedSize(true)
        recycler_view.addItemDecoration(OffsetItemDecoration())
        val gridLayoutManager = GridLayoutManager(context, NB_COLUMNS)
        // The footer spans the whole row
        gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // adapter is lateinit and assigned a few lines below, and the lookup reads it only
                // when the layout manager asks for a span. With NB_COLUMNS at 3, a footer takes 3
                // spans and each badge takes 1.
                return if (adapter.isFooter(position)) NB_COLUMNS else 1
            }
        }
        recycler_view.setLayoutManager(gridLayoutManager)
        adapter = BadgeRecyclerAdapter(items)
        recycler_view.setEmptyView(view.findViewById(R.id.empty_error))
        recycler_view.setAdapter(adapter)
    }

    override fun showBadges(resList: List<Any>, append: Boolean, hasMore: Boolean) {
        if (!isDisplayed()) {
            if (append) {
                items.addAll(resList)
            } else {
                // Without append the buffer is cleared first, so it holds exactly resList
                // afterwards.
                items.clear()
                items.addAll(resList)
            }

        } else {
            if (append) {
                adapter.appendDataSet(resList, hasMore)
            } else {
                adapter.updateDataSet(resList, hasMore)
            }
        }
    }

    override fun showLoader() {

    }

    override fun hideLoader() {

    }

    override fun showError(message: String) {
        if (isDisplayed()) {
            // Anchored to history_container from the inflated layout; when not displayed the
            // message is dropped.
            Snackbar.make(history_container, message, Snackbar.LENGTH_LONG).show()
        }
    }


    override fun onDestroyView() {
        super.onDestroyView()

    }

    companion object {

        /**
         * Number of grid columns, also used as the footer's span width.
         */
        const val NB_COLUMNS = 3

        fun create(): ProfileBadgesFragment {
            return ProfileBadgesFragment()
        }
    }
}
