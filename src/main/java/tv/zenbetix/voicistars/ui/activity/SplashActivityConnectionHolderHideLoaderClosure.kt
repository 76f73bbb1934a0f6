package tv.zenbetix.voicistars.ui.activity

import android.view.View

import com.telsanex.voicistars.R

/**
 * Runnable to properly hide the loader
 */
internal class SplashActivityConnectionHolderHideLoaderClosure(private val holder: SplashActivity.ConnectionHolder) : Runnable {
    override fun run() {
        // Hide the progress bar with loader
        holder.activity.findViewById<View>(R.id.actions_progress)
                .visibility = View.INVISIBLE
        // Show the actions container again
        holder.activity.findViewById<View>(R.id
                .actions_container)
                .visibility = View.VISIBLE
    }

}
