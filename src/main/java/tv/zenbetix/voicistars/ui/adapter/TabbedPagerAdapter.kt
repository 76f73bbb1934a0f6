package tv.zenbetix.voicistars.ui.adapter

import android.content.Context
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

/**
 * TabbedPagerAdapter is a fragment pager adapter whose tabs come from a string array resource.
 *
 * @param context - current context.
 * @param tabArrayId - resource id of the string array holding the tab titles.
 * @param fm - fragment manager.
 */
abstract class TabbedPagerAdapter(private val context: Context, private val tabArrayId: Int, private val fm: FragmentManager?) : FragmentPagerAdapter(fm) {

    /**
     * Return item count based on the tab array.
     */
    override fun getCount() = context.resources.getStringArray(tabArrayId).size

    /**
     * Return the tab title at the given position from the tab array.
     */
    override fun getPageTitle(position: Int) = context.resources.getStringArray(tabArrayId)[position]
}
