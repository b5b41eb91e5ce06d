/*
 * Supplies Gson's fromJson with the generic type for a JSON array of ActionListVo.
 */
package yoga.beginners.workout.dailyyoga.weightloss.datasync

import com.google.gson.avo.ActionListVo
import com.google.gson.reflect.TypeToken

internal class UpdateEditPlanSpTypeOfDataListTypeToken : TypeToken<List<ActionListVo>>()
