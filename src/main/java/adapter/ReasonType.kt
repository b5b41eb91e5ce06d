package adapter

import java.io.Serializable

/** One reason the user can tick on the feedback screen. */
class ReasonType(val text: String, var selected: Boolean = false) : Serializable
