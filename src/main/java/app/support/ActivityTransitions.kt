/*
 * Extension that turns off both the enter and the exit animation for the pending activity
 * transition.
 */
package app.support

import android.app.Activity

internal fun Activity.disableTransition() {
    overridePendingTransition(0, 0)
}
