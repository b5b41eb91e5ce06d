/*
 * Shows a welcome screen that plays a full-screen video, overlays user-count and rating blurbs
 * sized to fit the screen, and hands off to a guide screen when the video ends. setupActivity
 * binds the views, measures and shrinks the text, sizes the VideoView and starts loading the
 * video. Once the first frame renders, the cover image is hidden and two centre messages are
 * posted on mainHandler at 2 s and 4 s. On completion a coroutine uses isEligible (set in
 * initData) and a remote region value to pick the next screen, then closes this page. onPause
 * stores the playback position, onResume seeks back to it, and onDestroy drops pending messages.
 */
package yoga.beginners.workout.dailyyoga.weightloss.guide

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Intent
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ImageView
import android.widget.TextView
import android.widget.VideoView
import app.common.StringDecoder
import locale.LocaleHelper
import display.ScreenUtils
import base.BaseActivity
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.base.MainApplication as App
import yoga.beginners.workout.dailyyoga.weightloss.guide.guidea.GuidePartActivity
import yoga.beginners.workout.dailyyoga.weightloss.guide.guideb.BGuideStartActivity
import yoga.beginners.workout.dailyyoga.weightloss.utils.AnalyticsLogger
import yoga.beginners.workout.dailyyoga.weightloss.utils.AnalyticsTracker
import yoga.beginners.workout.dailyyoga.weightloss.utils.EventLogger2
import yoga.beginners.workout.dailyyoga.weightloss.utils.InitResUtils
import yoga.beginners.workout.dailyyoga.weightloss.utils.RemoteConfigStore
import yoga.beginners.workout.dailyyoga.weightloss.utils.UserPreferences
import yoga.beginners.workout.dailyyoga.weightloss.views.RateItemAutoView
import analytics.EventLogger
import gdpr.consent.GdprManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.math.ceil

/**
 * 新版欢迎页: 视频播放，然后自动跳转到 A 或 B 引导页
 */
class NewWelcomeActivity : BaseActivity() {
    /**
     * Main-looper handler that only carries the delayed centre-message runnables, so onDestroy can
     * cancel all of them with one call.
     */
    private val mainHandler: Handler = Handler(Looper.getMainLooper())
    /**
     * Playback position in milliseconds, captured in onPause and re-applied in onResume; it stays
     * null until the first pause and is reset in onDestroy.
     */
    private var savedPosition: Int? = null
    /**
     * Set to true in setupActivity when the activity is recreated from a saved bundle.
     */
    private var hasSavedState = false
    private var videoUri: Uri? = null
    private lateinit var videoView: VideoView
    private lateinit var coverImage: ImageView
    private lateinit var titleTv: TextView
    private lateinit var centerTv: TextView
    /**
     * Computed from the locale language in initData; onVideoCompleted reads it to decide whether
     * the remote region value is fetched and used for routing.
     */
    private var isEligible = false

    private val decodedText = StringDecoder.decode("", "")

    private lateinit var userTitle: TextView
    private lateinit var userDes: TextView
    private lateinit var bottomLayout: ViewGroup
    private lateinit var bottomLayout2: ViewGroup
    private lateinit var topItem: RateItemAutoView
    private lateinit var bottomItem: RateItemAutoView

    private lateinit var appNoTv: TextView
    private lateinit var rateTv: TextView

    /**
     * Fit factors from computeTextScales, where 1 means the text already fits. scaleTitle and
     * scaleRate belong to the first view of each stats pair; scaleUserDes and scaleRateDes belong
     * to the second.
     */
    private var scaleTitle = 1f
    private var scaleUserDes = 1f
    private var scaleRate = 1f
    private var scaleRateDes = 1f

    private fun bindWelcomeViews() {
        videoView = findViewById(R.id.video_view)
        coverImage = findViewById(R.id.cover_image)
        titleTv = findViewById(R.id.title_tv)
        centerTv = findViewById(R.id.center_tv)
        bottomLayout = findViewById(R.id.bottom_layout)
        userTitle = findViewById(R.id.user_title_tv)
        userDes = findViewById(R.id.user_des_tv)
        appNoTv = findViewById(R.id.app_no_tv)
        rateTv = findViewById(R.id.rate_tv)

        titleTv.text = getString(R.string.welcome_to_yoga2_gpt)

        // Both stats blocks share one budget, scaled from a 375-wide design; for example, a 1080
        // px screen gives 1080 * 157.5 / 375 = 453.6 px.
        val maxWidth = ScreenUtils.getScreenWidth(this) * 157.5f / 375
        val userPair = measureAndSetText(
            userTitle, userDes,
            R.string.user_num_gpt, R.string.happy_users_gpt, maxWidth
        )
        scaleTitle = userPair.first
        scaleUserDes = userPair.second

        val ratePair = measureAndSetText(
            appNoTv, rateTv,
            R.string.first_rated_gpt, R.string.rated_1_yoga_app_gpt, maxWidth
        )
        scaleRate = ratePair.first
        scaleRateDes = ratePair.second

        // These views must be bound before adjustTextSizes runs, because it may call
        // showRateItems, which uses them.
        bottomLayout2 = findViewById(R.id.bottom_layout_2)
        topItem = findViewById(R.id.top_item)
        bottomItem = findViewById(R.id.bottom_item)

        adjustTextSizes()
    }

    /**
     * Either shrinks the side-by-side texts in place or switches to the stacked layout. The
     * smaller scale of each pair is used, so both views in a row end up the same size. For
     * example, if scaleTitle is 0.9 and scaleRate is 0.75, s1 is 0.75, which is below 0.8, so
     * showRateItems(false) is called and no sizes change. Descriptions get a looser 0.7 threshold.
     */
    private fun adjustTextSizes() {
        val s1 = scaleTitle.coerceAtMost(scaleRate)
        if (s1 < 0.8f) {
            showRateItems(scaleTitle < scaleRate)
            return
        }
        val s2 = scaleUserDes.coerceAtMost(scaleRateDes)
        if (s2 < 0.7f) {
            showRateItems(scaleUserDes < scaleRateDes)
            return
        }
        // Both views in a row are sized from userTitle's or userDes's current size, so appNoTv and
        // rateTv end up matching their partner whatever their own starting size.
        var size = userTitle.textSize
        userTitle
            .setTextSize(TypedValue.COMPLEX_UNIT_PX, size * s1)
        appNoTv
            .setTextSize(TypedValue.COMPLEX_UNIT_PX, size * s1)
        size = userDes.textSize
        userDes
            .setTextSize(TypedValue.COMPLEX_UNIT_PX, size * s2)
        rateTv
            .setTextSize(TypedValue.COMPLEX_UNIT_PX, size * s2)
    }

    /**
     * Replaces the side-by-side layout with two stacked items. title is true when the user-count
     * block needed more shrinking; in that case its texts go into bottomItem and the rating texts
     * go into topItem. When the scales are equal, title is false and user count goes on top.
     */
    private fun showRateItems(title: Boolean) {
        bottomLayout2.visibility = View.VISIBLE
        bottomLayout.visibility = View.GONE

        if (title) {
            bottomItem.setTexts(R.string.user_num_gpt, R.string.happy_users_gpt)
            topItem.setTexts(R.string.first_rated_gpt, R.string.rated_1_yoga_app_gpt)
        } else {
            topItem.setTexts(R.string.user_num_gpt, R.string.happy_users_gpt)
            bottomItem.setTexts(R.string.first_rated_gpt, R.string.rated_1_yoga_app_gpt)
        }
    }

    /**
     * 设置ViewPair的文字并计算适应最大宽度的缩放比例。
     * 如果textResId <= 0，则不修改对应 TextView 的文本。
     */
    private fun measureAndSetText(
        textView1: TextView,
        textView2: TextView,
        textResId1: Int,
        textResId2: Int,
        maxWidth: Float
    ): Pair<Float, Float> {
        // A skipped resource leaves the text empty, which measures as zero width, so its scale
        // stays 1.
        var text1 = ""
        if (textResId1 > 0) {
            text1 = getString(textResId1)
            textView1.text = text1
        }
        var text2 = ""
        if (textResId2 > 0) {
            text2 = getString(textResId2)
            textView2.text = text2
        }
        return computeTextScales(textView1, textView2, text1, text2, maxWidth)
    }

    /**
     * 计算两个TextView中文本的缩放比例，以确保它们适应最大宽度。
     *
     * @param textView1 第一个TextView
     * @param textView2 第二个TextView
     * @param text1     第一段文本
     * @param text2     第二段文本
     * @param maxWidth  最大宽度
     * @return Pair(scaleX, scaleY)
     */
    private fun computeTextScales(
        textView1: TextView,
        textView2: TextView,
        text1: String,
        text2: String,
        maxWidth: Float
    ): Pair<Float, Float> {
        // The first text may take at most 60% of maxWidth. For example, with maxWidth 453.6 and
        // width1 300, the limit is 272.16, so the first scale is about 0.907. The pair's first
        // element is the fit factor for text1 and the second is for text2; they are not horizontal
        // and vertical factors.
        val paint1 = textView1.paint
        val width1 = paint1.measureText(text1)

        val paint2 = textView2.paint
        var width2 = paint2.measureText(text2)

        // 判断列数
        var column = 2
        // For multi-line second text, only the line with the most characters is measured (by
        // character count, not pixel width), and the budget is 45% of maxWidth. Single-line text
        // gets twice that, 0.9 * maxWidth.
        if (text2.contains("\n")) {
            val parts = text2.split("\n")
            var first = ""
            var maxLength = 0
            // 找到最长的段落
            for (str in parts) {
                if (maxLength < str.length) {
                    first = str
                    maxLength = str.length
                }
            }
            width2 = paint2.measureText(first)
            column = 1
        }

        var scaleX = 1f
        var scaleY = 1f

        if (width1 > maxWidth * 0.60f) {
            scaleX = (maxWidth * 0.60f) / width1
        }
        // For example, a single-line width2 of 500 against 2 * 453.6 * 0.45 = 408.24 gives a scale
        // of about 0.816.
        if (width2 > column * maxWidth * 0.45f) {
            scaleY = (column * maxWidth * 0.45f) / width2
        }

        return Pair(scaleX, scaleY)
    }

    /**
     * Sizes the VideoView to a 750:1624 aspect so it covers the screen. The height is 1624 * width
     * / 750. If that is shorter than the screen, the width is widened instead. For example, with
     * width 1080 and height 2400, the first height is 2338.56, so the width becomes ceil(750 *
     * 2400 / 1624) = 1109 and the height 2400. App.dayStreak and App.launchCount are used as
     * height and width when non-zero; otherwise the measured screen size is used.
     */
    private fun setupVideo() {
        val screenWidth = ScreenUtils.getScreenWidth(this)
        val screenHeight = App.dayStreak.let {
            if (it == 0) ScreenUtils.getScreenHeight(
                this
            ) else it
        }
        val screenWeight = App.launchCount.let { if (it == 0) screenWidth else it }
        var videoHeight = 1624f * screenWeight / 750

        val params = videoView.layoutParams
        if (videoHeight < screenHeight) {
            params.width = ceil((750f * screenHeight / 1624).toDouble())
                .toInt()
            videoHeight = screenHeight.toFloat()
        }
        params.height = videoHeight.toInt()
        videoView.layoutParams = params
        // Raising the cover above the VideoView keeps it on top until hideCover runs at the first
        // rendered frame.
        coverImage.z = 1f

        coverImage.visibility = View.VISIBLE

        // Listeners are registered before setVideoURI so the prepare and completion callbacks are
        // in place when playback events arrive.
        videoView.setOnCompletionListener { onVideoCompleted(it) }
        videoView.setOnPreparedListener { onVideoPrepared(it) }
        videoUri = Uri.parse("android.resource://$packageName")
        prepareVideo()
    }

    /**
     * Does nothing while videoUri is null.
     */
    private fun prepareVideo() {
        videoUri?.let {
            videoView.setVideoURI(it)
        }
    }

    /**
     * The info listener consumes only the rendering-start event. At that moment it hides the cover
     * and schedules the two centre messages 2000 ms and 4000 ms later. Playback starts as soon as
     * the player is prepared.
     */
    private fun onVideoPrepared(mediaPlayer: MediaPlayer?) {
        mediaPlayer?.setOnInfoListener { mp, what, extra ->
            if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                videoView.post { hideCover() }
                mainHandler.postDelayed({ showFirstMessage() }, 2000)
                mainHandler.postDelayed({ showSecondMessage() }, 4000)
                true
            } else {
                false
            }
        }
        videoView.start()
    }

    private fun hideCover() {
        coverImage.visibility = View.GONE
    }

    /**
     * INVISIBLE hides the title and both stats layouts while keeping their space, so centreTv does
     * not shift position.
     */
    private fun showFirstMessage() {
        titleTv.visibility = View.INVISIBLE
        bottomLayout.visibility = View.INVISIBLE
        bottomLayout2.visibility = View.INVISIBLE

        centerTv.text = getString(R.string.gentle_yoga_gpt)
        animateCenterText()
    }

    /**
     * Opacity is zeroed before the text changes, so the new text does not appear at the previous
     * message's opacity before the animation starts.
     */
    private fun showSecondMessage() {
        centerTv.alpha = 0f
        centerTv.text = getString(R.string.for_everyone_gpt)
        animateCenterText()
    }

    /**
     * Runs two 500 ms animators together on centerTv: one from 0 to 1, one from 100 to 0, on
     * properties named by StringDecoder.
     */
    private fun animateCenterText() {
        centerTv.visibility = View.VISIBLE

        val firstAnimator =
            ObjectAnimator.ofFloat(centerTv, StringDecoder.decode("", ""), 0f, 1f)
        firstAnimator.duration = 500
        firstAnimator.interpolator = AccelerateDecelerateInterpolator()

        val secondAnimator =
            ObjectAnimator.ofFloat(centerTv, StringDecoder.decode("", ""), 100f, 0f)
        secondAnimator.duration = 500
        secondAnimator.interpolator = AccelerateDecelerateInterpolator()

        val animatorSet = AnimatorSet()
        animatorSet.playTogether(firstAnimator, secondAnimator)
        animatorSet.start()
    }

    /**
     * Runs on the main dispatcher; the region lookup moves to IO only when isEligible is true.
     * Eligible users whose region matches go to BGuideStartActivity, and everyone else goes to
     * GuidePartActivity with request code 101. closePage runs after either start.
     */
    private fun onVideoCompleted(mp: MediaPlayer?) {
        CoroutineScope(Dispatchers.Main).launch {
            val countryCode = withContext(Dispatchers.IO) {
                if (isEligible) {
                    RemoteConfigStore.getRegionValue(this@NewWelcomeActivity)
                } else {
                    StringDecoder.decode("", "")
                }
            }

            if (isEligible) {
                if (countryCode == StringDecoder.decode("", "")) {
                    startActivity(Intent(this@NewWelcomeActivity, BGuideStartActivity::class.java))
                } else {
                    GuidePartActivity.LAUNCHER.start(
                        this@NewWelcomeActivity,
                        getString(R.string.part_x, StringDecoder.decode("", "")),
                        getString(R.string.goal),
                        101
                    )
                }
            } else {
                GuidePartActivity.LAUNCHER.start(
                    this@NewWelcomeActivity,
                    getString(R.string.part_x, StringDecoder.decode("", "")),
                    getString(R.string.goal),
                    101
                )
            }

            closePage()
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_new_welcome

    override fun getPageKey(): String = StringDecoder.decode("", "")

    /**
     * No menu, no title and a disabled toolbar, since the video fills the screen.
     */
    override fun getMenuResId(): Int? = null

    override fun getTitleResId(): Int? = null

    override fun isToolbarEnabled(): Boolean = false

    /**
     * These lifecycle hooks from the base class need no work on this screen.
     */
    override fun onPermissionsReady() {}

    override fun onDataReady() {}

    fun onSetupComplete() {}

    /**
     * isEligible is true only when the locale language equals one of two decoded codes.
     */
    override fun initData(savedInstanceState: Bundle?) {
        val language = LocaleHelper.getLocale(this).language
        isEligible = language == StringDecoder.decode("", "") ||
                language == StringDecoder.decode("", "")
    }

    /**
     * bindWelcomeViews must run before setupVideo, which uses videoView and coverImage. Stored
     * user preferences are then cleared, consent is requested, resources are initialised and a
     * start event is logged.
     */
    override fun setupActivity(savedInstanceState: Bundle?) {
        if (savedInstanceState != null) {
            hasSavedState = true
        }
        bindWelcomeViews()
        setupVideo()
        UserPreferences.clearAll(this)

        GdprManager.requestConsent(this)
        InitResUtils.initResources()

        AnalyticsLogger.logStringEvent(
            this,
            StringDecoder.decode("", ""),
        StringDecoder.decode("", "")
        )
    }

    override fun onDoubleOnclick(view: View) {}

    override fun onResume() {
        super.onResume()

        // On the first resume savedPosition is null, so playback continues from the start; after a
        // pause it seeks back to the stored point.
        videoView.start()
        savedPosition?.let {
            videoView.seekTo(it)
        }

        // Exactly one of three events is logged, chosen by the remote region value; the remaining
        // calls below log on every resume.
        when (RemoteConfigStore.getRegionValue(this)) {
            StringDecoder.decode("", "") -> EventLogger.logEvent(
                this,
                StringDecoder.decode("", ""),
                StringDecoder.decode("", "")
            )
            StringDecoder.decode("", "") -> EventLogger.logEvent(
                this,
                StringDecoder.decode("", ""),
                StringDecoder.decode("", "")
            )
            else -> EventLogger.logEvent(
                this,
                StringDecoder.decode("", ""),
                StringDecoder.decode("", "")
            )
        }

        AnalyticsLogger.logStringEvent(
            this,
            StringDecoder.decode("", ""),
            StringDecoder.decode("", "")
        )

        AnalyticsTracker.logEventWithValue(
            this,
            StringDecoder.decode("", ""),
            StringDecoder.decode("", ""),
            StringDecoder.decode("", "")
        )

        EventLogger2.logGroupTwo(StringDecoder.decode("", ""))
        EventLogger2.logGroupOne(StringDecoder.decode("", ""))
    }

    override fun onSaveState(outState: Bundle) {
        // Empty implementation
    }

    /**
     * Pausing before reading currentPosition means the stored value is where playback actually
     * stopped.
     */
    override fun onPause() {
        super.onPause()
        videoView.pause()
        savedPosition = videoView.currentPosition
    }

    override fun onDestroy() {
        super.onDestroy()
        savedPosition = null
        // Cancels pending centre-message runnables so they cannot update views after the activity
        // is destroyed.
        mainHandler.removeCallbacksAndMessages(null)
    }

    companion object {
        /**
         * 统一启动入口
         */
        fun launch(activity: Activity) {
            val intent = Intent(activity, NewWelcomeActivity::class.java)
            activity.startActivity(intent)
        }
    }
}
