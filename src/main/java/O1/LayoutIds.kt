package O1

import yoga.beginners.workout.dailyyoga.weightloss.R

/** Layouts of the music screens' lists. */
object LayoutIds {
    @JvmField val itemMusicApp = R.layout.item_music_app
    @JvmField val itemMusicSetting = R.layout.item_music_setting
}
