package spacing

/** A point given as fractions of a picture's width ([x]) and height ([y]); -1 where there is none. */
class ChartPoint(@JvmField val x: Float, @JvmField val y: Float) {
    fun x(): Float = x
    fun y(): Float = y
}
