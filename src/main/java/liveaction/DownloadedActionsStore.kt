/*
 * Persists downloaded-action strings in the Liveaction_sp SharedPreferences, keyed by gender and
 * by CacheStorage.getParamKey. saveDownloadedActions and getDownloadedActionsForParam use
 * prefix_key, or prefix_migrate for an empty key, while clearDownloadedActions and
 * getDownloadedActions touch only the bare prefix, so clearing leaves the suffixed entries in
 * place.
 */
package liveaction

import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils
import analytics.SharedPrefsProvider
import app.url.DownloadParam

fun clearDownloadedActions(context: Context, isMan: Boolean) {
    val keyPrefix = if (isMan) "downloaded_actions_man" else "downloaded_actions_woman"
    // commit writes synchronously, and its boolean result is discarded.
    getPrefs(context).edit().putString(keyPrefix, "").commit()
}

fun getDownloadedActions(context: Context, isMan: Boolean): String? {
    val keyPrefix = if (isMan) "downloaded_actions_man" else "downloaded_actions_woman"
    return getPrefs(context).getString(keyPrefix, "")
}

fun getDownloadedActionsForParam(context: Context, isMan: Boolean, downloadParam: DownloadParam): String? {
    val keyPrefix = if (isMan) "downloaded_actions_man" else "downloaded_actions_woman"

    val paramKey = CacheStorage.getParamKey(downloadParam)
    // For a man, key a_b reads downloaded_actions_man_a_b and an empty key reads
    // downloaded_actions_man_migrate; a missing entry returns an empty string.
    val key = if (!TextUtils.isEmpty(paramKey)) {
        "${keyPrefix}_$paramKey"
    } else {
        "${keyPrefix}_migrate"
    }

    return getPrefs(context).getString(key, "")
}

private fun getPrefs(context: Context): SharedPreferences = SharedPrefsProvider.contextFor(context,"Liveaction_sp").getSharedPreferences("Liveaction_sp", Context.MODE_PRIVATE)

fun saveDownloadedActions(context: Context, actions: String, isMan: Boolean, downloadParam: DownloadParam) {
    val keyPrefix = if (isMan) "downloaded_actions_man" else "downloaded_actions_woman"

    val paramKey = CacheStorage.getParamKey(downloadParam)

    val key = if (!TextUtils.isEmpty(paramKey)) {
        "${keyPrefix}_$paramKey"
    } else {
        "${keyPrefix}_migrate"
    }


    getPrefs(context).edit().putString(key, actions).commit()
}
