package downloadkit

import com.google.alpha.actionresource.db.ActionJson
import org.json.JSONArray
import org.json.JSONException

/** Splits the downloaded action mapping (a JSON array of per-action objects) into one entry per action. */
object ActionJsonParser {

    /** Text that is not a JSON array, or an entry without a numeric action_id, gives an empty list. */
    fun parse(content: String): List<ActionJson> {
        return try {
            val array = JSONArray(content)
            val list = ArrayList<ActionJson>()
            for (i in 0 until array.length()) {
                val item = array.getJSONObject(i)
                list.add(ActionJson(item.getInt("action_id"), item.toString()))
            }
            list
        } catch (e: JSONException) {
            ActionLog.error("parse action mapping error", e)
            emptyList()
        }
    }
}
