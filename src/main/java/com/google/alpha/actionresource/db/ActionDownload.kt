package com.google.alpha.actionresource.db

import android.content.ContentValues
import org.json.JSONException
import org.json.JSONObject

/**
 * One row of the action_download table: the resource versions of action [actionId], kept as a JSON
 * object from resource key (e.g. "live_men_white") to version.
 */
class ActionDownload(val actionId: Int, val versionJson: String?) {

    /** The version stored for [resourceKey], or -1 when there is none. */
    fun getVersion(resourceKey: String): Int {
        if (versionJson.isNullOrEmpty()) {
            return -1
        }
        return try {
            JSONObject(versionJson).optInt(resourceKey, -1)
        } catch (e: JSONException) {
            -1
        }
    }

    fun toContentValues(): ContentValues {
        val values = ContentValues()
        values.put("action_id", actionId)
        values.put("version_json", versionJson)
        return values
    }
}
