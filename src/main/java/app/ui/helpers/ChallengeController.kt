package app.ui.helpers

import android.content.Context
import android.view.View
import android.widget.TextView
import challenge.ChallengeSession
import speech.AdManager
import yoga.beginners.workout.dailyyoga.weightloss.R

/** The challenge page's helper: it speaks the start and the last seconds, and gives the page's figures. */
class ChallengeController(private val session: ChallengeSession) : ActionController {

    override fun onActionStep(context: Context, index: Int, total: Int) {}

    override fun start(context: Context) {
        AdManager.getInstance().speak(context, context.getString(R.string.player_go), true)
    }

    override fun onTick(context: Context, seconds: Int, durationSeconds: Int, tickMode: Int, statsView: TextView?) {
        val left = durationSeconds - seconds
        if (left in 1..3) AdManager.getInstance().speak(context, left.toString(), true)
        if (statsView != null && statsView.visibility == View.VISIBLE) {
            statsView.text = getHeaderInfo(context) + "\n" + getBodyInfo(context) + "\n" + getFooterInfo(context)
        }
    }

    /** The exercise being done. */
    fun getHeaderInfo(context: Context): String = session.currentExercise().name ?: ""

    /** How far it has got: seconds done. */
    fun getBodyInfo(context: Context): String = session.currentProgress.toString() + " s"

    /** Where it is in the workout. */
    fun getFooterInfo(context: Context): String =
        (session.currentIndex() + 1).toString() + "/" + session.actionList.size
}
