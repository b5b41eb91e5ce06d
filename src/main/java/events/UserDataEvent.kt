package events

/** Posted on the EventBus when the user's body data (height, weight) changed: the weight page reloads. */
class UserDataEvent
