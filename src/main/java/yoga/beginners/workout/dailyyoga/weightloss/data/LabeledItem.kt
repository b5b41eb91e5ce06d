package yoga.beginners.workout.dailyyoga.weightloss.data

/** One chip of the library's body-part categories: its picture ([index], a drawable), its [title] and its category ([count]). */
class LabeledItem(@JvmField val index: Int, val title: String, @JvmField val count: Int)
