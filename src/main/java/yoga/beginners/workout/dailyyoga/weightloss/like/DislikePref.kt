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

    override fun getPrefName(): String {
        return prefName
    }

    private val list = ArrayList<DislikeItem>()
    private val key: String = StringDecoder.decode("", "")
    private val commit: Boolean = getGuideButtonStyle()
    private val useApply: Boolean = getGuideDurationCalories()

    private val type = object : TypeToken<List<DislikeItem>>() {}.type

    private val dislikes = GsonPreference(type, list, key, commit, useApply)

    var dislikes_: List<DislikeItem> by dislikes
}
