/*
 * Starts BaseExit3DActivity with an "event_param" extra and checks its result codes. Tapping
 * option_2 finishes with 301 and logs exe_quit_click_choice to Firebase Analytics, while tapping
 * tv_quit finishes with 300.
 */
package com.google.android.ui

import android.content.Intent
import android.view.View
import com.google.firebase.analytics.FirebaseAnalytics
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import player.R

@RunWith(RobolectricTestRunner::class)
class BaseExit3DActivityTest {

    private fun start(): BaseExit3DActivity {
        // event_param is "home", the part expected after the arrow in the logged value.
        val intent = Intent(RuntimeEnvironment.getApplication(), BaseExit3DActivity::class.java)
            .putExtra("event_param", "home")
        return Robolectric.buildActivity(BaseExit3DActivity::class.java, intent).setup().get()
    }

    @Test
    fun tooHardFinishesWith301AndLogsTheChoice() {
        val activity = start()

        activity.findViewById<View>(R.id.option_2).performClick()

        assertTrue(activity.isFinishing)
        assertEquals(301, shadowOf(activity).resultCode)
        // Takes the last logged event, which the click must have produced.
        val event = FirebaseAnalytics.getInstance(activity).loggedEvents.last()
        assertEquals("exe_quit_click_choice", event.name)
        // The value joins the option number and event_param: option 2 with "home" gives "2->home".
        assertEquals("2->home", event.params.getString("value"))
    }

    @Test
    fun quitFinishesWith300() {
        val activity = start()

        activity.findViewById<View>(R.id.tv_quit).performClick()

        assertTrue(activity.isFinishing)
        assertEquals(300, shadowOf(activity).resultCode)
    }
}
