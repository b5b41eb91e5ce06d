package yoga.beginners.workout.dailyyoga.weightloss.utils

/** The workout player's audio state: whether the voice files of the workout played are all there. */
class AppAudioSettings {

    private var baseAudioReady = false

    fun setBaseAudioReady(ready: Boolean) {
        baseAudioReady = ready
    }

    fun isBaseAudioReady(): Boolean = baseAudioReady
}
