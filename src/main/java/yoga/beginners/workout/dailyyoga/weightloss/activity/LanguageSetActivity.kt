/*
 * Language picker screen: a RecyclerView of supported locales whose checked row is tracked in
 * selectedPosition, which it shares with LanguageAdapter. Confirming applies the chosen language
 * after a short delay and restarts the app from SplashActivity in a cleared task. The selection
 * survives recreation through onSaveInstanceState and onRestoreInstanceState.
 */
package yoga.beginners.workout.dailyyoga.weightloss.activity

import analytics.EventLogger
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.base2.BaseActivity
import app.common.StringDecoder
import app.settings.AppPrefs
import speech.AdManager
import speech.MeasureSettings
import locale.LocaleHelper
import app.state.AppState
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.data.MedalManager

class LanguageSetActivity : BaseActivity() {

    private val saveKey = StringDecoder.decode("", "")
    private val languages by lazy {
        LocaleHelper.getSupportedLanguages()
    }
    private val handler = Handler(Looper.getMainLooper())

    @JvmField
    var selectedPosition = -1

    private val mAdapter by lazy {
        LanguageAdapter(this, languages)
    }

    override fun initData() = Unit

    override fun getLayoutId(): Int = R.layout.activity_language_set

    override fun getPageName(): String = StringDecoder.decode("", "")

    override fun initViews() {
        // Set before the adapter is attached, so the first bind already checks the current
        // language's row.
        selectedPosition = LocaleHelper.getSelectedIndex()
        findViewById<AppCompatTextView>(R.id.bt_ok).setOnClickListener { view ->
            onConfirmClick(view)
        }
        findViewById<RecyclerView>(R.id.mRecyclerView).apply {
            layoutManager = LinearLayoutManager(this@LanguageSetActivity)
            addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(
                    outInfo: Rect, view: View, parent: RecyclerView, state: RecyclerView.State
                ) {
                    try {
                        // Adds a fixed gap under every row. A failed dimension lookup is only
                        // printed and leaves the offset unchanged.
                        outInfo.bottom =
                            this@LanguageSetActivity.resources.getDimensionPixelSize(R.dimen.dp_10)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            })
            adapter = mAdapter
        }
        EventLogger.logEvent(this, StringDecoder.decode("", ""), "")
    }

    override fun initListeners() {
        supportActionBar!!.setTitle(getString(R.string.language_txt))
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        findViewById<View>(R.id.toolbar_layout).setOutlineProvider(null)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.color_guide_bg))
    }

    private fun onConfirmClick(view: View) {
        AppPrefs.setBoolean(this, StringDecoder.decode("", ""), true)
        // The work runs 100 ms later on the main looper rather than inside the click handler.
        handler.postDelayed({ applyLanguageAndRestart() }, 100)
    }

    private fun applyLanguageAndRestart() {
        AdManager.getInstance().release(this)
        MeasureSettings.load(this)
        if (selectedPosition != -1) {
            // The language is changed before getCurrentLanguage is read below, so the
            // configuration update uses the new locale.
            LocaleHelper.setLanguage(this, selectedPosition)
        }
        AppState.reset()
        postFinishEvent()
        val locale = LocaleHelper.getCurrentLanguage(this).locale
        val config = application.resources.configuration
        config.setLocale(locale)
        // Sets the new locale on the application's configuration object and passes that
        // configuration to the application's onConfigurationChanged.
        application.onConfigurationChanged(config)
        MedalManager.reloadMedalList()
        val intent = Intent(this, SplashActivity::class.java)
        // NEW_TASK combined with CLEAR_TASK removes the existing activities from the task, so the
        // app starts fresh from the splash screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(intent)
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) finish()
        return super.onOptionsItemSelected(item)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        val oldChangeIndex = selectedPosition
        // Falls back to the current language's index when the key is absent. The previous and
        // restored rows are then rebound so the checkmark moves.
        selectedPosition = savedInstanceState.getInt(saveKey, LocaleHelper.getSelectedIndex())
        if (oldChangeIndex > 0 && oldChangeIndex < languages.size) {
            mAdapter.notifyItemChanged(oldChangeIndex)
        }
        if (selectedPosition > 0 && selectedPosition < languages.size) {
            mAdapter.notifyItemChanged(selectedPosition)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(saveKey, selectedPosition)
    }
}
