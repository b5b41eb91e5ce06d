/*
 * Loads exercise definitions from a locale-named asset file, turns its JSON array into ExerciseVo
 * objects keyed by id, and keeps one name-sorted map per locale code in a concurrent map. Both
 * loadActions and loadTips go through loadActionsByCode, which returns a cached map when one
 * exists and otherwise reads the asset through AssetDecoder and parses it with parseActions. The
 * localeCode property picks the asset name from the current locale. Cache entries are keyed by
 * locale code alone, so the folder argument plays no part in a cache hit.
 */
package app.cache

import analytics.EventLogger
import android.content.Context
import android.text.TextUtils
import assets.AssetDecoder
import exercise.model.ExerciseItem
import exercise.model.ExerciseVo
import exercise.model.GuideTips
import locale.LocaleHelper
import java.io.File
import java.text.Collator
import java.util.concurrent.ConcurrentHashMap
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * 動作資料快取
 */
object ActionCache {

    /**
     * 快取動作資料
     */
    private val cache = ConcurrentHashMap<String, Map<Int, ExerciseVo>>()

    /**
     * 去除轉換符文字
     */
    private fun unescape(s: String?): String {
        // Replaces literal backslash sequences with the characters they stand for, so the two
        // characters backslash and n become one newline. Null input gives an empty string.
        if (s != null) {
            var result: String = s
            result = result.replace("\\n", "\n")
            result = result.replace("\\'", "'")
            result = result.replace("\\’", "’")
            result = result.replace("\\\"", "\"")
            return result
        }
        return ""
    }

    /**
     * 由JSON陣列中讀取訓練提示資料
     */
    private fun parseTips(array: JSONArray): List<GuideTips?> {
        val items: MutableList<GuideTips?> = ArrayList<GuideTips?>()
        // A JSONException ends the loop but keeps what was built, so if the third entry lacks
        // "type", the first two tips are still returned.
        try {
            val size = array.length()
            for (i in 0..<size) {
                val obj = array.getJSONObject(i)
                val type = obj.getInt("type")
                val text = unescape(obj.getString("text"))
                val item = GuideTips(type, text)
                items.add(item)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return items
    }

    /**
     * 動作名稱排序比較函式
     */
    private fun compareByName(m1: Pair<Int, ExerciseVo>, m2: Pair<Int, ExerciseVo>): Int {
        // Ordering follows the collation rules of the current locale rather than raw character
        // codes, so it can differ between languages.
        val collator = Collator.getInstance(LocaleHelper.getCurrentLocale())
        return collator.compare(m1.second.name, m2.second.name)
    }

    /**
     * 讀取訓練動作提示資料
     */
    fun loadTips(context: Context, folder: String): Map<Int, List<GuideTips>> {
        // Only actions whose coachTips list is non-null and non-empty get an entry, so callers see
        // no key for actions without tips.
        val tips: MutableMap<Int, List<GuideTips>> = HashMap<Int, List<GuideTips>>()
        val code = localeCode

        val map = loadActionsByCode(context, folder, code)
        for (key in map.keys) {
            // The key comes from this map's own key set, so the lookup finds a value.
            val vo = map.get(key)!!
            val items = vo.coachTips
            if (items != null && items.size > 0) {
                tips.put(key, items)
            }
        }
        return tips
    }

    /**
     * 讀取訓練動作資料
     */
    fun loadActions(context: Context, folder: String): Map<Int, ExerciseVo> {
        val code = localeCode
        return loadActionsByCode(context, folder, code)
    }

    /**
     * 讀取動作資料
     */
    fun loadActionsByCode(context: Context, folder: String, code: String = localeCode): Map<Int, ExerciseVo> {
        val cacheMap = cache.get(code)
        // An empty cached map counts as a miss, so the asset is read and parsed again.
        if (cacheMap != null && !cacheMap.isEmpty()) {
            return cacheMap
        } else {
            // For example, folder "actions" and code "en_US" give "actions/en_US". An empty folder
            // uses the code alone.
            val file = if (folder.isEmpty()) code else folder + File.separator + code
            val json = AssetDecoder.readText(context.getAssets(), file)
            // Missing or empty asset text returns a fresh empty map without caching it, so the
            // next call tries the read again.
            if (json != null && !json.isEmpty()) {
                val map = parseActions(context, json)
                val array: List<Pair<Int, ExerciseVo>> = map.toList()
                val sorted = array.sortedWith(
                    Comparator { m1: Pair<Int, ExerciseVo>, m2: Pair<Int, ExerciseVo> ->
                        compareByName(
                            m1,
                            m2
                        )
                    })
                // toMap keeps the list's entry order, so iterating the returned map yields actions
                // in name order.
                val sortedMap = sorted.toMap()
                // Two threads that miss at the same time may both parse, and the later put
                // replaces the earlier map.
                cache.put(code, sortedMap)
                return sortedMap
            } else {
                return HashMap<Int, ExerciseVo>()
            }
        }
    }

    /**
     * 讀取訓練動作資料
     */
    fun parseActions(context: Context, json: String?): Map<Int, ExerciseVo> {
        val map = HashMap<Int, ExerciseVo>()
        // A null or empty string logs an "error" event and returns an empty map, which
        // loadActionsByCode then does not cache.
        if (TextUtils.isEmpty(json)) {
            EventLogger.logEvent(context, "SOAnalysis", "error")
            return map
        }
        try {
            // Any JSONException, such as an entry lacking "id", "name", "unit", "alternation",
            // "speed" or "tips", stops the loop. Entries already put stay in the map, and an
            // "exception" event is logged.
            val root = JSONArray(json)
            val actionSize = root.length()
            for (i in 0..<actionSize) {
                val vo = ExerciseVo()
                val obj = root.getJSONObject(i)

                // id
                val id = obj.getInt("id")
                // 動作名稱
                val name = obj.getString("name")
                // 單位
                val unit = obj.getString("unit")
                // optString yields an empty string when the key is absent, unlike the getString
                // calls above, which throw.
                val remark = obj.optString("levelid")
                // 動作影片連結
                val videoUrl = obj.optString("videoUrl")
                // 介紹
                val introduce = obj.optString("introduce")
                // 圖片路徑
                val imagePath = obj.optString("imagePath")

                // 動作優點提示
                val benefitArray: JSONArray? = obj.optJSONArray("benefit")
                // benefit stays null when the key is absent, whereas every other list field is set
                // to an empty list.
                var benefit: List<GuideTips?>? = null
                if (benefitArray != null) {
                    benefit = parseTips(benefitArray)
                }

                // 訓練的部位
                var idString = ""
                if (obj.has("muscle")) {
                    idString = obj.getString("muscle")
                }
                // wmspeed,缺少或為 0 時預設 1000
                var wmSpeed = 0
                if (obj.has("wmspeed")) {
                    wmSpeed = obj.getInt("wmspeed")
                }
                if (wmSpeed == 0) {
                    wmSpeed = 1000
                }
                // 左右交替
                val alternation = obj.getBoolean("alternation")
                // 速度,為 0 時預設 1000
                var speed = obj.getInt("speed")
                if (speed == 0) {
                    speed = 1000
                }
                // 千卡值
                val kaluli: Double
                // Presence of "kaluli" is stored separately as enabled, so a present zero can be
                // told apart from a missing value, which becomes 0.0.
                val enabledKaluli = obj.has("kaluli")
                kaluli = if (enabledKaluli) obj.optDouble("kaluli") else 0.0

                // 男性千卡值
                val manKaluli = obj.optDouble("mankaluli")
                // 女性千卡值
                val womanKaluli = obj.optDouble("womankaluli")
                // A missing "etype" gives a level of 0.
                val level = obj.optInt("etype")

                // 器材 id 列表
                val tags: MutableList<String?> = ArrayList<String?>()
                // Each element is read with optString, so non-string elements are stored in their
                // string form, and an error while reading skips only the remaining equipment ids.
                if (obj.has("qicai")) {
                    val qicaiArray: JSONArray? = obj.optJSONArray("qicai")
                    if (qicaiArray != null) {
                        try {
                            for (k in 0..<qicaiArray.length()) {
                                val item = qicaiArray.optString(k)
                                tags.add(item)
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }

                // 配速列表
                val pairs: MutableList<ExerciseItem?> = ArrayList<ExerciseItem?>()
                val extraPairs: MutableList<ExerciseItem?> = ArrayList<ExerciseItem?>()
                if (obj.has("playspeeds")) {
                    val playObj: JSONObject? = obj.optJSONObject("playspeeds")
                    if (playObj != null) {
                        val manArray: JSONArray? = playObj.optJSONArray("man")
                        val womanArray: JSONArray? = playObj.optJSONArray("woman")
                        // Pace lists are read only when both "man" and "woman" arrays exist. An
                        // element lacking "name" or "speed" throws outside any inner catch and
                        // stops the whole parse.
                        if (manArray != null && womanArray != null) {
                            var k = 0
                            val size = manArray.length()
                            while (k < size) {
                                val item = manArray.getJSONObject(k)
                                val pair = ExerciseItem()
                                pair.label = item.getString("name")
                                pair.count = item.getInt("speed")
                                pairs.add(pair)
                                k++
                            }
                            k = 0
                            val size2 = womanArray.length()
                            while (k < size2) {
                                val item = womanArray.getJSONObject(k)
                                val pair = ExerciseItem()
                                pair.label = item.getString("name")
                                pair.count = item.getInt("speed")
                                extraPairs.add(pair)
                                k++
                            }
                        }
                    }
                }

                // 組合動作
                val typeIds: MutableList<Int?> = ArrayList<Int?>()
                // Non-numeric elements become 0 through optInt. Any error drops only the remaining
                // group ids and keeps the entry.
                try {
                    if (obj.has("groupactions")) {
                        val array: JSONArray? = obj.optJSONArray("groupactions")
                        if (array != null) {
                            var k = 0
                            val size = array.length()
                            while (k < size) {
                                val type = array.optInt(k)
                                typeIds.add(type)
                                k++
                            }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                // 替換動作
                val levelIds: MutableList<Int?> = ArrayList<Int?>()
                // Same handling as the group ids above: optInt turns non-numeric elements into 0,
                // and errors only end this list.
                try {
                    if (obj.has("replaceaction")) {
                        val array: JSONArray? = obj.optJSONArray("replaceaction")
                        if (array != null) {
                            var k = 0
                            val size = array.length()
                            while (k < size) {
                                val type = array.optInt(k)
                                levelIds.add(type)
                                k++
                            }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                // 動作類型
                var type = 0
                // A missing or non-numeric "classid" leaves the type at 0.
                if (obj.has("classid")) {
                    type = obj.optInt("classid")
                }

                // 訓練動作提示
                val array = obj.getJSONArray("tips")
                val tips = parseTips(array)

                vo.id = id
                vo.unit = unit
                vo.name = unescape(name)
                vo.videoUrl = videoUrl
                vo.introduce = unescape(introduce)
                vo.benefit = benefit
                vo.imagePath = imagePath
                vo.alternation = alternation
                vo.speed = speed

                vo.coachTips = tips
                vo.idString = idString
                vo.wmSpeed = wmSpeed
                // Runs only after idString and wmSpeed are set on the object.
                vo.parseIdString()

                vo.pairs = pairs
                vo.extraPairs = extraPairs
                vo.typeIds = typeIds
                vo.levelIds = levelIds

                vo.type = type

                // The values are stored as they stand: "kaluli" goes into durationSec, "mankaluli"
                // into caloriesPerSec, and "womankaluli" into metValue.
                vo.durationSec = kaluli
                vo.enabled = enabledKaluli
                vo.caloriesPerSec = manKaluli
                vo.metValue = womanKaluli
                vo.level = level
                vo.tags = tags
                vo.remark = remark
                // A later entry with the same id replaces the earlier one.
                map.put(id, vo)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
            EventLogger.logEvent(context, "SOAnalysis", "exception")
        }
        return map
    }

    /**
     * Maps the current locale to an asset file name. For example, "in" or "id" gives "in_ID", "he"
     * gives "iw", Spanish in Mexico gives "es-mx", English in the US gives "en_US", and a locale
     * without a country gives just its language.
     */
    val localeCode: String
        get() {
            val locale = LocaleHelper.getCurrentLocale()
            val language = locale.language
            val country = locale.country
            // Language matches ignore case, so "IN" and "in" give the same code.
            if ("in".equals(language, true) ||
                "id".equals(language, true)
            ) {
                // 印尼語
                return "in_ID"
            } else if ("he".equals(language, true)) {
                // 希伯來語
                return "iw"
            } else if ("th".equals(language, true)) {
                // 泰文
                return "th"
            } else if ("pt".equals(language, true)) {
                // 葡萄牙文
                return "pt"
            } else if ("es".equals(language, true)) {
                // 西班牙文
                if ("MX".equals(country, true)) {
                    // 西班牙文(墨西哥)
                    return "es-mx"
                } else {
                    // 西班牙文
                    return "es"
                }
            } else if (language.isEmpty()) {
                // An empty language is returned unchanged, without looking at the country.
                return language
            } else if (country == null || country.isEmpty()) {
                return language
            } else {
                // Uses an underscore here, while the Mexican Spanish branch uses a lowercase
                // hyphenated form.
                return language + "_" + country
            }
        }
}
