package yoga.beginners.workout.dailyyoga.weightloss.utils

import android.app.Activity

/** For screens with a dark top: the status bar draws its icons light. */
fun setDarkStatusBars(activity: Activity) = setLightStatusBars(activity, false)
