/*
 * Runs the first guide page. It resets a shared state store, sets the title and background, and
 * picks a height unit and language type from the device country. It also starts ad and app setup,
 * and next leads to GenederSelectActivity. The companion holds one store that this activity and
 * every caller of the four accessors share, so anything it holds is cleared each time this page's
 * views are set up. When the skip flag is on, a separate skip text opens LWIndexActivity, because
 * the base skip view id is null here.
 */
package yoga.beginners.workout.dailyyoga.weightloss.activity.guide

import android.content.Intent
import android.content.res.Resources
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import app.settings.AppPrefs as AppLanguageSetter
import yoga.beginners.workout.dailyyoga.weightloss.utils.NetworkUtils as ConnectivityChecker
import yoga.beginners.workout.dailyyoga.weightloss.utils.EventLogger2 as PageViewTracker
import p3.AdsHelper
import pk.GuideStateStore
import locale.LocaleHelper as LayoutDirectionChecker
import app.common.StringDecoder
import base.BaseActivity as BaseGuideActivity
import yoga.beginners.workout.dailyyoga.weightloss.LWIndexActivity
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.utils.AppInitializer
import attribution.FeatureFlags

class WelcomeGuideActivity : BaseGuideActivity() {

    companion object {
        /**
         * One store per process, kept in the companion. getStore, store, guideStore and guideData
         * all return this same object.
         */
        private val stateStore = GuideStateStore()

        fun getStore(): GuideStateStore = stateStore
        @get:JvmName("store") val store: GuideStateStore get() = stateStore
        fun guideStore(): GuideStateStore = stateStore
        fun guideData(): GuideStateStore = stateStore
    }
    private var titleText: TextView? = null
    private var backgroundImage: ImageView? = null
    private var skipText: TextView? = null

    override fun getLayoutId(): Int = R.layout.activity_welcome_guide
    override fun getBottomButtonId(): Int? = R.id.included
    override fun getTitleResId(): Int? = R.string.spc_yysd
    override fun getPageKey(): String = StringDecoder.decode("", "")
    override fun getSkipViewId(): Int? = null

    override fun initData() {}

    override fun onPageEntered() {}

    override fun onDoubleOnclick(view: View) {}

    override fun initViews(savedInstanceState: Bundle?) {
        titleText = findViewById<TextView>(R.id.welcome_title)
        backgroundImage = findViewById<ImageView>(R.id.guide_welcome_bg)
        skipText = findViewById(R.id.skip_guide)
        // The reset runs before applyLocaleSettings writes the language type, so that value is not
        // cleared by this setup.
        stateStore.reset()

        titleText?.text = resources.getString(R.string.lw_wto) + "  "

        applyLocaleSettings()

        backgroundImage?.let {
            Glide.with(this).load(R.drawable.bg_guide_welcome)
                .into(it)
        }

        PageViewTracker.logPageView(StringDecoder.decode("", ""))
        // With the flag off, the skip text is hidden. Since there is no skip view id and
        // onSkipClicked does nothing, the page then offers no way to skip.
        if (FeatureFlags.isSkipGuideEnabled()) {
            skipText?.visibility = View.VISIBLE
            skipText?.setOnClickListener { openIndexActivity(this, it) }
        } else {
            skipText?.visibility = View.GONE
        }

        // Ad and app setup start from this first page, after the views are ready.
        AdsHelper.initialize(this)
        AppInitializer.start()
    }

    override fun onNextClicked() {
        startNextPage(GenederSelectActivity::class.java, null)
    }

    override fun onSkipClicked() {}

    override fun restoreState(bundle: Bundle?) {}

    override fun saveState(bundle: Bundle) {}

    /**
     * Opens LWIndexActivity with two boolean extras set to true. This activity is not finished, so
     * it stays on the back stack.
     */
    private fun openIndexActivity(activity: WelcomeGuideActivity, view: View?) {
        val intent = Intent(activity, LWIndexActivity::class.java)
        intent.putExtra(StringDecoder.decode("", ""), true)
        intent.putExtra(StringDecoder.decode("", ""), true)
        activity.startActivity(intent)
    }

    override fun hasToolbar(): Boolean = false
    override fun hasBackButton(): Boolean = false

    private fun applyLocaleSettings()
    {
        // Uses the system configuration's locale and falls back to
        // LayoutDirectionChecker.getLocale() only when that chain gives null.
        val currentLocale = Resources.getSystem()?.configuration?.locale ?:
        LayoutDirectionChecker.getLocale()
        // With no connection, only an error naming the locale is logged, and the rest of the
        // method runs as usual.
        if (!ConnectivityChecker.isConnected(this)) {
            Log.e(
                StringDecoder.decode("", ""),
                StringDecoder.decode("", "") + currentLocale)
        }

        // Country codes are lowercased before the set lookup. For example, a locale country "US"
        // is checked as "us".
        val country = currentLocale.country.lowercase(currentLocale)
        val rtlCountries = setOf(
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
        )

        // A country in the set selects 3 for both the height unit and the store's language type.
        // Any other country selects 0 for both.
        if (country in rtlCountries) {
            AppLanguageSetter.setHeightUnit(this, 3)
            stateStore.setLanguageType(3)
        } else {
            AppLanguageSetter.setHeightUnit(this, 0)
            stateStore.setLanguageType(0)
        }
    }
}
