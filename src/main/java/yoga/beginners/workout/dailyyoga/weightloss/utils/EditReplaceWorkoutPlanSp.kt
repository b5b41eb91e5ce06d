package yoga.beginners.workout.dailyyoga.weightloss.utils

import analytics.AppContextHolder
import com.google.gson.Gson
import com.google.gson.avo.ActionListVo
import com.google.gson.avo.WorkoutVo
import com.google.gson.reflect.TypeToken
import app.common.StringDecoder
import exercise.model.ExerciseVo
import prefs.BasePreferences
import com.google.gson.annotations.SerializedName
import workout.WorkoutManager

/**
 * Stores, per workout, which actions were replaced (old action id -> replacing action).
 *
 * Preference key: dislike_replace_action_${workoutId}
 */
class EditReplaceWorkoutPlanSp(private val workoutId:Long) : BasePreferences() {


    companion object{

        fun applyReplacements(workoutVo: WorkoutVo):WorkoutVo{
            // Load action replacement info from local storage (old action ID -> new action ID) and apply it to the current workoutVo
            val replaceInfo = EditReplaceWorkoutPlanSp(workoutVo.workoutId).getReplaceMap()
             for (i in 0 until workoutVo.dataList.size) {
                val actionInfo = workoutVo.dataList[i]
                if (replaceInfo[actionInfo.actionId] == null) continue
                val exerciseMap: HashMap<Int, ExerciseVo> = HashMap(
                    WorkoutManager.getInstance().getExerciseMap(AppContextHolder.getContext())
                )
                val dirConfigMap = HashMap(
                    WorkoutManager.getInstance().getActionFramesMap(AppContextHolder.getContext())
                )
                val dataList = workoutVo.dataList
                for (j in dataList.indices) {
                    val a: ActionListVo = dataList[j]
                    val oldActionId = a.actionId
                    if (replaceInfo[oldActionId] != null) {
                        val newAction = replaceInfo[oldActionId]?.getActionId()
                        var exercise = exerciseMap[newAction] ?: continue
                        val act: ActionListVo = ActionLevelConfig.toActionListVo(
                            exercise,
                            workoutVo.workoutId
                        )
                        convertActionTime(a, act)
                        workoutVo.dataList[j] = act
                        val exerciseMapMap: MutableMap<Int?, ExerciseVo?> =
                            workoutVo.exerciseVoMap
                        val actionId1 = a.actionId //本来的actionId
                        val exerciseVo = exerciseMapMap[actionId1]
                        if (exerciseVo != null) {
                            // put a copy of the exercise, not the cached instance
                            try {
                                val json = Gson().toJson(exercise)
                                exercise = Gson().fromJson(json, ExerciseVo::class.java)
                            } catch (e: Exception) {
                            }

                            exerciseMapMap[newAction] = exercise
                            exerciseMapMap[newAction]!!.unit =  act.unit
                            workoutVo.actionFramesMap[newAction] =  dirConfigMap[newAction]
                        }
                    }
                }
                break
            }

            return workoutVo
        }
    }

    override fun preferencesName(): String {
        return "dislike_replace_action_$workoutId"
    }
    private var replaceMapPref: String by stringPref("", StringDecoder.decode("", ""))
    fun getReplaceMapJson(): String {
        return replaceMapPref
    }

    fun getReplaceMap(): HashMap<Int,ReplaceEntry> {
        val jsonStr = getReplaceMapJson()
        if(jsonStr.isEmpty()){
            return  hashMapOf()
        }
        try {
            val json =  Gson().fromJson<HashMap<Int,ReplaceEntry>>(
                jsonStr,
                object : TypeToken<HashMap<Int,ReplaceEntry>>() {}.type
            )
            return json
        }catch (e:Exception){
            e.printStackTrace()
        }
        return hashMapOf()
    }

    fun setReplaceMapJson(json: String){
        replaceMapPref = json
    }

    /**
     * Add or update an entry: oldActionId -> newEntry.
     * Entries that pointed to oldActionId are pointed to newActionId as well.
     */
    fun replaceAction(oldActionId: Int, newActionId: Int) {
        if(oldActionId == newActionId) return
        val current = getReplaceMap()
        for(k in current.keys){
            val entry = current[k]!!
            if(entry.getActionId() == oldActionId){
                current[k] = ReplaceEntry(actionId = newActionId)
            }
        }
        current[oldActionId] = ReplaceEntry(actionId = newActionId)

        setReplaceMapJson(Gson().toJson(current))
    }


    class ReplaceEntry (actionId: Int) {

        /** Id of the replacing action */
        @SerializedName(value = "b")
        private val actionId: Int

        /** Save time */
        @SerializedName(value = "a")
        private val savedAt: Long = System.currentTimeMillis()
        fun getSavedAt(): Long {
            return savedAt
        }

        fun getActionId(): Int {
            return actionId
        }

        init {
            this.actionId = actionId
        }
    }
}
