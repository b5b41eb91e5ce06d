package events

/** Another page was laid over the workout player's page, or taken away again. */
open class FragmentEvent
