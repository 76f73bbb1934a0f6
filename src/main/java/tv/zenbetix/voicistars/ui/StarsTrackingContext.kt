/*
 * Adapts a title, name and path to the TrackedPage interface, reporting itself ready with no
 * custom dimensions and no referrer.
 */
package tv.zenbetix.voicistars.ui

import android.content.Context
import android.util.SparseArray
import com.telsanex.android.tools.base.TrackedPage

/**
 * A tracked page given by its title, name and path.
 */
class StarsTrackingContext(private val context: Context, private val title: String, private val name: String, private val path: String) : TrackedPage {

    override fun getPageName(): String = name

    override fun getCustomDimensions(): SparseArray<String> = SparseArray()

    override fun isReady(): Boolean = true

    override fun getPageTitle(): String = title

    override fun getPath(): String = path

    /**
     * The category is the name up to the first slash: "main/game" gives "main", and a name with no
     * slash is returned whole.
     */
    override fun getCategory(): String = name.split("/")[0]

    override fun initTrackedContext() {}

    override fun getNavReferrer(): String? = null

    override fun getApplicationContext(): Context = context.applicationContext
}
