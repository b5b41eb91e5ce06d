package events

/** Posted on the EventBus when the workout history changed (a record was added or deleted). */
object HistoryUpdatedEvent
