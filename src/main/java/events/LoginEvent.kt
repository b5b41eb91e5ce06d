package events

/** Posted on the EventBus when the user signs in: the Me tab syncs and shows the account. */
class LoginEvent
