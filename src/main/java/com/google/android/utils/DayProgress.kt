/*
 * Holds one day's saved percent, action index, action count and save timestamp.
 */
package com.google.android.utils

import java.io.Serializable

data class DayProgress(
    var progress: Int = 0,
    var curActionIndex: Int = 0,
    var totalActionCount: Int = 0,
    var saveTime: Long = 0
) : Serializable
