package yoga.beginners.workout.dailyyoga.weightloss.datasync

import com.google.gson.reflect.TypeToken

/** `Type` for Gson `fromJson` of a JSON object mapping `String` keys to `Long` values. */
internal class MergeType2TypeToken : TypeToken<Map<String, Long>>()
