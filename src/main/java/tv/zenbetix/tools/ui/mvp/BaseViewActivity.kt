/*
 * Activity base that lets subclasses build a presenter during onCreate and calls its start on
 * every resume.
 */
package tv.zenbetix.tools.ui.mvp

import android.os.Bundle
import tv.zenbetix.androidui.BaseActivity

abstract class BaseViewActivity<T : BasePresenter> : BaseActivity() {
    lateinit var presenter: T

    /**
     * Must assign presenter, for example with setViewPresenter, or onResume throws on the
     * uninitialised lateinit field.
     */
    abstract fun setupPresenter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupPresenter()
    }

    override fun onResume() {
        super.onResume()
        presenter.start()
    }

    fun setViewPresenter(presenter: T) {
        this.presenter = presenter
    }
}
