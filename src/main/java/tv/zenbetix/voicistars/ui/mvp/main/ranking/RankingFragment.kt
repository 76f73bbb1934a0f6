/*
 * Hosts two tabbed ranking pages in a view pager, creating each sub-fragment lazily with its own
 * presenter and keeping it in a cache keyed by position. After the view is created, setupViewPager
 * installs the adapter, whose getItem fills itemsCache. onRefresh later walks that cache to
 * refresh each sub-fragment, so it only reaches pages that have already been built.
 */
package tv.zenbetix.voicistars.ui.mvp.main.ranking

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.util.SparseArray
import android.view.Menu
import android.view.MenuInflater
import android.view.View

import com.telsanex.voicistars.R

import kotlinx.android.synthetic.main.fragment_rankings.*

import tv.zenbetix.tools.ui.mvp.BaseViewFragment
import tv.zenbetix.voicistars.data.network.RestService
import tv.zenbetix.voicistars.ui.adapter.TabbedPagerAdapter

/**
 * Fragment for all top stars
 */
class RankingFragment : BaseViewFragment<RankingContract.Presenter>(), RankingContract.View {

    private val TAG: String = "TAG-${RankingFragment::class.java.simpleName}"

    /**
     * Holds sub-fragments by tab position; the initial capacity of 2 matches the two positions
     * getItem builds.
     */
    internal val itemsCache = SparseArray<Fragment?>(2)

    override fun getLayoutId(): Int = R.layout.fragment_rankings

    companion object {
        fun create(): RankingFragment {
            return RankingFragment()
        }
    }


    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHasOptionsMenu(true)
        setupViewPager()
    }

    /**
     * Sets up the [ViewPager] for the tabs
     */
    fun setupViewPager() {
        // With only two tabs, a limit of two means both pages stay retained once created when
        // switching tabs.
        viewpager.offscreenPageLimit = 2
        viewpager.adapter = object : TabbedPagerAdapter(context, R.array.ranking_tabs, childFragmentManager) {

            override fun getItem(position: Int): Fragment? {
                // Returning the cached instance keeps one fragment and one presenter per position;
                // positions other than 0 or 1 leave item null, and a null is cached.
                var item = itemsCache.get(position)

                if (item == null) {
                    when (position) {
                        // The flag passed to create is the only difference between the two tabs.
                        0 -> {
                            item = RankingSubFragment.create(false)
                            RankingSubPresenter(RestService.with(this@RankingFragment.context.applicationContext), item)
                        }
                        1 -> {
                            item = RankingSubFragment.create(true)
                            RankingSubPresenter(RestService.with(this@RankingFragment.context.applicationContext), item)
                        }
                    }
                    itemsCache.put(position, item)
                }
                return item
            }
        }

        // Links the tab layout to the pager so the tabs follow the adapter's pages and titles.
        tabs.setupWithViewPager(viewpager)
    }


    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        menu?.clear()
        inflater?.inflate(R.menu.menu_base, menu)
    }

    /**
     * Refreshes the displayed content for all ranking sub-fragments
     */
    fun onRefresh() {

        for (i in 0..itemsCache.size()) {
            val item = itemsCache.get(i)
            if (item != null && item is RankingSubFragment) {
                item.onRefresh()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    override fun showLoader() {
        throw UnsupportedOperationException()
    }
    override fun hideLoader() {
        throw UnsupportedOperationException()
    }

}
