package yoga.beginners.workout.dailyyoga.weightloss.utils

import analytics.AppContextHolder

/** The test group the user is in, as the analytics events name it. */
object TestGroups {

    @JvmStatic
    fun current(): String = RemoteConfigStore.getSessionValue(AppContextHolder.getContext())
}
