package com.google.alpha.actionresource.db

import android.content.ContentValues

/** One row of the action_mapping table: the mapping entry of action [actionId] as JSON text. */
class ActionJson(val actionId: Int, val actionJson: String) {

    fun toContentValues(): ContentValues {
        val values = ContentValues()
        values.put("action_id", actionId)
        values.put("action_json", actionJson)
        return values
    }
}
