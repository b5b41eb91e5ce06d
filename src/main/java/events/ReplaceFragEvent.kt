package events

/** Posted when the current exercise was replaced: the workout player shows the page again. */
class ReplaceFragEvent : SwitchFragEvent()
