package yoga.beginners.workout.dailyyoga.weightloss.activity.newguide

import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import app.common.StringDecoder

import textstyle.TextStyler

import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.views.GuideSeekBarThreePoint

import base.BaseActivity

class GuideFitnessLevelActivity : BaseActivity() {
    private var titleTv: TextView? = null
    private var slideView: GuideSeekBarThreePoint? = null
    private var fitnessTitleTv: TextView? = null
    private var fitnessDesTv: TextView? = null
    private lateinit var personIv: ImageView
    private var farTv: TextView? = null
    private var closeTv: TextView? = null

    private var suppressListener = false

    private val titleIds = ArrayList<Int>()
    private val drawableIds = ArrayList<Int>()
    private val descIds = ArrayList<Int>()

    override fun onAfterLayout() {
        super.onAfterLayout()
        openPage(GuideWorkoutTimesActivity::class.java, null)
    }

    override fun onSkipClicked() {
        super.onSkipClicked()
        openPage(GuideWorkoutTimesActivity::class.java, null)
    }

    override fun getAnalyticsName(): String = StringDecoder.decode("", "")
    override fun getNextButtonId(): Int? = R.id.bottom_btn_guide_page
    override fun getButtonTextResId(): Int? = 2131821297

    override fun getLayoutId(): Int = R.layout.activity_fitness_level

    override fun onBeforeLayout() {
        WelcomeActivity.sharedInstance.setFitnessLevel(-1)
    }

    override fun onPreCreate(savedInstanceState: Bundle?) {
        val hintText = resources.getString(2131821731)
        setupProgress(4, 4, 4, 13, hintText)
        titleIds.clear()
        titleIds.add(2131820845)
        titleIds.add(2131820847)
        titleIds.add(2131820843)
        descIds.clear()
        descIds.add(2131820846)
        descIds.add(2131820848)
        descIds.add(2131820844)
        drawableIds.clear()
        drawableIds.add(R.drawable.fitness_beginner)
        drawableIds.add(R.drawable.fitness_intermediate)
        drawableIds.add(R.drawable.fitness_advanced)
    }

    override fun onPostCreate() {
        slideView?.setOnSelectedListener { position: Int ->
            suppressListener = false
            when (position) {
                GuideSeekBarThreePoint.POINT_START -> {
                    updateLevelViews(1)
                    saveLevel(1)
                }

                GuideSeekBarThreePoint.POINT_MIDDLE -> {
                    updateLevelViews(2)
                    saveLevel(2)
                }

                GuideSeekBarThreePoint.POINT_END -> {
                    updateLevelViews(3)
                    saveLevel(3)
                }
            }
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        titleTv = findViewById(R.id.title_tv)
        titleTv?.let { it.text = getString(2131820673) }
        slideView = findViewById(R.id.slide_view)
        fitnessTitleTv = findViewById(R.id.fitness_title_tv)
        fitnessDesTv = findViewById<TextView?>(R.id.fitness_des_tv)?.apply {
            setTextSize(
                TypedValue.COMPLEX_UNIT_PX, this@GuideFitnessLevelActivity.resources.getDimensionPixelOffset(
                    R.dimen
                        .sp_18
                ).toFloat()
            )
        }
        personIv = findViewById(R.id.person_iv)
        farTv = findViewById(R.id.far_tv)
        closeTv = findViewById(R.id.close_tv)
        TextStyler.instance.run {
            applyTitleStyle(titleTv, resources)
            applyTextStyle(fitnessTitleTv, resources, R.dimen.sp_26)
            applyTextStyle(fitnessDesTv, resources, R.dimen.sp_20)
            val fontSize = resources.getDimensionPixelSize(R.dimen.sp_16)
            farTv?.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize.toFloat())
            closeTv?.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize.toFloat())
        }

        updateLevelViews(WelcomeActivity.sharedInstance.getFitnessLevel())
        syncSliderLater(WelcomeActivity.sharedInstance.getFitnessLevel())

        farTv?.text = getString(2131820845)
        closeTv?.text = getString(2131820843)
    }

    private fun updateLevelViews(level: Int) {
        val index = if (level == -1) 0 else level - 1
        fitnessTitleTv?.setText(resources.getString(titleIds[index]))
        fitnessDesTv?.setText(resources.getString(descIds[index]))
        personIv.setImageResource(drawableIds[index])
    }

    private fun saveLevel(level: Int) {
        WelcomeActivity.sharedInstance.setFitnessLevel(level)
    }

    private fun syncSliderLater(level: Int) {
        slideView?.post {
            // an unset level (-1) selects the first point
            when (level) {
                -1, 1 -> {
                    slideView?.selectPoint(GuideSeekBarThreePoint.POINT_START, true)
                }

                2 -> {
                    slideView?.selectPoint(GuideSeekBarThreePoint.POINT_MIDDLE, true)
                }

                3 -> {
                    slideView?.selectPoint(GuideSeekBarThreePoint.POINT_END, true)
                }
            }
        }
    }

    override fun shouldShowBanner(): Boolean = true

    override fun onSaveState(outState: Bundle) {}
    override fun onDoubleOnclick(view: View) {}
    override fun isSwipeBackEnabled(): Boolean = true
    override fun isGuidePage(): Boolean = true
}
