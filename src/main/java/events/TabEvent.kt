package events

/** Posted by the main screen when the user switches tabs (9 plan, 6 library, 2 report, 3 me). */
class TabEvent(val tab: Int)
