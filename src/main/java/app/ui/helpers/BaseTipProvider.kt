package app.ui.helpers

import analytics.AppContextHolder
import android.content.Context
import challenge.ChallengeSession
import controller.SpeakingController
import speech.AdManager

/** A player page helper that picks the coach's tips to speak as the workout goes on. */
abstract class BaseTipProvider(val data: ChallengeSession) : ActionController, SpeakingController {

    abstract fun onStepChanged(context: Context, position: Int)

    abstract fun onStepFinished(context: Context, position: Int)

    /** The tip to speak: [tip] itself when [useGiven], else one picked for the current exercise. */
    abstract fun resolveTip(useGiven: Boolean, tip: String?): String

    override fun onActionStep(context: Context, index: Int, total: Int) = onStepChanged(context, index)

    override fun onActionFinished(context: Context, index: Int) = onStepFinished(context, index)

    /** The speaker is free again: a coach's tip for the current exercise is said, if one is picked. */
    override fun onVoiceReady() {
        AdManager.getInstance().speak(AppContextHolder.getContext(), resolveTip(false, ""), false)
    }
}
