/*
 * Base activity that wraps its context through LocaleHelper. In onCreate it sets the subclass
 * layout, then calls three optional hooks in a fixed order.
 */
package app.base

import android.content.Context
import android.os.Bundle
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity
import locale.LocaleHelper

abstract class ContentActivity : AppCompatActivity() {

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LocaleHelper.wrap(newBase))
    }

    @LayoutRes
    abstract fun getLayoutId(): Int

    /**
     * The hooks run after setContentView, so the views already exist: first onPrepare, then
     * onRestoreState and onAfterLayout, both receiving the same possibly null Bundle.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        onPrepare()
        onRestoreState(savedInstanceState)
        onAfterLayout(savedInstanceState)
    }

    open fun onPrepare() {}

    open fun onRestoreState(savedInstanceState: Bundle?) {}

    open fun onAfterLayout(savedInstanceState: Bundle?) {}
}
