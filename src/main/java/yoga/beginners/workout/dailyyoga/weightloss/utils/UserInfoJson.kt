/*
 * Gathers onboarding answers and body data from preferences into a string-to-string map and
 * serializes it as a flat JSON object. Each field is added only when it has a usable value: a
 * non-empty goal or focus list, a positive height or weight, gender 1 or 2, a positive age, and a
 * positive BMI. mapLevel and joinValues convert preference values into their stored form, and
 * toJsonObject writes the result.
 */
package yoga.beginners.workout.dailyyoga.weightloss.utils

import android.content.Context
import android.text.TextUtils
import app.common.StringDecoder
import java.util.Calendar
import app.settings.MathUtils
import app.settings.AppPrefs
import app.settings.MathUtils2
import app.settings.OnboardingPrefs

object UserInfoJson {

    @JvmField
    val keyOne = StringDecoder.decode("", "")
    @JvmField
    val keyTwo = StringDecoder.decode("", "")
    @JvmField
    val keyThree = StringDecoder.decode("", "")
    @JvmField
    val keyFour = StringDecoder.decode("", "")


    /**
     * Appends each item followed by the separator, first replacing one specific item value with
     * another. It then drops exactly one trailing character, so two items give "first", separator,
     * "second" with no separator at the end.
     */
    private fun joinValues(list:List<String>):String{
        val sb = StringBuilder()
        list.forEach { str ->
    
            var s = str
            if (s == StringDecoder.decode("", "")) {
                s = StringDecoder.decode("", "")
            }
            sb.append(s).append(StringDecoder.decode("", ""))
        }
        var strJoin = sb.toString()

        if (strJoin.endsWith(StringDecoder.decode("", ""))) {
            strJoin = strJoin.substring(0, strJoin.length - 1)
        }
        return strJoin
    }

    private fun mapLevel(goal:String):String{

        // Any goal not matched above falls through to the else default, so an unknown goal still
        // produces a value.
        return when (goal){
            StringDecoder.decode("", "") -> StringDecoder.decode("", "")
            StringDecoder.decode("", "") -> StringDecoder.decode("", "")
            StringDecoder.decode("", "") -> StringDecoder.decode("", "")
            StringDecoder.decode("", "") -> StringDecoder.decode("", "")
            StringDecoder.decode("", "") -> StringDecoder.decode("", "")
            else -> StringDecoder.decode("", "")
        }
    }
    /**
     * A null or empty map yields null rather than an empty object. Every value is written as a
     * JSON string through toString.
     */
    private fun toJsonObject(map: Map<String, String>?): String? {
        if (isMapEmpty(map)) {
            return null
        }
        val json = StringBuilder(StringDecoder.decode("", ""))
        if (map != null) {
            for (key in map.keys) {
                json.append("\"$key\":")
                json.append("\"" + map[key].toString() + "\",")
            }
        }
        // This removes the comma left after the last pair; the map is non-empty here, so a pair is
        // always present.
        json.deleteCharAt(json.length - 1)
        json.append(StringDecoder.decode("", ""))
        return json.toString()
    }


    /**
     * Builds the onboarding user info as a JSON object string, or null if there is none.
     */
    fun buildUserInfo(context: Context): String?{
        val map = mutableMapOf<String, String>()
        val  onboard = OnboardingPrefs.instance
        onboard.getMainGoal(context).apply {
            if (!TextUtils.isEmpty(this)){
                map[StringDecoder.decode("", "")] = mapLevel(this)
            }
        }

        onboard.getFocusAreasList(context).apply {
            if ( isCollectionNotEmpty(this)){
                map[StringDecoder.decode("", "")] = joinValues(this)
            }
        }
        val hei = AppPrefs.getLastInputHeight(context)
        if (hei > 0f ){
            map[StringDecoder.decode("", "")] = MathUtils.roundFloat(hei).toString()
        }
        var wei = AppPrefs.getLastInputWeight(context)
        if (wei > 0f ){
            // Weight is rounded in place, so the BMI below uses this rounded weight while height
            // stays unrounded.
            wei = MathUtils2.roundTo(wei, 0).toFloat()
            map[StringDecoder.decode("", "")] = MathUtils.roundFloat(wei).toString()
        }
        AppPrefs.getGender(context).apply {
            val gender = when(this){

                1 ->{
                    StringDecoder.decode("", "")
                }
                2->{
                    StringDecoder.decode("", "")
                }
                else -> null
            }
            if (gender != null) {
                map[StringDecoder.decode("", "")] = gender
            }
        }

        AppPrefs.getAgeYear(context).apply {
            val c= Calendar.getInstance()
            val year = c.get(Calendar.YEAR)
            // Subtracts the stored year from the current calendar year and clamps the result at
            // zero; a zero age is then omitted.
            val age = Math.max(0, year - this)
            if (age > 0){
                map[StringDecoder.decode("", "")] = age.toString()
            }
        }

        // BMI is weight / (height in metres)², kept to one decimal by scaling by 10, rounding and
        // dividing back. Example: 60 and 170 give 1.7 m, then 60 / 2.89 = 20.76…, scaled to 207.6…
        // before MathUtils.round. BMI stays zero, and is omitted, unless both values are positive.
        var bmi = 0.0
        val heightInMeters = hei / 100
        if (wei > 0f && heightInMeters > 0f) {
            val bmiTimes10 = MathUtils.round((wei / (heightInMeters * heightInMeters)).toDouble() * 10)
            bmi = bmiTimes10.toDouble() / 10.0
        }
        if (bmi > 0){
            map[StringDecoder.decode("", "")] = bmi.toString()
        }

        return toJsonObject(map)

    }

}
