/*
 * View contract for views that can also show and hide a loading indicator.
 */
package tv.zenbetix.tools.ui.mvp

interface LoaderBaseView<T> : BaseView<T> {
    fun showLoader()

    fun hideLoader()
}
