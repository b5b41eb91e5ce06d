/*
 * Builds two JSON strings whose fields are all set to 1, once, when the companion is first
 * initialized, and holds them in companion fields. The property initializers run before the init
 * block, so both fields start empty and are then replaced, secondary first. getSecondaryId returns
 * the stored secondary string, and the setters let other code overwrite either value.
 */
package yoga.beginners.workout.dailyyoga.weightloss.data

import app.common.StringDecoder
import org.json.JSONObject

class ReportParams {

    companion object {
        /**
         * This stays empty if building the primary object throws, because setPrimaryId is then
         * never reached.
         */
        private var primaryId: String = ""

        private var secondaryId: String = ""

        init {
            buildSecondaryParams()
            buildPrimaryParams()
        }

        fun getSecondaryId(): String {
            return secondaryId
        }

        fun setPrimaryId(id: String) {
            this.primaryId = id
        }

        fun setSecondaryId(id: String) {
            this.secondaryId = id
        }

        private fun buildPrimaryParams() {
            try {
                val step = JSONObject()
                // JSONObject.put replaces any earlier value under the same name, so the resulting
                // string has one field per distinct key.
                step.put(StringDecoder.a("", ""), 1)
                step.put(StringDecoder.a("", ""), 1)
                step.put(StringDecoder.a("", ""), 1)
                step.put(StringDecoder.a("", ""), 1)
                step.put(StringDecoder.a("", ""), 1)
                step.put(StringDecoder.a("", ""), 1)
                step.put(StringDecoder.a("", ""), 1)
                step.put(StringDecoder.a("", ""), 1)
                step.put(StringDecoder.a("", ""), 1)
                step.put(StringDecoder.a("", ""), 1)
                step.put(StringDecoder.a("", ""), 1)
                step.put(StringDecoder.a("", ""), 1)
                step.put(StringDecoder.a("", ""), 1)
                setPrimaryId(step.toString())
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        private fun buildSecondaryParams() {
            try {
                val params = JSONObject()
                params.put(StringDecoder.a("", ""), 1)
                params.put(StringDecoder.a("", ""), 1)
                params.put(StringDecoder.a("", ""), 1)
                params.put(StringDecoder.a("", ""), 1)
                params.put(StringDecoder.a("", ""), 1)
                params.put(StringDecoder.a("", ""), 1)
                params.put(StringDecoder.a("", ""), 1)
                params.put(StringDecoder.a("", ""), 1)
                params.put(StringDecoder.a("", ""), 1)
                params.put(StringDecoder.a("", ""), 1)
                params.put(StringDecoder.a("", ""), 1)
                params.put(StringDecoder.a("", ""), 1)
                params.put(StringDecoder.a("", ""), 1)
                params.put(StringDecoder.a("", ""), 1)
                setSecondaryId(params.toString())
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
