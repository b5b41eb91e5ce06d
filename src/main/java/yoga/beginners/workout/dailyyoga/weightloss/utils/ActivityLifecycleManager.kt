/*
 * Remembers the activity most recently started or resumed. When the whole process moves to the
 * background, it records whether that activity's class name fits the TT…Activity pattern. register
 * must be called with the Application to receive both the per-activity callbacks and the
 * process-level ON_STOP event, and callers then read the result once through consumeStopFlag.
 */
package yoga.beginners.workout.dailyyoga.weightloss.utils

import android.app.Activity
import android.app.Application
import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import java.lang.ref.WeakReference

/**
 * Manages the activity lifecycle.
 */
object ActivityLifecycleManager : LifecycleEventObserver, Application.ActivityLifecycleCallbacks {
  /**
   * Held weakly so a finished activity can still be collected; a cleared reference counts as no
   * match.
   */
  private var currentActivity: WeakReference<Activity?>? = null
  private var targetActivityStopped = false
  /**
   * Returns the flag and resets it, so each background event is reported as true to at most one
   * caller.
   */
  fun consumeStopFlag(): Boolean {
    val result = targetActivityStopped
    targetActivityStopped = false
    return result
  }

  fun register(application: Application) {
    try {
      application.registerActivityLifecycleCallbacks(this)
      ProcessLifecycleOwner.get().lifecycle.addObserver(this)
    } catch (e: Exception) {
      e.printStackTrace()
    }
  }

  private fun isCurrentTargetActivity(): Boolean {
    return isTargetActivity(if (currentActivity != null) currentActivity!!.get() else null)
  }

  private fun isTargetActivity(activity: Activity?): Boolean {
    if (activity == null) return false
    val cname = activity.javaClass.simpleName
    // Case-sensitive match on the simple class name: TTPlayerActivity matches, while
    // PlayerActivity does not.
    return cname.startsWith("TT", false) && cname
      .endsWith("Activity", false)
  }

  override fun onActivityResumed(activity: Activity) {
    currentActivity = WeakReference(activity)
  }

  override fun onActivityStarted(activity: Activity) {
    currentActivity = WeakReference(activity)
  }

  override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
    // The process-wide stop, not a single activity's stop, sets the flag, and a later stop
    // overwrites any value not yet consumed.
    if (event == Lifecycle.Event.ON_STOP) {
      targetActivityStopped = isCurrentTargetActivity()
    }
  }

  override fun onActivityPaused(activity: Activity) {}
  override fun onActivityStopped(activity: Activity) {}
  override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
  }

  override fun onActivityDestroyed(activity: Activity) {}
  override fun onActivityCreated(activity: Activity, bundle: Bundle?) {}
}
