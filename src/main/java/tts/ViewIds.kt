/*
 * Holds the view ids used on the set-up step layouts. With @JvmField, Java code reads each one as
 * a static field, such as ViewIds.NEXT_BUTTON. A layout that lacks one of these views returns null
 * from findViewById.
 */
package tts

import yoga.beginners.workout.dailyyoga.weightloss.R

/** The views of the text-to-speech set-up steps. */
object ViewIds {
    @JvmField val STEP_INDICATOR = R.id.tts_step_indicator
    @JvmField val DOWNLOAD_BUTTON = R.id.tts_btn_download
    @JvmField val NEXT_BUTTON = R.id.tts_btn_next
    @JvmField val NO_MATTER_BUTTON = R.id.tts_btn_no_matter
    @JvmField val TIP_VIEW = R.id.tts_tip_view
    @JvmField val TEST_BUTTON = R.id.tts_btn_test
    @JvmField val FINISH_BUTTON = R.id.tts_btn_finish
    @JvmField val PROBLEM_BUTTON = R.id.tts_btn_problem
    @JvmField val COUNTRY_TEXT = R.id.tts_country_text
    @JvmField val TIP_TEXT = R.id.tts_tip_text
}
