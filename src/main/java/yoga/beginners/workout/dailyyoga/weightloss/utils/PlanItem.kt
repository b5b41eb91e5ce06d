package yoga.beginners.workout.dailyyoga.weightloss.utils

/** A course in the list of popular courses, with how popular it is. */
class PlanItem {
    var id: Long = 0
    var score: Double = 0.0
}
