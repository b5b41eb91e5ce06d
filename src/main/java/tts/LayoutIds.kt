/*
 * Holds the layout resource ids of the two text-to-speech set-up steps. With @JvmField, Java code
 * reads each one as a static field, such as LayoutIds.STEP1, without going through INSTANCE.
 */
package tts

import yoga.beginners.workout.dailyyoga.weightloss.R

/** The layouts of the text-to-speech set-up steps. */
object LayoutIds {
    @JvmField val STEP1 = R.layout.fragment_tts_step1
    @JvmField val STEP1_WAITING = R.layout.fragment_tts_step1_waiting
    @JvmField val STEP1_COMPLETE = R.layout.fragment_tts_step1_complete
    @JvmField val STEP2 = R.layout.fragment_tts_step2
    @JvmField val STEP2_WAITING = R.layout.fragment_tts_step2_waiting
    @JvmField val STEP2_COMPLETE = R.layout.fragment_tts_step2_complete
}
