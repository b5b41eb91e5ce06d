/*
 * Turns an ExerciseVo into an ActionListVo with id, unit and duration, and maps level keys to 1
 * through 4 through a HashMap built once, on the first read of levelMap.
 */
package yoga.beginners.workout.dailyyoga.weightloss.utils

import com.google.gson.avo.ActionListVo
import app.common.StringDecoder
import exercise.model.ExerciseVo

class ActionLevelConfig {

     companion object ActionLevelFactory {
        @JvmField
        val levelKeyOne = StringDecoder.decode("", "")
        @JvmField
        val levelKeyTwo = StringDecoder.decode("", "")
        @JvmField
        val levelKeyThree = StringDecoder.decode("", "")
        @JvmField
        val levelKeyFour = StringDecoder.decode("", "")

        private val levelMapSource = lazy { buildLevelMap() }

        val levelMap: HashMap<String, Int> get() = levelMapSource.value

        /**
         * Duration: videoType 653 forces a decoded unit and gives 30 when the exercise has no type
         * ids, else 20; other types keep the exercise unit and get 30 or 20 the same way only when
         * it equals a decoded constant, else 10. Alternating exercises then double it unless the
         * unit equals a second decoded constant, so a plain 10 becomes 20.
         */
        fun toActionListVo(exercise: ExerciseVo, videoType: Long): ActionListVo {
            val isPremiumMode = videoType == 653L
            
            val actionList = ActionListVo().apply {
                actionId = exercise.id
                
                if (isPremiumMode) {
                    unit = StringDecoder.decode("", "")
                    val typeIds = exercise.typeIds
                    time = if (typeIds == null || typeIds.isEmpty()) 30 else 20
                } else {
                    unit = exercise.unit
                    if (unit == StringDecoder.decode("", "")) {
                        val typeIds = exercise.typeIds
                        time = if (typeIds == null || typeIds.isEmpty()) 30 else 20
                    } else {
                        time = 10
                    }
                }
                
                if (unit != StringDecoder.decode("", "") && exercise.alternation) {
                    time *= 2
                }
            }
            return actionList
        }

        private fun buildLevelMap(): HashMap<String, Int> {
            val map = HashMap<String, Int>()
            map[StringDecoder.decode("", "")] = 1
            map[StringDecoder.decode("", "")] = 2
            map[StringDecoder.decode("", "")] = 3
            map[StringDecoder.decode("", "")] = 4
            return map
        }

        /**
         * Keys absent from the map, including any unknown level string, give 0 rather than
         * throwing.
         */
        fun levelOf(level: String): Int {
            return if (levelMap[level] != null) {
                levelMap[level]!!
            } else {
                0
            }
        }
    }
}
