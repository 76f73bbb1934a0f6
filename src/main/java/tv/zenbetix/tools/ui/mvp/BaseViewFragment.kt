/*
 * Fragment base that starts its presenter on every resume, so setViewPresenter must be called
 * before the first resume because the field is lateinit.
 */
package tv.zenbetix.tools.ui.mvp

import tv.zenbetix.androidui.BaseFragment

abstract class BaseViewFragment<T : BasePresenter> : BaseFragment() {

    lateinit var presenter: T

    override fun onResume() {
        super.onResume()
        presenter.start()
    }

    fun setViewPresenter(presenter: T) {
        this.presenter = presenter
    }

    fun isDisplayed(): Boolean {
        return isResumed
    }
}
