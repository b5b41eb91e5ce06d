package androidx.core.lg.sync

/** The state of the user's data sync ([status]: 0 none, 1 running, 2 done, 3 failed) and when it was set. */
data class SyncStatus(var status: Int = 0, var time: Long = System.currentTimeMillis())
