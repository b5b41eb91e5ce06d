/*
 * Shows a welcome page whose bottom button opens a confirm dialog through AnimationHelper and, on
 * confirmation, launches GuidePartActivity. initView finds the views, draws the number text with a
 * 1dp fill-and-stroke paint, fits the background image and starts the SessionManager held in the
 * companion object. NewWelcomeActivity starts that same SessionManager instance through
 * getSharedInstance. Page tracking, ad setup and AppInitializer run once in initView, while
 * DialogHelper.show runs on every resume.
 */
package yoga.beginners.workout.dailyyoga.weightloss.activity.newguide

import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import display.DisplayUtils
import display.ScreenUtils
import analytics.EventLogger as PageViewTracker
import ads.AdInitializer as AdsHelper
import session.SessionManager
import analytics.EventLogger as DialogHelper
import sl.AnimationHelper
import app.common.StringDecoder
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.guide.guidea.GuidePartActivity
import yoga.beginners.workout.dailyyoga.weightloss.utils.AppInitializer
import base.BaseActivity

class WelcomeActivity : BaseActivity() {

    private var mBottomButton: TextView? = null
    private var mNumberView: TextView? = null
    private var mBackgroundImage: ImageView? = null

    private fun refreshBG() {
        // Same fitting as in NewWelcomeActivity: when the screen is shorter than 80% of the image
        // height at full width, the image is scaled to the screen width and shifted up by a tenth
        // of the excess height.
        mBackgroundImage ?: return
        val w = 1044
        val h = 563

        val perW = DisplayUtils.getScreenWidth(this)
        val perH = perW * w / h.toFloat()

        val screenH = ScreenUtils.getScreenHeight(this).toFloat()

        if (screenH < perH * 0.8f) {
            val drawable = ContextCompat.getDrawable(this, R.drawable.bg_guide_welcome)
            drawable?.let {
                mBackgroundImage!!.scaleType = ImageView.ScaleType.MATRIX

                val worldMatrix = mBackgroundImage!!.imageMatrix
                val matrix = Matrix(worldMatrix)

                val scaleRatio =
                    perW.toFloat() / (drawable as BitmapDrawable).bitmap.width.toFloat()
                val offsetY = -0.1f * (perH - screenH)
                matrix.setTranslate(0f, offsetY)
                matrix.postScale(scaleRatio, scaleRatio)
                mBackgroundImage?.imageMatrix = matrix
            }
        }
    }

    override fun onBeforeLayout() {
    }

    override fun getLayoutId(): Int {
        return R.layout.welcome_log_in_page
    }

    override fun getTitleResId(): Int? {
        return null
    }

    override fun getMenuResId(): Int? {
        return null
    }

    override fun onAfterLayout() {
    }

    override fun savedInstanceState(savedInstanceState: Bundle?) {
    }

    override fun initData() {
    }

    override fun initView(savedInstanceState: Bundle?) {
        mBottomButton = findViewById(R.id.welcome_bottom_bt)
        mBottomButton?.text = getString(R.string.get_started)
        mBottomButton?.typeface = ResourcesCompat.getFont(this, R.font.asap_bold)
        mNumberView = findViewById(R.id.tv_num)
        // Fill-and-stroke with a 1dp stroke in black draws thicker glyphs than the plain fill.
        val paint =
            mNumberView?.paint
        paint?.strokeWidth = DisplayUtils.dpToPx(this, 1f)
        paint?.style = Paint.Style.FILL_AND_STROKE
        paint?.color = ContextCompat.getColor(this, R.color.black)

        mBackgroundImage = findViewById(R.id.image_splash_bg)
        refreshBG()
        // Starts the process-wide SessionManager from the companion object, the same instance
        // NewWelcomeActivity starts.
        WelcomeActivity.getSharedInstance().start()
        mBottomButton?.setOnClickListener {
            // Navigation happens only after the dialog's onConfirmed, not on the click itself.
            AnimationHelper.showConfirmDialog(mBottomButton, this, BottomButtonListener(this))
        }
        PageViewTracker.log(this, StringDecoder.decode("", ""))
        AdsHelper.init(this)
        AppInitializer.initialize()
    }

    override fun onSaveState(outState: Bundle) {
    }

    override fun onDoubleOnclick(view: View) {
    }

    override fun shouldShowBanner() = true

    override fun isSwipeBackEnabled() = false

    override fun onResume() {
        super.onResume()
        // Unlike NewWelcomeActivity, there is no skip flag here, so this runs on every resume,
        // including the first.
        DialogHelper.show(
            this,
            StringDecoder.decode("", ""),
            StringDecoder.decode("", "")
        )
    }

    override fun getAnalyticsName() = StringDecoder.decode("", "")

    /**
     * Holds the activity strongly and opens the guide with the app name, the login description and
     * request code 101.
     */
    class BottomButtonListener(private val activity: WelcomeActivity) :
        AnimationHelper.DialogCallback {
        override fun onConfirmed() {
            GuidePartActivity.start(
                activity,
                activity.getString(R.string.app_name),
                activity.getString(R.string.log_in_description),
                101
            )
        }
    }

    companion object {
        @JvmField val sharedInstance = SessionManager()
        fun getSharedInstance(): SessionManager {
            return sharedInstance
        }
    }
}
