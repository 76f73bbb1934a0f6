/*
 * Finds a drawable's id by name in this package; 0 means no match.
 */
package tv.zenbetix.tools.ui.utils

import android.content.Context

object ResourcesUtils {

    fun getResourceId(context: Context, name: String): Int {
        return context.resources.getIdentifier(name, "drawable", context.packageName)
    }
}
