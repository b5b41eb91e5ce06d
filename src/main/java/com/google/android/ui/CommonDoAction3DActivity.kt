package com.google.android.ui

/** The player pages' name for their host, the player base activity. */
typealias CommonDoAction3DActivity = a_2
