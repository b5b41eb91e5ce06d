package app.ui.helpers

import android.content.Context
import challenge.ChallengeSession

/** A player page helper that picks the coach's tips to speak as the workout goes on. */
abstract class BaseTipProvider(val data: ChallengeSession) : ActionController {

    abstract fun onStepChanged(context: Context, position: Int)

    abstract fun onStepFinished(context: Context, position: Int)

    /** The tip to speak: [tip] itself when [useGiven], else one picked for the current exercise. */
    abstract fun resolveTip(useGiven: Boolean, tip: String?): String

    override fun onActionStep(context: Context, index: Int, total: Int) = onStepChanged(context, index)

    override fun onActionFinished(context: Context, index: Int) = onStepFinished(context, index)
}
