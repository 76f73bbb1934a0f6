/*
 * Fetches the current user through RestService and drives the profile view's loader, profile and
 * error display; start reuses the user cached by loadProfile's callback.
 */
package tv.zenbetix.voicistars.ui.mvp.main.profile

import tv.zenbetix.voicistars.data.model.User
import tv.zenbetix.voicistars.data.network.RestService

class ProfilePresenter(private val service: RestService, val view: ProfileContract.View) : ProfileContract.Presenter {
    private val TAG = ProfilePresenter::class.java.simpleName
    private var hasStarted = false
    private var user: User? = null

    init {
        view.setViewPresenter(this)
    }

    override fun start() {
        // Reloads on first start or while nothing is cached, such as after an error or null
        // response; otherwise redraws the cached user without a request.
        if (!hasStarted || user == null) {
            loadProfile(false)
            hasStarted = true
        } else {
            user?.let { view.showProfile(it) }
            view.hideLoader()
        }
    }

    override fun loadProfile(force: Boolean) {
        view.showLoader()
        service.getUser(object : RestService.SimpleCallbackImpl<User>() {
            override fun onResponse(result: User?) {
                super.onResponse(result)
                view.hideLoader()
                // A null result only hides the loader, leaving the cached user and view unchanged.
                result?.let {
                    user = it
                    view.showProfile(it)
                }
            }

            override fun onError(message: String) {
                super.onError(message)
                view.hideLoader()
                view.showError(message)
            }
        })
    }
}
