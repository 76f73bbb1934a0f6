/*
 * Moves the onboarding pager forward one page per click and opens the registration form from the
 * last page.
 */
package tv.zenbetix.voicistars.ui.activity

import android.support.v4.view.ViewPager
import android.view.View

import com.telsanex.voicistars.R
import tv.zenbetix.voicistars.data.model.OnboardingItem

class OnboardingNextClickListener(private val activity: SplashActivity, private val items: List<OnboardingItem>) : View.OnClickListener {

    override fun onClick(v: View?) {
        val page = (activity.findViewById(R.id.onboarding_viewpager) as ViewPager).getCurrentItem()
        // With three items, page 2 opens registration, while pages 0 and 1 scroll smoothly to the
        // next page.
        if (page == items.size - 1) {
            activity.showRegistrationForm(null)
        } else {
            (activity.findViewById(R.id.onboarding_viewpager) as ViewPager).setCurrentItem(page + 1, true)
        }
    }

}
