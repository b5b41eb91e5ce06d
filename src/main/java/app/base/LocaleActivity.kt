/*
 * Base activity that wraps its context with the language stored in MeasureSettings. It then sets
 * the subclass layout and calls onPrepare and onAfterLayout, in that order.
 */
package app.base

import android.content.Context
import android.os.Bundle
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity
import speech.LocaleUtils
import speech.MeasureSettings

abstract class LocaleActivity : AppCompatActivity() {

    override fun attachBaseContext(newBase: Context) {
        // Settings are read through newBase because the activity's own base context is attached
        // only by this super call.
        super.attachBaseContext(LocaleUtils.wrapContext(newBase, MeasureSettings.load(newBase).language))
    }

    @LayoutRes
    abstract fun getLayoutId(): Int

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        onPrepare()
        onAfterLayout()
    }

    open fun onPrepare() {}

    open fun onAfterLayout() {}
}
