/*
 * Keeps the exercise progress list in its own preferences store, named by preferencesName,
 * serialised as JSON through GsonPreference with an empty list as the default. When the object is
 * first used, the init block copies one string from the shared AppPrefs store into this store and
 * then deletes the old key.
 */
package yoga.beginners.workout.dailyyoga.weightloss.utils

import app.common.StringDecoder
import app.prefs.GsonPreference
import app.settings.AppPrefs
import com.google.gson.reflect.TypeToken
import prefs.BasePreferences
import kotlin.properties.ReadWriteProperty
import yoga.beginners.workout.dailyyoga.weightloss.workout.vo.ExerciseProgressVo

object ProgressPref : BasePreferences() {

    private val prefName = StringDecoder.decode("", "")
    private val progressListDelegate: ReadWriteProperty<ProgressPref, List<ExerciseProgressVo>> = GsonPreference(
        object : TypeToken<List<ExerciseProgressVo>>() {}.type,
        mutableListOf(),
        StringDecoder.decode("", ""),
        isCommitByDefault(),
        true
    )

    var progressList: List<ExerciseProgressVo> by progressListDelegate

    override fun preferencesName(): String = prefName

    // Moves the value from the legacy preferences once.
    init {
        val oldValue = AppPrefs.getString(
            context,
            StringDecoder.decode("", ""),
            null
        )
        val newValue = getString(
            StringDecoder.decode("", ""),
            ""
        )
        // The copy runs only when an old value exists and the new key is still empty or absent. A
        // second run, or a user who already has new data, is therefore left untouched.
        if (oldValue != null && newValue == "") {
            putString(
                StringDecoder.decode("", ""),
                oldValue,
                true
            )
            AppPrefs.removeKey(
                context,
                StringDecoder.decode("", "")
            )
        }
    }
}
