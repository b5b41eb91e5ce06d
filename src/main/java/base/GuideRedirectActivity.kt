/*
 * Base for the guide pages that adds vibration and analytics to page visits and button presses.
 * Each of onResume, onNext, onSkip and handleBack maps the running page's log tag to an event
 * parameter through resolveTarget. When that value is non-empty, it sends the parameter to three
 * analytics loggers. Pages whose tag matches no branch get an empty value and send nothing. The
 * class also gives B-page names to two base-class helpers and returns true from needsConfirmation.
 */
package base

import android.os.Bundle
import android.text.SpannableString
import android.text.TextUtils

import analytics.EventLogger

import app.common.StringDecoder

import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.guide.BaseGuideActivity
import yoga.beginners.workout.dailyyoga.weightloss.guide.guideb.BGuideAnswerQuestionActivity
import yoga.beginners.workout.dailyyoga.weightloss.guide.guideb.BGuideBirthActivity
import yoga.beginners.workout.dailyyoga.weightloss.guide.guideb.BGuideCurrentShapeActivity
import yoga.beginners.workout.dailyyoga.weightloss.guide.guideb.BGuideCurrentWeightActivity
import yoga.beginners.workout.dailyyoga.weightloss.guide.guideb.BGuideDesiredShapeActivity
import yoga.beginners.workout.dailyyoga.weightloss.guide.guideb.BGuideFitnessLevelActivity
import yoga.beginners.workout.dailyyoga.weightloss.guide.guideb.BGuideFitnessSummaryActivity
import yoga.beginners.workout.dailyyoga.weightloss.guide.guideb.BGuideGenderActivity
import yoga.beginners.workout.dailyyoga.weightloss.guide.guideb.BGuideGoalActivity
import yoga.beginners.workout.dailyyoga.weightloss.guide.guideb.BGuideHeightActivity
import yoga.beginners.workout.dailyyoga.weightloss.guide.guideb.BGuideImproveAreaActivity
import yoga.beginners.workout.dailyyoga.weightloss.guide.guideb.BGuideLifestyleActivity
import yoga.beginners.workout.dailyyoga.weightloss.guide.guideb.BGuidePlanGeneratingActivity
import yoga.beginners.workout.dailyyoga.weightloss.guide.guideb.BGuidePlanGenerationResultActivity
import yoga.beginners.workout.dailyyoga.weightloss.guide.guideb.BGuideProblemAreasActivity
import yoga.beginners.workout.dailyyoga.weightloss.guide.guideb.BGuideRewardActivity
import yoga.beginners.workout.dailyyoga.weightloss.guide.guideb.BGuideSquatsActivity
import yoga.beginners.workout.dailyyoga.weightloss.guide.guideb.BGuideStartActivity
import yoga.beginners.workout.dailyyoga.weightloss.guide.guideb.BGuideTargetWeightActivity
import yoga.beginners.workout.dailyyoga.weightloss.guide.guideb.BGuideTouchFloorActivity
import yoga.beginners.workout.dailyyoga.weightloss.guide.guideb.BGuideWalkTimeActivity
import yoga.beginners.workout.dailyyoga.weightloss.guide.guideb.BGuideWhenEventActivity
import yoga.beginners.workout.dailyyoga.weightloss.guide.guideb.BGuideWorkoutBeginActivity
import yoga.beginners.workout.dailyyoga.weightloss.guide.guideb.BGuideYogaLevelActivity
import yoga.beginners.workout.dailyyoga.weightloss.utils.AnalyticsLogger
import yoga.beginners.workout.dailyyoga.weightloss.utils.AnalyticsTracker
import yoga.beginners.workout.dailyyoga.weightloss.utils.VibrateHelper

/**
 * 引导页基类：页面展示及按钮操作时按当前页面上报事件
 */
abstract class GuideRedirectActivity : BaseGuideActivity() {

    /**
     * Returns true for every page derived from here. A subclass can still override it, since this
     * override is not final.
     */
    override fun needsConfirmation(): Boolean = true

    /**
     * Highlights text with the color_7240FF resource. It is open so a page can choose another
     * color.
     */
    open fun createColoredText(res: Int): SpannableString {
        return buildHighlightedText(res, R.color.color_7240FF)
    }

    // The B pages' names for the main button's state and for opening the next page
    fun setNextButtonEnabled(enabled: Boolean) = updateButtonState(enabled)

    /**
     * Forwards target and extras to jumpToActivity unchanged. extras may be null.
     */
    fun startGuidePage(target: Class<*>, extras: Bundle?) = jumpToActivity(target, extras)

    // 按当前页面匹配事件参数，未匹配时返回空串
    private fun resolveTarget(): String {
        // The when compares strings and takes the first matching branch from the top. A page whose
        // getLogTag differs from its class's simple name falls through to the empty result.
        val currentTag = getLogTag()
        return when (currentTag) {
            BGuideStartActivity::class.simpleName -> StringDecoder.decode("", "")
            BGuideGenderActivity::class.simpleName -> StringDecoder.decode("", "")
            BGuideWorkoutBeginActivity::class.simpleName -> StringDecoder.decode("", "")
            BGuideCurrentShapeActivity::class.simpleName -> StringDecoder.decode("", "")
            BGuideDesiredShapeActivity::class.simpleName -> StringDecoder.decode("", "")
            BGuideProblemAreasActivity::class.simpleName -> StringDecoder.decode("", "")
            BGuideFitnessLevelActivity::class.simpleName -> StringDecoder.decode("", "")
            BGuideYogaLevelActivity::class.simpleName -> StringDecoder.decode("", "")
            BGuideGoalActivity::class.simpleName -> StringDecoder.decode("", "")
            BGuideImproveAreaActivity::class.simpleName -> StringDecoder.decode("", "")
            BGuideLifestyleActivity::class.simpleName -> StringDecoder.decode("", "")
            BGuideSquatsActivity::class.simpleName -> StringDecoder.decode("", "")
            BGuideTouchFloorActivity::class.simpleName -> StringDecoder.decode("", "")
            BGuideWalkTimeActivity::class.simpleName -> StringDecoder.decode("", "")
            BGuideHeightActivity::class.simpleName -> StringDecoder.decode("", "")
            BGuideCurrentWeightActivity::class.simpleName -> StringDecoder.decode("", "")
            BGuideTargetWeightActivity::class.simpleName -> StringDecoder.decode("", "")
            BGuideBirthActivity::class.simpleName -> StringDecoder.decode("", "")
            BGuideAnswerQuestionActivity::class.simpleName + "" -> StringDecoder.decode("", "")
            BGuideAnswerQuestionActivity::class.simpleName + "" -> StringDecoder.decode("", "")
            BGuideAnswerQuestionActivity::class.simpleName + "" -> StringDecoder.decode("", "")
            BGuideFitnessSummaryActivity::class.simpleName -> StringDecoder.decode("", "")
            BGuideRewardActivity::class.simpleName -> StringDecoder.decode("", "")
            BGuideWhenEventActivity::class.simpleName -> StringDecoder.decode("", "")
            BGuidePlanGeneratingActivity::class.simpleName -> StringDecoder.decode("", "")
            BGuidePlanGenerationResultActivity::class.simpleName -> StringDecoder.decode("", "")
            else -> ""
        }
    }

    /**
     * Next 按钮点击
     */
    override fun onNext() {
        // Vibrates on every press, even when no event is sent.
        VibrateHelper.vibrate(this)
        // Resolved on each press rather than cached, so it follows whatever getLogTag returns at
        // that moment.
        val target = resolveTarget()
        if (!TextUtils.isEmpty(target)) {
            // All three loggers receive the same parameter. An empty target skips all three
            // together, so none of them reports alone.
            EventLogger.logEvent(this, StringDecoder.decode("", ""), "" + target)
            AnalyticsLogger.logStringEvent(this, StringDecoder.decode("", ""), "" + target)
            AnalyticsTracker.logEventWithValue(this, StringDecoder.decode("", ""), StringDecoder.decode("", ""), target)
        }
    }

    /**
     * Skip 按钮点击
     */
    override fun onSkip() {
        // Reports exactly like onNext. Nothing here moves to another page, so any navigation is
        // left to the base class or subclass.
        VibrateHelper.vibrate(this)
        val target = resolveTarget()
        if (!TextUtils.isEmpty(target)) {
            EventLogger.logEvent(this, StringDecoder.decode("", ""), "" + target)
            AnalyticsLogger.logStringEvent(this, StringDecoder.decode("", ""), "" + target)
            AnalyticsTracker.logEventWithValue(this, StringDecoder.decode("", ""), StringDecoder.decode("", ""), target)
        }
    }

    /**
     * 系统返回键处理
     */
    override fun handleBack() {
        // The event is sent before super.handleBack, so it is recorded even if the base class
        // finishes this activity.
        VibrateHelper.vibrate(this)
        val target = resolveTarget()
        if (!TextUtils.isEmpty(target)) {
            EventLogger.logEvent(this, StringDecoder.decode("", ""), "" + target)
            AnalyticsLogger.logStringEvent(this, StringDecoder.decode("", ""), "" + target)
            AnalyticsTracker.logEventWithValue(this, StringDecoder.decode("", ""), StringDecoder.decode("", ""), target)
        }
        super.handleBack()
    }

    /**
     * 页面可见时记录事件
     */
    override fun onResume() {
        // super.onResume runs first, as Android requires for lifecycle callbacks. The event then
        // fires on every resume, including returns from a later page, so one page can log several
        // visits.
        super.onResume()
        val target = resolveTarget()
        if (!TextUtils.isEmpty(target)) {
            EventLogger.logEvent(this, StringDecoder.decode("", ""), "" + target)
            AnalyticsLogger.logStringEvent(this, StringDecoder.decode("", ""), "" + target)
            AnalyticsTracker.logEventWithValue(this, StringDecoder.decode("", ""), StringDecoder.decode("", ""), target)
        }
    }
}
