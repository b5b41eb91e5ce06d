package tts

import yoga.beginners.workout.dailyyoga.weightloss.R

/** The texts of the text-to-speech set-up steps. */
object StringIds {
    @JvmField val STEP_COUNTER = R.string.tts_step_counter
    @JvmField val DOWNLOAD_TIP = R.string.tts_download_tip
    @JvmField val COUNTRY_TIP = R.string.tts_country_tip
}
