/*
 * Callback interface for workout saves, status changes, sync completion and loaded actions; only
 * onStatusChanged has a default, empty body.
 */
package app.listener

interface WorkoutListener {
    fun onWorkoutSaved(workoutId: Long, fileName: String, filePath: String, beginTime: Int, endTime: Int)
    
    // does nothing by default
    fun onStatusChanged(fbUrl: String, newStatus: Int) {
    }
    
    fun onSyncDone(workoutId: Long)
    
    fun onActionLoaded(actionCount: Long, tag: String?)
}
