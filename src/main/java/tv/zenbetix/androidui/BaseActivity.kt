/*
 * Base activity that sets the getLayoutId layout in onCreate, then calls afterSetContentView once
 * the views exist.
 */
package tv.zenbetix.androidui

import android.os.Bundle
import android.support.v7.app.AppCompatActivity

abstract class BaseActivity : AppCompatActivity() {

    abstract fun getLayoutId(): Int

    open fun afterSetContentView() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        afterSetContentView()
    }
}
