/*
 * Stores a list of DislikeItem entries in a named preferences file and exposes it as the dislikes
 * property. Reads and writes of that property go through the Gson-backed dislikesPref built from
 * the fields above it.
 */
package yoga.beginners.workout.dailyyoga.weightloss.like

import model.DislikeItem
import prefs.BasePreferences
import app.prefs.GsonPreference
import com.google.gson.reflect.TypeToken
import app.common.StringDecoder

object DislikePref : BasePreferences() {

    @JvmField
    val prefKey: String = StringDecoder.decode("", "")

    private val prefName: String = StringDecoder.decode("", "")

    override fun preferencesName(): String {
        return prefName
    }

    private val list = ArrayList<DislikeItem>()
    private val key: String = StringDecoder.decode("", "")
    private val commit: Boolean = isCommitByDefault()
    private val useApply: Boolean = true

    private val type = object : TypeToken<List<DislikeItem>>() {}.type

    /**
     * Object properties initialize in declaration order, so type, list, key and the flags must
     * stay above this line or they would still be unset here.
     */
    private val dislikesPref = GsonPreference<List<DislikeItem>>(type, list, key, commit, useApply)

    var dislikes: List<DislikeItem> by dislikesPref
}
