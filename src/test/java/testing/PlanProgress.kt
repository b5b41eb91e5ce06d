package testing

import app.state.AppState
import yoga.beginners.workout.dailyyoga.weightloss.utils.ProgressPref
import testing.clearPlanProgress

/** The plans' progress is kept in memory too (ProgressPref, AppState): clears both, so a test starts with none. */
fun clearPlanProgress() {
    ProgressPref.progressList = emptyList()
    AppState.getInstance().progressByKey.clear()
}
