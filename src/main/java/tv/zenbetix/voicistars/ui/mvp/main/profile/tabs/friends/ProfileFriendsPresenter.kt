/*
 * Loads a Facebook user's friends page by page from RestService and pushes each page to the view.
 * curOffset counts the friends received so far and is sent as the offset of the next request.
 * start runs the first load only once, and later load calls fetch the following pages. Accounts
 * that are not Facebook accounts trigger no request.
 */
package tv.zenbetix.voicistars.ui.mvp.main.profile.tabs.friends

import tv.zenbetix.voicistars.data.account.StarsAccountHelper
import tv.zenbetix.voicistars.data.model.UserList
import tv.zenbetix.voicistars.data.network.RestService

/**
 * Handle request to get user's friend and their position
 */
class ProfileFriendsPresenter : ProfileFriendsContract.Presenter {

    private val service: RestService
    val view: ProfileFriendsContract.View

    var curOffset: Int = 0

    private var hasStarted: Boolean = false

    constructor(service: RestService, view: ProfileFriendsContract.View) {
        this.service = service
        this.view = view
        // Registers itself with the view so the view can call back into this presenter.
        this.view.setViewPresenter(this)
    }

    override fun start() {
        if (!hasStarted) {
            load()
            hasStarted = true
        }
    }

    override fun load() {
        if (StarsAccountHelper.isFbUser()) {

            view.showLoader()

            service.getUserFriends(curOffset, object : RestService.SimpleCallbackImpl<UserList>() {

                override fun onResponse(userList: UserList?) {
                    super.onResponse(userList)

                    view.hideLoader()

                    // This is computed before curOffset grows below. For a first page of 20, the
                    // offset is 0, so append is false and the list is replaced; the offset then
                    // becomes 20 and later pages append. A null response counts as an append of
                    // nothing.
                    val newAppend = if (userList!=null && curOffset == 0) false else true
                    // A null list or a missing hasMore is treated as more data being available.
                    val newHasMore = userList?.hasMore?: true

                    val resList: MutableList<Any> = ArrayList()

                    if (userList != null) {
                        if (userList.items != null) {
                            resList.addAll(userList.items!!)
                            curOffset += userList.items!!.size
                        }
                    }

                    view.showFriends(resList, newAppend, newHasMore)
                }

                override fun onError(message: String) {
                    super.onError(message)
                    view.hideLoader()
                    view.showError(message)
                }
            })
        }
    }

}
