/*
 * Parses a JSON string once, at construction, into read-only lists of integer tags plus a type tag
 * and two flags. The raw string is kept as json and is carried along when the object is
 * serialized. Each list comes from its own parser, which reads one optional array key. A parser
 * returns an empty list when the key is absent, isn't an array or is empty, and it catches any
 * exception by printing its stack trace.
 */
package app.cache

import org.json.JSONObject
import java.io.Serializable

/**
 * Construction throws org.json.JSONException when json isn't a valid JSON object, because only the
 * JSONObject constructor in init can fail outward.
 */
class WorkoutData2(
    val json: String
) : Serializable {

    val muscleMajor: List<Int>
    val muscleMinor: List<Int>
    val musclePartMajor: List<Int>
    val musclePartMinor: List<Int>
    val muscleTag: List<Int>
    val workPart: List<Int>
    val typeTag: Int

    val classic: Boolean
    val oneSide: Boolean

    init {
        val jsonObject = JSONObject(json)
        muscleMajor = parseMuscleMajor(jsonObject)
        muscleMinor = parseMuscleMinor(jsonObject)
        musclePartMajor = parseMusclePartMajor(jsonObject)
        musclePartMinor = parseMusclePartMinor(jsonObject)
        muscleTag = parseMuscleTag(jsonObject)
        workPart = parseWorkPart(jsonObject)
        // optInt gives 0 when type_tag is absent or not numeric.
        typeTag = jsonObject.optInt("type_tag")

        // classic is true only for an explicit 1; its default of 2 makes a missing key false.
        // oneSide is true only for an explicit 2; its default of 1 makes a missing key false.
        classic = jsonObject.optInt("classic", 2) == 1
        oneSide = jsonObject.optInt("oneside", 1) == 2
    }

    /**
     * Copies the muscle_major array in order. optInt turns non-numeric elements into 0, so [3,
     * "x", 5] yields [3, 0, 5].
     */
    private fun parseMuscleMajor(jsonObject: JSONObject): List<Int> {

        val list = mutableListOf<Int>()

        try {
            if (jsonObject.has("muscle_major")) {
                // optJSONArray returns null when the value is not an array, for example a number,
                // and the list then stays empty.
                jsonObject.optJSONArray("muscle_major")?.let { array ->
                    if (array.length() > 0) {
                        val tagList = mutableListOf<Int>()
                        for (i in 0 until array.length()) {
                            tagList.add(array.optInt(i))
                        }
                        list.addAll(tagList)
                    }
                }
            }
        } catch (e : Exception) {
            e.printStackTrace()
        }
        return list
    }

    /**
     * Same steps as parseMuscleMajor, reading muscle_minor.
     */
    private fun parseMuscleMinor(jsonObject: JSONObject): List<Int> {

        val list = mutableListOf<Int>()

        try {
            if (jsonObject.has("muscle_minor")) {
                jsonObject.optJSONArray("muscle_minor")?.let { array ->
                    if (array.length() > 0) {
                        val tagList = mutableListOf<Int>()
                        for (i in 0 until array.length()) {
                            tagList.add(array.optInt(i))
                        }
                        list.addAll(tagList)
                    }
                }
            }
        } catch (e : Exception) {
            e.printStackTrace()
        }
        return list
    }

    /**
     * Same steps as parseMuscleMajor, reading musclepart_major.
     */
    private fun parseMusclePartMajor(jsonObject: JSONObject): List<Int> {

        val list = mutableListOf<Int>()

        try {
            if (jsonObject.has("musclepart_major")) {
                jsonObject.optJSONArray("musclepart_major")?.let { array ->
                    if (array.length() > 0) {
                        val tagList = mutableListOf<Int>()
                        for (i in 0 until array.length()) {
                            tagList.add(array.optInt(i))
                        }
                        list.addAll(tagList)
                    }
                }
            }
        } catch (e : Exception) {
            e.printStackTrace()
        }
        return list
    }

    /**
     * Same steps as parseMuscleMajor, reading musclepart_minor.
     */
    private fun parseMusclePartMinor(jsonObject: JSONObject): List<Int> {

        val list = mutableListOf<Int>()

        try {
            if (jsonObject.has("musclepart_minor")) {
                jsonObject.optJSONArray("musclepart_minor")?.let { array ->
                    if (array.length() > 0) {
                        val tagList = mutableListOf<Int>()
                        for (i in 0 until array.length()) {
                            tagList.add(array.optInt(i))
                        }
                        list.addAll(tagList)
                    }
                }
            }
        } catch (e : Exception) {
            e.printStackTrace()
        }
        return list
    }

    /**
     * Same steps as parseMuscleMajor, reading muscle_tag.
     */
    private fun parseMuscleTag(jsonObject: JSONObject): List<Int> {

        val list = mutableListOf<Int>()

        try {
            if (jsonObject.has("muscle_tag")) {
                jsonObject.optJSONArray("muscle_tag")?.let { array ->
                    if (array.length() > 0) {
                        val tagList = mutableListOf<Int>()
                        for (i in 0 until array.length()) {
                            tagList.add(array.optInt(i))
                        }
                        list.addAll(tagList)
                    }
                }
            }
        } catch (e : Exception) {
            e.printStackTrace()
        }
        return list
    }

    /**
     * Same steps as parseMuscleMajor, reading work_part.
     */
    private fun parseWorkPart(jsonObject: JSONObject): List<Int> {

        val list = mutableListOf<Int>()

        try {
            if (jsonObject.has("work_part")) {
                jsonObject.optJSONArray("work_part")?.let { array ->
                    if (array.length() > 0) {
                        val tagList = mutableListOf<Int>()
                        for (i in 0 until array.length()) {
                            tagList.add(array.optInt(i))
                        }
                        list.addAll(tagList)
                    }
                }
            }
        } catch (e : Exception) {
            e.printStackTrace()
        }
        return list
    }
}
