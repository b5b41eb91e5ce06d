/*
 * Holds reminder settings in a separate preferences store. The reminder list and a list of
 * timestamps are stored as JSON through GsonPreference with empty defaults, and reminderTime is a
 * string preference. When the object is first used, the init block migrates a string from AppPrefs
 * if the new value is empty, copies a second legacy string if present, and then removes three
 * legacy keys in one AppPrefs edit.
 */
package yoga.beginners.workout.dailyyoga.weightloss.utils

import android.content.SharedPreferences
import app.common.StringDecoder
import app.prefs.GsonPreference
import app.settings.AppPrefs
import com.google.gson.reflect.TypeToken
import prefs.BasePreferences
import kotlin.properties.ReadWriteProperty
import yoga.beginners.workout.dailyyoga.weightloss.utils.reminder.ReminderItem

object ReminderPref : BasePreferences() {

    private val prefName = StringDecoder.decode("", "")
    private val reminderItemsDelegate: ReadWriteProperty<ReminderPref, List<ReminderItem>> = GsonPreference(
        object : TypeToken<List<ReminderItem>>() {}.type,
        mutableListOf(),
        StringDecoder.decode("", ""),
        isCommitByDefault(),
        true
    )
    private val reminderTimeDelegate: ReadWriteProperty<ReminderPref, String> = stringPref(
        StringDecoder.decode("", ""),
        StringDecoder.decode("", ""),
        isCacheEnabled = true
    )
    private val reminderTimestampsDelegate: ReadWriteProperty<ReminderPref, List<Long>> = GsonPreference(
        object : TypeToken<List<Long>>() {}.type,
        mutableListOf(),
        StringDecoder.decode("", ""),
        isCommitByDefault(),
        true
    )
    private val reminderSecondaryDelegate: ReadWriteProperty<ReminderPref, String> = stringPref(
        StringDecoder.decode("", ""),
        StringDecoder.decode("", ""),
        isCacheEnabled = true
    )

    var reminderItems: List<ReminderItem> by reminderItemsDelegate
    var reminderTimestamps: List<Long> by reminderTimestampsDelegate
    var reminderTime: String by reminderTimeDelegate

    override fun preferencesName(): String = prefName

    // Moves the values from the legacy preferences once and removes the old keys.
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
        // An empty new value means the migration has not happened yet. Once it is written, later
        // loads skip this whole block.
        if (oldValue != null && newValue == "") {
            putString(
                StringDecoder.decode("", ""),
                oldValue,
                true
            )
            val secondaryValue = AppPrefs.getString(
                context,
                StringDecoder.decode("", ""),
                null
            )
            // The second value is copied only inside this branch. It is therefore never migrated
            // on its own when the first value is missing or already moved.
            if (secondaryValue != null) {
                putString(
                    StringDecoder.decode("", ""),
                    secondaryValue
                )
            }
            // The removal runs after both copies, so if a copy throws, the old values are still in
            // AppPrefs.
            AppPrefs.editPrefs(context, { editor ->
                removeLegacyKeys(editor)
            }, false)
        }
    }

    /**
     * Puts all three removals on the editor passed in by editPrefs, so they go into a single edit.
     */
    private fun removeLegacyKeys(editor: SharedPreferences.Editor) {
        editor.remove(StringDecoder.decode("", ""))
        editor.remove(StringDecoder.decode("", ""))
        editor.remove(StringDecoder.decode("", ""))
    }
}
