/*
 * Pairs a course's per-day progress map with the day saved most recently.
 */
package com.google.android.utils

import java.io.Serializable

data class WorkoutProgress(
    var dayProgress: MutableMap<Int, DayProgress>,
    var lastProgressedDay: Int
) : Serializable
