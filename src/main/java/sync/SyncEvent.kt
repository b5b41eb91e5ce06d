package sync

/**
 * Posted on the EventBus as the user-data sync goes: [Started], then [Succeeded] or [Failed].
 * The screens test for the kind of end they care about: a sync that [Finished] either way, one that
 * [Completed] with the data merged, one whose data changed ([DataChanged], [Update]).
 */
sealed class SyncEvent {
    interface Finished
    interface Completed : Finished
    interface DataChanged
    interface Update

    object Started : SyncEvent()
    object Succeeded : SyncEvent(), Completed, DataChanged, Update
    object Failed : SyncEvent(), Finished
}
