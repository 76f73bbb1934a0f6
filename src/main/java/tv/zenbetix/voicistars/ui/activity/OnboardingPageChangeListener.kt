/*
 * Relabels the onboarding button and animates the page indicator dots whenever the pager selects a
 * page, and marks onboarding as shown when the last page is reached. curItem carries the previous
 * selection between calls so the old dot shrinks while the new one grows.
 */
package tv.zenbetix.voicistars.ui.activity

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.support.v4.view.ViewPager
import android.widget.LinearLayout

import com.telsanex.android.tools.ui.view.TypeFaceButton

import com.telsanex.voicistars.R
import tv.zenbetix.voicistars.data.model.OnboardingItem

class OnboardingPageChangeListener(private val activity: SplashActivity,
                             private val items: List<OnboardingItem>) : ViewPager.SimpleOnPageChangeListener() {

    /**
     * Previously selected page, starting at 0, used to locate the dot to shrink.
     */
    var curItem: Int = 0

    override fun onPageSelected(position: Int) {
        if (position == items.size - 1) {
            (activity.findViewById(R.id.button_onboarding_next) as TypeFaceButton).setText(activity.getString(com.telsanex.voicistars.R.string.onboarding_register))
            // Runs on every selection of the last page, so it can be called more than once.
            activity.markOnboardingAsShown()
        } else {
            (activity.findViewById(R.id.button_onboarding_next) as TypeFaceButton).setText(activity.getString(com.telsanex.voicistars.R.string.onboarding_next))
        }

        val previousIndicator = (activity.findViewById(R.id.onboarding_viewpager_indicator) as LinearLayout).getChildAt(curItem)
        val nextIndicator = (activity.findViewById(R.id.onboarding_viewpager_indicator) as LinearLayout).getChildAt(position)

        // Shrink the previous page indicator and enlarge the selected one
        val animatorSet = AnimatorSet().apply {
            playTogether(ObjectAnimator.ofFloat(previousIndicator, "scaleX", 1f),
                    ObjectAnimator.ofFloat(previousIndicator, "scaleY", 1f),
                    ObjectAnimator.ofFloat(nextIndicator, "scaleX", activity.indicatorScale),
                    ObjectAnimator.ofFloat(nextIndicator, "scaleY", activity.indicatorScale))
        }

        animatorSet.start()

        // Stored last, because the indicator lookup above needs the old value.
        curItem = position
    }
}
