package controller

/** A player page's helper that speaks to the user: told when the speaker is free again. */
interface SpeakingController {

    fun onVoiceReady()
}
