/*
 * Shows the speed multipliers as a single-choice list; a tap stores the index, passes that rate to
 * the speech settings and closes the dialog.
 */
package dialogs

import android.app.Activity
import speech.AdManager
import yoga.beginners.workout.dailyyoga.weightloss.views.ThemedAlertDialogBuilder

/** Lets the tester choose how fast the voice guidance speaks. */
object TtsSpeedDialog {

    private val rates = floatArrayOf(0.5f, 0.75f, 1f, 1.25f, 1.5f, 2f)
    /**
     * The index into rates lasts for the process: 2 marks 1x as chosen until the first pick.
     */
    private var chosen = 2

    @JvmStatic
    fun show(activity: Activity) {
        val labels = rates.map { "${it}x" }.toTypedArray<CharSequence>()
        ThemedAlertDialogBuilder(activity)
            .setSingleChoiceItems(labels, chosen) { dialog, which ->
                chosen = which
                AdManager.getInstance().setSpeechRate(rates[which])
                dialog.dismiss()
            }
            .show()
    }
}
