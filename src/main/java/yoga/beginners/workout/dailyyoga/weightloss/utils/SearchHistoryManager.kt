/*
 * Keeps a short, most-recent-first list of search strings in private SharedPreferences, stored as
 * one Gson JSON array under a single key. addSearch reads the whole list, edits it in memory and
 * writes it back, so every change replaces the stored value. After clearSearch removes the key,
 * getStringList returns an empty list.
 */
package yoga.beginners.workout.dailyyoga.weightloss.utils

import android.content.Context
import android.content.SharedPreferences
import app.common.StringDecoder
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

object SearchHistoryManager {
    private val PREF_NAME = StringDecoder.decode("", "")
    private val KEY_LIST = StringDecoder.decode("", "")

    private fun getPrefs(context: Context): SharedPreferences {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
    }

    private fun saveList(context: Context, list: List<String>) {
        val json = Gson().toJson(list)
        getPrefs(context).edit().putString(KEY_LIST, json).apply()
    }

    // 获取列表
    fun getStringList(context: Context): MutableList<String> {
        val json = getPrefs(context).getString(KEY_LIST, null)
        if (json == null) {
            return ArrayList()
        }

        val type = object : TypeToken<List<String>>(){}.type

        // A missing key already returned early. A stored JSON null parses to null here and also
        // falls back to a new empty list.
        val list = Gson().fromJson<MutableList<String>>(json, type)
        return list ?: ArrayList()
    }

    // 添加字符串到头部
    fun addSearch(context: Context, newString: String) {
        // For example, with A,B,C,D,E stored, adding C gives C,A,B,D,E with nothing dropped.
        // Adding a new F instead gives six entries, and the trailing E is removed.
        val list = getStringList(context) // 先拿出来

        // 逻辑：去重（如果已存在，先删除旧的）
        list.remove(newString)

        // 逻辑：添加到头部
        list.add(0, newString)

        // 逻辑：限制总数为5
        if (list.size > 5) {
            // 删除最后一个（最旧的那个）
            list.removeAt(list.size - 1)
        }

        saveList(context, list) // 保存回去
    }

    // 清空列表
    fun clearSearch(context: Context) {
        getPrefs(context).edit().remove(KEY_LIST).apply()
    }
}
