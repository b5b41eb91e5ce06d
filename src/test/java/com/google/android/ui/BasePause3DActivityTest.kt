/*
 * Checks that each button of BasePause3DActivity finishes the activity with its own result code:
 * restart 1000, quit 1001, resume 1002, and the back icon RESULT_CANCELED.
 */
package com.google.android.ui

import android.app.Activity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import player.R

@RunWith(RobolectricTestRunner::class)
class BasePause3DActivityTest {

    /**
     * Builds a fresh activity for each tap, because a tapped one is already finishing, and returns
     * the result code that tap set.
     */
    private fun resultOfTapping(id: Int): Int {
        val activity = Robolectric.buildActivity(BasePause3DActivity::class.java).setup().get()
        activity.findViewById<android.view.View>(id).performClick()
        assertTrue(activity.isFinishing)
        return shadowOf(activity).resultCode
    }

    @Test
    fun eachChoiceFinishesWithItsResult() {
        assertEquals(1000, resultOfTapping(R.id.tv_restart))
        assertEquals(1001, resultOfTapping(R.id.tv_quit))
        assertEquals(1002, resultOfTapping(R.id.tv_resume))
        // The back icon leaves RESULT_CANCELED, the code an activity reports when no other result
        // is set.
        assertEquals(Activity.RESULT_CANCELED, resultOfTapping(R.id.iv_back))
    }
}
