package events

/** The page laid over the player's page is gone: the page may go on. */
class FragmentHiddenEvent : FragmentEvent()
