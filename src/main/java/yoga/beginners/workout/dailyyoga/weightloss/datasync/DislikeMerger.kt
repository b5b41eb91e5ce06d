/*
 * Merges a remote and a local dislike list into one list in which each workout/action pair appears
 * once, keeping whichever copy has the larger updateTime. Each list is read as a JSON string from
 * a decoded field of its JSON object and parsed with Gson. The lists are then keyed and combined,
 * remote first. The result is stored in DislikePref and written back as a JSON string into
 * mergedJson.
 */
package yoga.beginners.workout.dailyyoga.weightloss.datasync

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import app.common.StringDecoder
import model.DislikeItem as ListItem
import org.json.JSONException
import org.json.JSONObject
import yoga.beginners.workout.dailyyoga.weightloss.like.DislikePref
import java.lang.reflect.Type
import java.util.LinkedHashMap

class DislikeMerger {
    @Throws(JSONException::class)
    fun merge(remoteJson: JSONObject, localJson: JSONObject, mergedJson: JSONObject) {
        val remoteStr: String = remoteJson.optString(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
        val localStr: String = localJson.optString(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
        // The anonymous TypeToken subclass keeps the generic ArrayList<ListItem> type so that Gson
        // builds ListItem elements, not untyped maps.
        val listType: Type = object : TypeToken<ArrayList<ListItem>?>() {
        }.type
        val gson: Gson = GsonBuilder().create()
        val remoteList: ArrayList<ListItem>? = gson.fromJson<ArrayList<ListItem>?>(remoteStr, listType)
        val localList: ArrayList<ListItem>? = gson.fromJson<ArrayList<ListItem>?>(localStr, listType)
        // items are keyed by their two ids
        val remoteMap: Map<String, ListItem> = remoteList!!.associateBy { listItem: ListItem -> "${listItem.workoutId}_${listItem.actionId}" }
        val localMap: Map<String, ListItem> = localList!!.associateBy { listItem: ListItem -> "${listItem.workoutId}_${listItem.actionId}" }
        val mergedMap: MutableMap<String, ListItem> = LinkedHashMap<String, ListItem>()
        // Remote entries go in first, so an updateTime tie keeps the remote copy. LinkedHashMap
        // keeps remote order and adds local-only keys after it.
        mergedMap.putAll(remoteMap)
        for (key: String in localMap.keys) {
            if (mergedMap.containsKey(key)) {
                val localItem = localMap.get(key)!!
                val remoteItem = remoteMap.get(key)!!
                // For example, local 200 against remote 150 puts the local item in; 150 against
                // 150 leaves the remote one.
                if (localItem.updateTime > remoteItem.updateTime) {
                    mergedMap.put(key, localItem)
                }
            } else {
                mergedMap.put(key, localMap.get(key)!!)
            }
        }
        val resultList = mergedMap.values.toList()
        DislikePref.dislikes = resultList
        mergedJson.put(StringDecoder.decode("", ""), gson.toJson(resultList, listType))
    }
}
