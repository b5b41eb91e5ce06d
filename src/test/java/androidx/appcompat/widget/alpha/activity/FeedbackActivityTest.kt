/*
 * Drives the feedback screen under Robolectric: each test builds the activity from an intent
 * carrying the controller class and two reasons, or from the intent the app's helper starts, then
 * clicks its views and inspects the intents it starts and the state it leaves. A test hook placed
 * in the activity's static field records the events the screen reports. The hook is cleared before
 * and after every test, so one test's hook can't leak into the next. Photo picking goes through
 * the add-photo row, the picker dialog and a faked gallery result, and then waits for the size
 * check's answer.
 */
package androidx.appcompat.widget.alpha.activity

import adapter.FeedbackController
import adapter.ReasonType
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.settings.FeedbackHelper
import callback.FeedbackHook
import feedbacklib.R
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import testing.waitFor
import java.io.File
import java.io.RandomAccessFile

@RunWith(RobolectricTestRunner::class)
class FeedbackActivityTest {

    /**
     * Events passed to the hook, in order; JUnit makes a new instance for each test method, so
     * each test starts with an empty list.
     */
    private val events = mutableListOf<Int>()
    private val hook = object : FeedbackHook {
        override fun onEvent(event: Int) { events += event }
        override fun wrapContext(context: Context): Context? = null
    }

    /**
     * Runs both before and after each test, so the static hook starts and ends empty whatever a
     * test did.
     */
    @Before
    @After
    fun clearHook() {
        FeedbackActivity.hook = null
    }

    /**
     * Builds the activity through create, start and resume (setup) with the controller class and
     * two reasons as extras; withHook = false leaves the static hook null, which the test of the
     * screen closing at once relies on.
     */
    private fun open(withHook: Boolean = true): ActivityController<FeedbackActivity> {
        if (withHook) FeedbackActivity.hook = hook
        val intent = Intent(RuntimeEnvironment.getApplication(), FeedbackActivity::class.java)
            .putExtra("adapter", FeedbackController::class.java)
            .putExtra("reasonList", arrayListOf(ReasonType("Too hard"), ReasonType("Video is unclear")))
        return Robolectric.buildActivity(FeedbackActivity::class.java, intent).setup()
    }

    /**
     * The photo list holds one extra row after the photos, the add-photo row, so the count is
     * itemCount minus one; with no photos itemCount is 1 and this returns 0, which is also the
     * position pickPhoto clicks.
     */
    private fun photoCount(activity: Activity) =
        activity.findViewById<RecyclerView>(R.id.photo_list).adapter!!.itemCount - 1

    private fun pickPhoto(controller: ActivityController<FeedbackActivity>, file: File) {
        val activity = controller.get()
        activity.findViewById<RecyclerView>(R.id.photo_list).findViewHolderForAdapterPosition(photoCount(activity))!!
            .itemView.performClick()
        // The add row opens a dialog, and its pick-image button starts the gallery request for a
        // result, which is read on the next line.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.fb_pick_image).performClick()
        val pick = shadowOf(activity).nextStartedActivityForResult
        // The count before the result arrives, so the wait below can tell that a photo was added.
        val before = photoCount(activity)
        // Delivers the chosen file as the gallery's answer, as if the user had picked it.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        // The size check runs on its own thread and hands its answer back to the main thread:
        // the photo added, or the toast that refuses it.
        waitFor { photoCount(activity) != before || ShadowToast.shownToastCount() > 0 }
    }

    @Test
    fun aTickedReasonIsSentByEmailAndTheScreenClosesAsSent() {
        val controller = open()
        val activity = controller.get()
        val send = activity.findViewById<TextView>(R.id.btn_send)
        // With no reason ticked, the enabled send button is hidden and the disabled one is shown;
        // ticking the first reason swaps them.
        assertEquals(View.GONE, send.visibility)
        assertEquals(View.VISIBLE, activity.findViewById<TextView>(R.id.btn_send_disabled).visibility)

        activity.findViewById<RecyclerView>(R.id.reason_list).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertEquals(View.VISIBLE, send.visibility)
        send.performClick()

        // Sending starts a chooser whose wrapped EXTRA_INTENT is the email, and the email's text
        // is just the ticked reason's label.
        val chooser = shadowOf(activity).nextStartedActivity
        @Suppress("DEPRECATION")
        val email = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("Too hard", email.getStringExtra(Intent.EXTRA_TEXT))

        // Pausing and stopping completes the close; by then the result code is set, the activity
        // is finishing and the activity itself has cleared the hook that open() had set.
        controller.pause().stop()
        assertEquals(602, shadowOf(activity).resultCode)
        assertTrue(activity.isFinishing)
        assertNull(FeedbackActivity.hook)
    }

    @Test
    fun theAppsFeedbackOpensThisFormWhoseSendGivesTheAppsEmailWithTheTextAndPhotos() {
        // A plain activity stands in for the app's screen: the helper starts the form from it, and
        // that started intent is used to build the form.
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        FeedbackHelper.sendFeedbackEmail(host, "Too hard")
        val controller = Robolectric.buildActivity(FeedbackActivity::class.java, shadowOf(host).nextStartedActivity).setup()
        val form = controller.get()
        // The file is 1000 bytes, far under the 20 MB limit tested below, so the photo is
        // accepted.
        val file = File(RuntimeEnvironment.getApplication().cacheDir, "photo.jpg").apply { writeBytes(ByteArray(1000)) }

        form.findViewById<EditText>(R.id.input_reason).setText("The music stops")
        pickPhoto(controller, file)
        form.findViewById<TextView>(R.id.btn_send).performClick()

        @Suppress("DEPRECATION")
        val email = shadowOf(form).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // The subject must contain the app's name, and the text must begin with the reason given
        // to the helper, a newline and the typed text; the picked file is the only EXTRA_STREAM
        // uri.
        val appName = host.getString(yoga.beginners.workout.dailyyoga.weightloss.R.string.app_name)
        assertTrue(email.getStringExtra(Intent.EXTRA_SUBJECT)!!.contains(appName))
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT)!!.startsWith("Too hard\nThe music stops"))
        @Suppress("DEPRECATION")
        assertEquals(listOf(Uri.fromFile(file)), email.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM))
    }

    @Test
    fun withoutAHookTheScreenClosesAtOnce() {
        // Without a hook the activity finishes during setup, so isFinishing is already true when
        // setup returns.
        val activity = open(withHook = false).get()

        assertTrue(activity.isFinishing)
    }

    @Test
    fun aPhotoFromTheGalleryIsAdded() {
        val controller = open()
        val file = File(RuntimeEnvironment.getApplication().cacheDir, "small.jpg").apply { writeBytes(ByteArray(1000)) }

        pickPhoto(controller, file)

        // One photo added, exactly one event reported to the hook, and the send button enabled by
        // the photo alone, with no reason ticked.
        assertEquals(1, photoCount(controller.get()))
        assertEquals(listOf(3), events)
        assertEquals(View.VISIBLE, controller.get().findViewById<TextView>(R.id.btn_send).visibility)
    }

    @Test
    fun photosOverTwentyMegabytesAreRefused() {
        val controller = open()
        val file = File(RuntimeEnvironment.getApplication().cacheDir, "large.jpg")
        // setLength makes the file one byte past 20 MiB (20 × 1024 × 1024 = 20,971,520, so
        // 20,971,521 bytes) without writing any content.
        RandomAccessFile(file, "rw").use { it.setLength(20L * 1024 * 1024 + 1) }

        pickPhoto(controller, file)

        // No photo is added, and the toast's text mentions the limit of 20.
        assertEquals(0, photoCount(controller.get()))
        assertTrue(ShadowToast.getTextOfLatestToast().contains("20"))
    }
}
