package events

/** Posted on the EventBus when a workout was saved or changed: the report pages reload their history. */
class RefreshEvent
