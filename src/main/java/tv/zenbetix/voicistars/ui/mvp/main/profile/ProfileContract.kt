/*
 * Declares the profile screen's MVP pair: the presenter loads a profile, forced or not, and
 * reports back through the view's showProfile and showError, plus the inherited loader calls.
 */
package tv.zenbetix.voicistars.ui.mvp.main.profile

import tv.zenbetix.tools.ui.mvp.BasePresenter
import tv.zenbetix.tools.ui.mvp.LoaderBaseView
import tv.zenbetix.voicistars.data.model.User

interface ProfileContract {

    /**
     * The view interface
     */
    interface View : LoaderBaseView<ProfileContract.Presenter> {
        fun showProfile(user: User)
        fun showError(message: String)
    }

    /**
     * The presenter interface
     */
    interface Presenter : BasePresenter {
        fun loadProfile(force: Boolean)
    }
}
