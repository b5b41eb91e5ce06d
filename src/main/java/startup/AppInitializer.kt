package startup

import android.app.Activity
import speech.AdManager

/** What a screen that speaks to the user sets up as it opens: the text-to-speech engine. */
object AppInitializer {

    @JvmStatic
    fun initActivity(activity: Activity) {
        AdManager.getInstance().init(activity)
    }
}
