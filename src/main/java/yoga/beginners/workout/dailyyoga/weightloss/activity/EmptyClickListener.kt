/*
 * Click listener whose onClick does nothing, for views whose clicks must be swallowed.
 */
package yoga.beginners.workout.dailyyoga.weightloss.activity

import android.view.View
import click.ClickListener

class EmptyClickListener internal constructor() : ClickListener() {
    override fun onClick(v: View) {
        // Clicks are ignored
    }
}
