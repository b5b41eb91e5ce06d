/*
 * Shows the closing screen of the guide: a message with one highlighted range, a Lottie progress
 * animation that is paused once it passes 45 percent, and a background picture fitted to the
 * screen width. initViews builds all of these. onStartAction cancels the animation, opens
 * GuidePlanGeneratingActivity and then asks the guide session to finish all its activities. The
 * title bar, progress and back button are hidden, and back, data, saved state and listeners do
 * nothing.
 */
package yoga.beginners.workout.dailyyoga.weightloss.activity.newguide

import android.graphics.Matrix
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import base.BaseActivity
import com.airbnb.lottie.LottieAnimationView
import com.bumptech.glide.Glide
import app.common.StringDecoder
import display.DisplayUtils
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.guide.guidea.GuidePlanGeneratingActivity
import yoga.beginners.workout.dailyyoga.weightloss.guide.ActivityStack as GuideSession
import yoga.beginners.workout.dailyyoga.weightloss.utils.HighlightUtils
import display.ScreenUtils
import yoga.beginners.workout.dailyyoga.weightloss.views.CustomTypefaceSpan as TypefaceSpan

class NewGuideFinishActivity : BaseActivity() {

    private lateinit var bottomLayout: ConstraintLayout
    private lateinit var guidePic : ImageView

    private lateinit var progressAnimView: LottieAnimationView

    private lateinit var questionsTv: TextView
    private lateinit var titleTv: TextView

    /**
     * Chooses between two ways of showing bg_guide_welldone. If the compared height is under 80
     * percent of the height that the 375 by 579 design needs at this width, the image is drawn
     * through a hand-built matrix; otherwise Glide loads it into the view. For a width of 1080 the
     * needed height is 1080 * 579 / 375 = 1667.52.
     */
    private fun fitBackgroundImage() {
        val screenWidth: Int = DisplayUtils.getScreenWidth(this)

        /**
         * 横宽比 375/579
         */
        val screenNeedHeight: Float = screenWidth * 579 / 375f
        val screenHeight: Float = DisplayUtils.getScreenWidth(this).toFloat()

        if (screenHeight < screenNeedHeight * 0.8f) {
            guidePic.setImageResource(R.drawable.bg_guide_welldone)
            val drawable: Drawable? = ContextCompat.getDrawable(this, R.drawable.bg_guide_welldone)
            if(drawable != null) {
                // The MATRIX scale type is required, because otherwise the view ignores the matrix
                // set below.
                guidePic.scaleType = ImageView.ScaleType.MATRIX
                val m = guidePic.imageMatrix
                val matrix: Matrix = Matrix(m)
                // The scale makes the bitmap exactly as wide as the screen, for example 1080 / 720
                // = 1.5. The cast requires the drawable to be a BitmapDrawable.
                val s = screenWidth * 1f / (drawable as BitmapDrawable).bitmap.width
                // Moves the image up by 17 percent of the height shortfall, so a 500 px shortfall
                // gives -85. The translate is set first and the scale is post-applied, so the
                // shift is multiplied by s as well; with s = 1.5 it becomes -127.5.
                val applyY = -(screenNeedHeight - screenHeight) * 0.17f
                matrix.setTranslate(0f, applyY)
                matrix.postScale(s,s)
                guidePic.setImageMatrix(matrix)
            }

        } else {
            Glide.with(this).load(R.drawable.bg_guide_welldone).into(guidePic)
        }
    }

    override fun initViews(savedInstanceState: Bundle?) {
        bottomLayout = findViewById(R.id.bottom_conslayout)
        guidePic =  findViewById(R.id.guide_finish_pic)
        progressAnimView = findViewById(R.id.report_progress_finish_lv)

        questionsTv = findViewById(R.id.some_questions_tv_welcome_guide)
        titleTv = findViewById(R.id.title)

        titleTv.text = getString(2131821753)

        val title = getString(2131820911)
        // The range is computed on the unstripped title but applied to tips2, so pair[1] must not
        // exceed the length of tips2 or setSpan throws.
        val pair = HighlightUtils.getHighlightRange(title)

        val tips: String = title.replace(StringDecoder.decode("", ""), "")
        val tips2: String = tips.replace(StringDecoder.decode("", ""), "")

        val spanString = SpannableString(tips2)

        // Without a range the text is shown plain. With a range, the same span gets both the bold
        // font and the highlight color.
        if (pair != null) {
            spanString.setSpan(
                TypefaceSpan(
                    StringDecoder.decode("", ""),
                    ResourcesCompat.getFont(this, R.font.asap_bold)
                ), pair[0], pair[1],
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            spanString.setSpan(ForegroundColorSpan(ContextCompat.getColor(this, R.color.guide_highlight_color)),
                pair[0], pair[1], Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        questionsTv.text = spanString

        // Keeps the bottom area at least a third of the screen tall, for example 780 px on a 2340
        // px screen.
        bottomLayout.minHeight = ScreenUtils.getScreenHeight(this) * 1 / 3

        progressAnimView.visibility = View.VISIBLE

        // animatedValue is the animation progress as a Float. On the first frame where it passes
        // 0.45 the animation is paused, so it holds there. Null values are skipped.
        progressAnimView.addAnimatorUpdateListener { animator ->
            val percentage: Float? = animator.animatedValue as Float?
            if(percentage != null) {
                if (percentage > 0.45f) {
                    progressAnimView.pauseAnimation()
                }
            }
        }

        fitBackgroundImage()
    }

    override fun isTitleBarVisible(): Boolean {
        return false
    }

    override fun isProgressVisible(): Boolean {
        return false
    }

    override fun isBackButtonVisible(): Boolean {
        return false
    }

    override fun isLightStatusBar(): Boolean {
        return true
    }

    override fun onBackPressedHook() {

    }

    override fun getPageName(): String = StringDecoder.decode("", "")

    /**
     * The paused animation is cancelled before leaving. The next page is started before finishAll
     * closes the activities that the guide session tracks.
     */
    override fun onStartAction() {
        super.onStartAction()
        progressAnimView.cancelAnimation()
        openPage(GuidePlanGeneratingActivity::class.java, null)
        GuideSession.getInstance().finishAll()
    }

    override fun onStopAction() {
        super.onStopAction()
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_guide_finish_new
    }

    override fun getTitleResId(): Int? {
        return 2131820889
    }

    override fun getNextViewId(): Int? {
        return R.id.guide_finish_bottom
    }

    /**
     * This screen does no data loading, keeps no saved state and sets up no listeners.
     */
    override fun initData(savedInstanceState: Bundle?) {
    }

    override fun onSaveState(outState: Bundle) {
    }

    override fun initListeners() {

    }




    override fun onDoubleOnclick(v: View) {
    }


}
