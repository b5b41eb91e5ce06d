package event

/** Posted on the EventBus by the workout player's pages when the player is switched on or off ([on]). */
class ToggleEvent(val on: Boolean)
