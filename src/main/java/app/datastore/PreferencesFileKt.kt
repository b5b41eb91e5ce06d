/*
 * Maps a preferences name to its DataStore file, adding the .preferences_pb suffix.
 */
package app.datastore

import android.content.Context
import androidx.datastore.dataStoreFile
import java.io.File

internal fun Context.preferencesFile(name: String): File = dataStoreFile("$name.preferences_pb")
