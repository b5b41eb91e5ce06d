package events

/** A page was laid over the player's page: the page pauses. */
class FragmentShownEvent : FragmentEvent()
