package com.google.android.ui

import androidx.appcompat.app.AppCompatActivity

/** Base activity of the workout player screens. */
abstract class a_2 : AppCompatActivity() {

    /** The title the player's pages report for the running workout. */
    abstract fun x0(): String
}
