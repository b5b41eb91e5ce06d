package app.audio2

/** Told when a sound has finished playing, with the sound's original name. */
interface FinishedListener {
    fun onFinished(name: String)
}
