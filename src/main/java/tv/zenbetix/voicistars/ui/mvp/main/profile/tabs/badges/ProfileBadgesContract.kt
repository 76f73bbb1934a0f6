package tv.zenbetix.voicistars.ui.mvp.main.profile.tabs.badges

import tv.zenbetix.tools.ui.mvp.BasePresenter
import tv.zenbetix.tools.ui.mvp.LoaderBaseView

/**
 * This specifies the contract between the view and the presenter
 */
interface ProfileBadgesContract {

    interface View : LoaderBaseView<Presenter> {

        /**
         * append false replaces the shown badges and true adds to them; hasMore tells whether more
         * can be loaded.
         */
        fun showBadges(resList: List<Any>, append: Boolean, hasMore: Boolean)
        fun showError(message : String)
    }

    interface Presenter : BasePresenter {

        fun load()
        fun loadBadges(append: Boolean)

    }

}
