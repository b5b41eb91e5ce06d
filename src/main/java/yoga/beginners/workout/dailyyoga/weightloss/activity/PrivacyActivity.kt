/*
 * Shows a privacy settings screen with two rows: one opens the privacy policy through
 * PolicyLauncher and the other opens GdprManager's privacy dialog. BaseActivity drives setup
 * through getLayoutId, initData and initListeners. The back key and the toolbar home button both
 * end the screen through close, and Launcher.start opens it with a slide from the right.
 */
package yoga.beginners.workout.dailyyoga.weightloss.activity

import starttracking.StartTracker as ActivityTracker
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import app.base2.BaseActivity
import app.common.StringDecoder
import explore.NoDoubleClickListener
import gdpr.consent.GdprManager
import app.ui.helpers.LayoutDirectionUtils
import starttracking.StartTracker as ResumeTracker
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.utils.PolicyLauncher

class PrivacyActivity : BaseActivity() {

    private lateinit var titleView: TextView

    override fun getLayoutId(): Int {
        return R.layout.activity_privacy
    }

    override fun getPageName(): String {
        return StringDecoder.decode("", "")
    }

    override fun initData() {
        ResumeTracker.track(this)
        ActivityTracker.track(this)
        titleView = findViewById(R.id.privacy_title_tv)
        // In right-to-left layouts the title is aligned to the end edge, so it sits on the reading
        // side.
        if (LayoutDirectionUtils.isRtl(this)) {
            titleView.gravity = Gravity.END
        }

        // Both rows handle taps through NoDoubleClickListener.onNoDoubleClick rather than a plain
        // onClick.
        findViewById<View>(R.id.privacy_layout).setOnClickListener(object :
            NoDoubleClickListener() {
            override fun onNoDoubleClick(view: View) {
                openPrivacyPolicy()
            }
        })
        findViewById<View>(R.id.personal_ads_layout).setOnClickListener(object :
            NoDoubleClickListener() {
            override fun onNoDoubleClick(view: View) {
                GdprManager.showPrivacyDialog(this@PrivacyActivity, false)
            }
        })
    }

    override fun initViews() {}

    override fun initListeners() {
        // supportActionBar is force-unwrapped, so the layout must supply an action bar before
        // initListeners runs, or this line throws.
        supportActionBar!!.title = getString(R.string.gdpr_setting_privacy_gpt)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        findViewById<View>(R.id.toolbar_layout_privacy).outlineProvider = null
    }

    fun close() {
        finish()
    }

    private fun openPrivacyPolicy() {
        val url = getString(R.string.privacy_policy)
        val referrer = StringDecoder.decode("", "")
        PolicyLauncher.openPolicy(this, url, -1, referrer)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A non-null bundle means the activity is being recreated rather than freshly launched.
        // Only in that case is consent checked again with a dialog.
        if (savedInstanceState != null) {
            GdprManager.checkConsentWithDialog(this)
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Back is consumed here, so it always goes through close instead of the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            close()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Home closes the screen, but the return value still comes from super.
        if (item.itemId == android.R.id.home) {
            close()
        }
        return super.onOptionsItemSelected(item)
    }

    companion object Launcher {
        fun start(activity: Activity) {
            val intent = Intent(activity, PrivacyActivity::class.java)
            activity.startActivity(intent)
            // The custom transition is set right after startActivity so that it applies to this
            // launch.
            activity.overridePendingTransition(R.anim.td_slide_in_right, R.anim.td_slide_out_left)
        }
    }
}
