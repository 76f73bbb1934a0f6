/*
 * Presenter contract; the base activity and fragment call start on every resume.
 */
package tv.zenbetix.tools.ui.mvp

interface BasePresenter {
    fun start()
}
