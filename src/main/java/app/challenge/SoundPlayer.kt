package app.challenge

import android.content.Context
import android.speech.tts.UtteranceProgressListener
import challenge.ChallengeSession
import speech.AdManager
import yoga.beginners.workout.dailyyoga.weightloss.R

/** Speaks the exercise page's cues: the start, the last seconds of a timed exercise, the repetitions. */
class SoundPlayer(private val session: ChallengeSession) {

    /** Says the exercise starts, then runs [onReady]. */
    fun speakReady(context: Context?, onReady: () -> Unit) {
        if (context != null) AdManager.getInstance().speak(context, context.getString(R.string.player_go), true)
        onReady()
    }

    /** A timed exercise has run [count] seconds: the last three are counted down aloud. */
    fun speakCount(context: Context?, count: Int, autoCount: Boolean, listener: UtteranceProgressListener?) {
        val left = session.currentAction().time - count
        if (context != null && left in 1..3) AdManager.getInstance().speak(context, left.toString(), true, listener)
    }

    /**
     * A repeated exercise has run [tick] seconds: with [autoCount], one repetition each
     * [REP_SECONDS], said aloud when [playCountVoice]; [onCount] gets the repetitions done plus one.
     */
    fun speakProgress(
        context: Context?, tick: Int, autoCount: Boolean, playCountVoice: Boolean,
        listener: UtteranceProgressListener?, onCount: (Int) -> Unit,
    ) {
        if (!autoCount || tick % REP_SECONDS != 0) return
        val reps = tick / REP_SECONDS
        if (context != null && playCountVoice) AdManager.getInstance().speak(context, reps.toString(), true, listener)
        onCount(reps + 1)
    }

    companion object {
        const val REP_SECONDS = 2
    }
}
