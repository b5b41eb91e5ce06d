/*
 * Converts a JSON mapping of actions to resource versions into ActionDownload records, and also
 * provides an asset existence check and a shared download cache. parseMappingJson walks each
 * action object and turns every recognised resource entry into a pack object. That pack's
 * resourceKey becomes a key in a JSONObject for the action, and the object's string form is stored
 * with the action id. Packs with gender and theme variants read up to four sub-keys, text and
 * attrs read a single number, and any other object-valued key becomes a typed video pack named
 * after the key. The cache map is created once and always handed out as the same instance.
 */
package action.resource

import android.util.Log
import app.action2.ActionConfig
import analytics.AppContextHolder
import com.google.alpha.actionresource.db.ActionDownload
import java.io.InputStream
import java.util.concurrent.ConcurrentHashMap
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import resourcepack.AttrsPack
import resourcepack.Blue3DPack
import resourcepack.GymVideoPack
import resourcepack.LiveVideoPack
import resourcepack.LottiePack
import resourcepack.Pack2D
import resourcepack.Pack3D
import resourcepack.TextPack
import resourcepack.TypedVideoPack

/**
 * 资源配置转换
 */
object ActionMappingParser {
    /**
     * Opens the asset only to test that it can be opened. Any exception, including a missing file,
     * yields false; otherwise the stream is closed at once and true is returned.
     */
    @JvmStatic
    fun checkAssetExists(path: String): Boolean {
        val inputStream: InputStream? = try {
            AppContextHolder.getContext().getAssets().open(path)
        } catch (e: Exception) {
            // The miss is logged only when ActionConfig.isSyncEnabled() returns true.
            if (ActionConfig.isSyncEnabled()) {
                Log.d("checkIfAssetsExist", "not exit: $path")
            }
            return false
        }
        inputStream?.close()
        return true
    }

    /**
     * Expects a top-level JSON array of objects, each with an integer action_id. A JSONException
     * discards the whole result and returns an empty list, not the actions parsed so far. Causes
     * include a missing action_id, a non-object value under lottie, 2d, 3d, 3d_blue, gym or live,
     * or a non-integer variant.
     */
    @JvmStatic
    fun parseMappingJson(mappingJson: String): List<ActionDownload> {
        return try {
            val list = ArrayList<ActionDownload>()

            val jsonArray = JSONArray(mappingJson)
            val length = jsonArray.length()
            // Duplicate action ids are not merged; each array element yields its own record.
            for (i in 0 until length) {
                val actionJSONObject: JSONObject = jsonArray.getJSONObject(i)
                Log.e("mapping_debug","actionJSONObject="+actionJSONObject)
                val actionId = actionJSONObject.getInt("action_id")
                // Maps resourceKey to version for this action only; a later put with the same key
                // overwrites the earlier value.
                val resources = JSONObject()
                // The keys are copied to a list first, and then each one is dispatched by name
                // below.
                val keysList = actionJSONObject.keys().asSequence().toList()
                Log.e("mapping_debug","keysList="+keysList)
                for (key in keysList) {
                    Log.e("mapping_debug","key="+key)
                    // action_id was already read above and is skipped here; every other key
                    // selects a pack type.
                    when (key) {
                        "action_id" -> {}
                        "lottie" -> {
                            // Each of the four variant keys is optional. The two boolean arguments
                            // are (true, true) for men_white, (false, true) for women_white,
                            // (true, false) for men_black and (false, false) for women_black.
                            // Example: {"action_id":5,"lottie":{"men_white":2}} adds one entry,
                            // LottiePack(5, 2, true, true).resourceKey mapped to 2.
                            val subObj = actionJSONObject.getJSONObject("lottie")
                            if (subObj.has("men_white")) {
                                val value = subObj.getInt("men_white")
                                resources.put(LottiePack(actionId, value, true, true).resourceKey, value)
                            }
                            if (subObj.has("women_white")) {
                                val value = subObj.getInt("women_white")
                                resources.put(LottiePack(actionId, value, false, true).resourceKey, value)
                            }
                            if (subObj.has("men_black")) {
                                val value = subObj.getInt("men_black")
                                resources.put(LottiePack(actionId, value, true, false).resourceKey, value)
                            }
                            if (subObj.has("women_black")) {
                                val value = subObj.getInt("women_black")
                                resources.put(LottiePack(actionId, value, false, false).resourceKey, value)
                            }
                        }
                        "2d" -> {
                            // The 2d, 3d, 3d_blue, gym and live blocks repeat the lottie pattern
                            // with their own pack class; a missing variant simply adds nothing.
                            val subObj = actionJSONObject.getJSONObject("2d")
                            if (subObj.has("men_white")) {
                                val value = subObj.getInt("men_white")
                                resources.put(Pack2D(actionId, value, true, true).resourceKey, value)
                            }
                            if (subObj.has("women_white")) {
                                val value = subObj.getInt("women_white")
                                resources.put(Pack2D(actionId, value, false, true).resourceKey, value)
                            }
                            if (subObj.has("men_black")) {
                                val value = subObj.getInt("men_black")
                                resources.put(Pack2D(actionId, value, true, false).resourceKey, value)
                            }
                            if (subObj.has("women_black")) {
                                val value = subObj.getInt("women_black")
                                resources.put(Pack2D(actionId, value, false, false).resourceKey, value)
                            }
                        }
                        "3d" -> {
                            val subObj = actionJSONObject.getJSONObject("3d")
                            if (subObj.has("men_white")) {
                                val value = subObj.getInt("men_white")
                                resources.put(Pack3D(actionId, value, true, true).resourceKey, value)
                            }
                            if (subObj.has("women_white")) {
                                val value = subObj.getInt("women_white")
                                resources.put(Pack3D(actionId, value, false, true).resourceKey, value)
                            }
                            if (subObj.has("men_black")) {
                                val value = subObj.getInt("men_black")
                                resources.put(Pack3D(actionId, value, true, false).resourceKey, value)
                            }
                            if (subObj.has("women_black")) {
                                val value = subObj.getInt("women_black")
                                resources.put(Pack3D(actionId, value, false, false).resourceKey, value)
                            }
                        }
                        "3d_blue" -> {
                            val subObj = actionJSONObject.getJSONObject("3d_blue")
                            if (subObj.has("men_white")) {
                                val value = subObj.getInt("men_white")
                                resources.put(Blue3DPack(actionId, value, true, true).resourceKey, value)
                            }
                            if (subObj.has("women_white")) {
                                val value = subObj.getInt("women_white")
                                resources.put(Blue3DPack(actionId, value, false, true).resourceKey, value)
                            }
                            if (subObj.has("men_black")) {
                                val value = subObj.getInt("men_black")
                                resources.put(Blue3DPack(actionId, value, true, false).resourceKey, value)
                            }
                            if (subObj.has("women_black")) {
                                val value = subObj.getInt("women_black")
                                resources.put(Blue3DPack(actionId, value, false, false).resourceKey, value)
                            }
                        }
                        "text" -> {
                            // Unlike the variant blocks, optInt does not throw: a value that
                            // cannot be read as a number becomes 0, and the entry is still added.
                            val value = actionJSONObject.optInt("text")
                            resources.put(TextPack(actionId, value).resourceKey, value)
                        }
                        "attrs" -> {
                            // Follows the same optInt rule as text, but builds an AttrsPack.
                            val value = actionJSONObject.optInt("attrs")
                            resources.put(AttrsPack(actionId, value).resourceKey, value)
                        }
                        "gym" -> {
                            val subObj = actionJSONObject.getJSONObject("gym")
                            if (subObj.has("men_white")) {
                                val value = subObj.getInt("men_white")
                                resources.put(GymVideoPack(actionId, value, true, true).resourceKey, value)
                            }
                            if (subObj.has("women_white")) {
                                val value = subObj.getInt("women_white")
                                resources.put(GymVideoPack(actionId, value, false, true).resourceKey, value)
                            }
                            if (subObj.has("men_black")) {
                                val value = subObj.getInt("men_black")
                                resources.put(GymVideoPack(actionId, value, true, false).resourceKey, value)
                            }
                            if (subObj.has("women_black")) {
                                val value = subObj.getInt("women_black")
                                resources.put(GymVideoPack(actionId, value, false, false).resourceKey, value)
                            }
                        }
                        "live" -> {
                            val subObj = actionJSONObject.getJSONObject("live")
                            if (subObj.has("men_white")) {
                                val value = subObj.getInt("men_white")
                                resources.put(LiveVideoPack(actionId, value, true, true).resourceKey, value)
                            }
                            if (subObj.has("women_white")) {
                                val value = subObj.getInt("women_white")
                                resources.put(LiveVideoPack(actionId, value, false, true).resourceKey, value)
                            }
                            if (subObj.has("men_black")) {
                                val value = subObj.getInt("men_black")
                                resources.put(LiveVideoPack(actionId, value, true, false).resourceKey, value)
                            }
                            if (subObj.has("women_black")) {
                                val value = subObj.getInt("women_black")
                                resources.put(LiveVideoPack(actionId, value, false, false).resourceKey, value)
                            }
                        }
                        else -> {
                            // 其他以 key 为类型名的资源
                            val subObj = actionJSONObject.optJSONObject(key)
                            // optJSONObject returns null for a non-object value, so a key holding
                            // a string or number is skipped without failing the parse. An object
                            // value uses the key itself as the TypedVideoPack type name.
                            if (subObj != null) {
                                if (subObj.has("men_white")) {
                                    val value = subObj.getInt("men_white")
                                    // Example: key "stretch" holding {"women_black":7} for action
                                    // 5 adds TypedVideoPack("stretch", 5, 7, false,
                                    // false).resourceKey mapped to 7.
                                    resources.put(TypedVideoPack(key, actionId, value, true, true).resourceKey, value)
                                }
                                if (subObj.has("women_white")) {
                                    val value = subObj.getInt("women_white")
                                    resources.put(TypedVideoPack(key, actionId, value, false, true).resourceKey, value)
                                }
                                if (subObj.has("men_black")) {
                                    val value = subObj.getInt("men_black")
                                    resources.put(TypedVideoPack(key, actionId, value, true, false).resourceKey, value)
                                }
                                if (subObj.has("women_black")) {
                                    val value = subObj.getInt("women_black")
                                    resources.put(TypedVideoPack(key, actionId, value, false, false).resourceKey, value)
                                }
                            }
                        }
                    }
                }
                
                // 只有当resources不为空时才添加到列表中
                if (resources.length() > 0) {
                    // packageContent is the JSON text of the key-to-version map, for example
                    // {"<resourceKey>":2}.
                    val packageContent = resources.toString()
                    list.add(ActionDownload(actionId, packageContent))
                }
            }
            
            list
        } catch (e: JSONException) {
            // Only JSONException is caught here; any other exception from the loop reaches the
            // caller.
            Log.e("ActionResource", "convertMappingToActionDownloadList error", e)
            emptyList()
        }
    }

    /**
     * Returns the live map itself, not a copy; nothing in this object writes to it, so callers
     * fill and read it directly, and ConcurrentHashMap allows that from several threads without
     * external locking.
     */
    @JvmStatic
    fun getDownloadCache(): ConcurrentHashMap<Int,ActionDownload>{
        return downloadCache
    }

    /**
     * Created when the object is first loaded and never replaced, so every getDownloadCache call
     * sees the same map.
     */
    private val downloadCache = ConcurrentHashMap<Int,ActionDownload>()
}
