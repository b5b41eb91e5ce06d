package app.prefcore

import android.content.SharedPreferences

/** Saves the edit at once ([commit]) or in the background. */
fun SharedPreferences.Editor.applyOrCommit(commit: Boolean) {
    if (commit) {
        commit()
    } else {
        apply()
    }
}
