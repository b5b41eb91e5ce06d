/*
 * Keeps one process-wide list of registered activities, without duplicates, so a flow can close
 * them together: finishAll ends every entry and empties the list, while finishActivity removes and
 * ends a single one.
 */
package yoga.beginners.workout.dailyyoga.weightloss.guide

import android.app.Activity

class ActivityStack {
    private val mListeners = ArrayList<Activity>(4)

    companion object{

        @Volatile
        private var instance: ActivityStack? = null

        fun getInstance() : ActivityStack{
            instance?.let {
                return it
            }
            // Checks again under the lock so two threads that both passed the volatile read still
            // create only one instance.
            return synchronized(this){
                instance ?: ActivityStack().also { instance = it }
            }
        }
    }

    fun finishAll(){
        for (activity in mListeners){
            if (activity is BaseGuideActivity){
                activity.finishWithoutTransition()
            } else {
                activity.finish()
            }
        }
        mListeners.clear()
    }

    fun finishActivity(activity: Activity){
        mListeners.remove(activity)
        activity.finish()
    }

    fun addActivity(activity: Activity) {
        if (mListeners.contains(activity).not()) {
            mListeners.add(activity)
        }
    }
}
