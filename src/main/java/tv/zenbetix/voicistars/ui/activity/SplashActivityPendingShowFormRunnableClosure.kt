/*
 * Shows the onboarding pager until the activity reports onboarding as shown (a null answer counts
 * as not shown), then the connect form.
 */
package tv.zenbetix.voicistars.ui.activity

class SplashActivityPendingShowFormRunnableClosure(private val activity : SplashActivity) : Runnable {

    override fun run() {
        if(activity.hasShownOnboarding() != true) {
            activity.setupOnboardingPager()
        } else {
            activity.setupConnectForm()
        }
    }

}
