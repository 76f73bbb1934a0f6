/*
 * Pages the user's badges from the REST service into the view by offset. The constructor registers
 * itself as the view's presenter, start fetches the first page once, and load fetches the next.
 * Each response hides the loader, advances the shared offset and hands the items to the view with
 * append and more flags.
 */
package tv.zenbetix.voicistars.ui.mvp.main.profile.tabs.badges

import tv.zenbetix.voicistars.data.model.BadgeList
import tv.zenbetix.voicistars.data.network.RestService

/**
 * Handle user's badges
 */
class ProfileBadgesPresenter : ProfileBadgesContract.Presenter {

    private val service: RestService
    val view: ProfileBadgesContract.View

    /**
     * Next offset to request; it grows by each page's item count and nothing here resets it.
     */
    var curOffset: Int = 0

    private var hasStarted: Boolean = false

    constructor(service: RestService, view: ProfileBadgesContract.View) {
        this.service = service
        this.view = view
        this.view.setViewPresenter(this)
    }

    override fun start() {
        if (!hasStarted) {
            loadBadges(false)
            hasStarted = true
        }
    }

    override fun load() {
        loadBadges(true)
    }

    override fun loadBadges(append: Boolean) {
        view.showLoader()

        service.getUserBadges(curOffset, object : RestService.SimpleCallbackImpl<BadgeList>() {

            override fun onResponse(badgeList: BadgeList?) {
                super.onResponse(badgeList)

                view.hideLoader()

                // Read before the offset advances, so a non-null page at offset 0 replaces the
                // list: 10 items give append false and offset 10, and later pages append.
                val newAppend = if (badgeList != null && curOffset == 0) false else true
                // A null response counts as having more.
                val newHasMore = badgeList?.hasMore ?: true

                val resList: MutableList<Any> = ArrayList()

                if (badgeList != null) {

                    if (badgeList.items != null) {
                        resList.addAll(badgeList.items!!)
                        curOffset += badgeList.items!!.size
                    }
                }

                view.showBadges(resList, newAppend, newHasMore)
            }

            override fun onError(message: String) {
                super.onError(message)
                view.hideLoader()
                view.showError(message)
            }
        })

    }


}
