/*
 * View contract for receiving a presenter of type T through a setter.
 */
package tv.zenbetix.tools.ui.mvp

interface BaseView<T> {
    fun setViewPresenter(presenter: T)
}
