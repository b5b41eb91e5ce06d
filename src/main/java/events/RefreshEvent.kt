package events

/**
 * Posted on the EventBus when a workout was saved or changed: the report pages reload their history.
 * The replace screen posts it with [resume] false after it replaced an exercise (the player reloads the
 * workout from its broadcast), true when it closes without a change.
 */
class RefreshEvent @JvmOverloads constructor(val resume: Boolean = true)
