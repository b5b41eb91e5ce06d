package events

/** Posted on the EventBus when the user signs out or the user's data is reset: the screens reload what they show. */
class LogoutEvent
