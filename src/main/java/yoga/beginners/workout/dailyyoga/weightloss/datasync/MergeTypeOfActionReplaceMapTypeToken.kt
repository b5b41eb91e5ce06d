/*
 * Supplies Gson's fromJson with the full generic type: Int keys mapped to ReplaceEntry values.
 */
package yoga.beginners.workout.dailyyoga.weightloss.datasync

import com.google.gson.reflect.TypeToken
import yoga.beginners.workout.dailyyoga.weightloss.utils.EditReplaceWorkoutPlanSp.ReplaceEntry

internal class MergeTypeOfActionReplaceMapTypeToken : TypeToken<Map<Int, ReplaceEntry>>()
