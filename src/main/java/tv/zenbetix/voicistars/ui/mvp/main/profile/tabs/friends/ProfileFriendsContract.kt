package tv.zenbetix.voicistars.ui.mvp.main.profile.tabs.friends

import tv.zenbetix.tools.ui.mvp.BasePresenter
import tv.zenbetix.tools.ui.mvp.LoaderBaseView

/**
 * This specifies the contract between the view and the presenter.
 */
interface ProfileFriendsContract {

    interface View : LoaderBaseView<Presenter> {

        fun showFriends(resList: List<Any>, append: Boolean, hasNext: Boolean)
        fun showError(message: String)

        fun isYearly(): Boolean
    }

    interface Presenter : BasePresenter {

        fun load()

    }

}
