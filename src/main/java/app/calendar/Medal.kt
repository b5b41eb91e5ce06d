package app.calendar

import android.os.Parcel
import android.os.Parcelable
import spacing.ChartPoint
import java.text.DateFormat
import java.util.Date

/**
 * An achievement badge. It stays locked until the user earns it; [unlockTime] is then the time
 * it was earned. [locked] and [unlocked] are the drawables shown in either state.
 * [category] is its kind (100 calories, 200 workouts, 300 workout days, 400 login), [key] the
 * preference key of its unlock time, [tips] how to earn it and [displaySub] what it stands for.
 */
class Medal(
    val id: Int,
    val name: String = "",
    val locked: Int = 0,
    val unlocked: Int = 0,
    var unlockTime: Long = 0L,
    val category: Int = 0,
    val tips: String = "",
    val displaySub: String = "",
    val key: String = "",
    val workoutKey: String = "",
    val dayKey: String = "",
) : Parcelable {
    val isUnlocked: Boolean
        get() = unlockTime > 0L

    val title: String get() = name
    val type: Int get() = category
    val level: Int get() = id
    val description: String get() = displaySub
    val unlockHint: String get() = tips
    val isDisplayed: Boolean get() = isUnlocked
    val iconRes: Int get() = if (isUnlocked) unlocked else locked

    /** The day it was earned, or "" while locked. */
    val date: String
        get() = if (isUnlocked) DateFormat.getDateInstance(DateFormat.MEDIUM).format(Date(unlockTime)) else ""

    /** Colours of the share card: title text, card fill and its shadow, one set per [category]. */
    val titleColor: Int get() = cardColors()[0]
    val fillColor: Int get() = cardColors()[1]
    val shadowColor: Int get() = cardColors()[2]

    fun updateUnlockTime(time: Long) {
        unlockTime = time
    }

    /** Where the round sparkle sits on the medal icon (fractions of its size); x = -1 hides it. */
    fun getRoundFlashPoint(): ChartPoint = if (isUnlocked) ChartPoint(0.78f, 0.22f) else ChartPoint(-1f, -1f)

    /** Where the star-shaped sparkle sits on the medal icon; x = -1 hides it. */
    fun getRectFlashPoint(): ChartPoint = if (isUnlocked) ChartPoint(0.24f, 0.72f) else ChartPoint(-1f, -1f)

    private fun cardColors(): IntArray = when (category) {
        100 -> intArrayOf(0xFFB34700.toInt(), 0xFFFFF1E0.toInt(), 0x40FF8A00)
        200 -> intArrayOf(0xFF1A4FA3.toInt(), 0xFFE6F0FF.toInt(), 0x402F7BFF)
        300 -> intArrayOf(0xFF1E7A3C.toInt(), 0xFFE5F7EA.toInt(), 0x4027B05A)
        else -> intArrayOf(0xFF6A2CA0.toInt(), 0xFFF1E8FB.toInt(), 0x408E44D8)
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(id)
        dest.writeString(name)
        dest.writeInt(locked)
        dest.writeInt(unlocked)
        dest.writeLong(unlockTime)
        dest.writeInt(category)
        dest.writeString(tips)
        dest.writeString(displaySub)
        dest.writeString(key)
        dest.writeString(workoutKey)
        dest.writeString(dayKey)
    }

    companion object CREATOR : Parcelable.Creator<Medal> {
        override fun createFromParcel(source: Parcel): Medal = Medal(
            source.readInt(), source.readString() ?: "", source.readInt(), source.readInt(),
            source.readLong(), source.readInt(), source.readString() ?: "", source.readString() ?: "",
            source.readString() ?: "", source.readString() ?: "", source.readString() ?: "",
        )

        override fun newArray(size: Int): Array<Medal?> = arrayOfNulls(size)
    }
}
