/*
 * Maps the current step and total onto ProgressBase callbacks: the final step gets onLastStep, and
 * each step from 1 upward gets an onStepChanged code.
 */
package app.training

import android.content.Context
import app.ui.helpers.ProgressBase
import challenge.ChallengeSession

class ProgressNavigatorAlt(dataSource: ChallengeSession) : ProgressBase(data = dataSource) {

    override fun updateProgress(context: Context, step: Int, total: Int, flagA: Boolean, flagB: Boolean, flagC: Boolean) {
        if (step == total -1) {
            onLastStep(context, total >= 15)
        }
        // Step 1 gives code 2, steps 2 and 3 give 1, and steps above 3 give 0; with total 20 and
        // step 19, onLastStep receives true.
        if ((step in 1..<4)) {
            if (step == 1) {
                onStepChanged(context, 2)
            } else {
                onStepChanged(context, 1)
            }
        }
        if (step > 3) {
            onStepChanged(context, 0)
        }
    }
}
