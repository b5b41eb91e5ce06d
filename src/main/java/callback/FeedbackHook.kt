package callback

import android.content.Context

/** The host app's side of the feedback screen. */
interface FeedbackHook {

    /** The user took a step: 2 opened the camera, 3 the gallery, 4 the app's settings for a permission. */
    fun onEvent(event: Int)

    /** A context to show the screen in (for example in the app's language), or null to keep [context]. */
    fun wrapContext(context: Context): Context?
}
