package tv.zenbetix.voicistars.ui.activity

import android.view.View

import com.telsanex.voicistars.R

/**
 * Runnable to properly show the loader
 */
internal class SplashActivityConnectionHolderShowLoaderClosure(private val holder: SplashActivity.ConnectionHolder) : Runnable{
    override fun run() {
        // Hide the actions container.
        holder.activity.findViewById<View>(R.id
                .actions_container)
                .visibility = View.INVISIBLE
        // Display loader
        holder.activity.findViewById<View>(R.id.actions_progress)
                .visibility = View.VISIBLE
    }

}
