/*
 * Shows the player's ready, exercise, rest and details pages one at a time in a stub
 * CommonDoAction3DActivity, and drives them with clicks and the paused main looper's clock. Each
 * host gets a WorkoutPlayer built over a WorkoutVo from ActionListVo entries and set to a start
 * index. When a page hands over to the next, a SwitchFragEvent arrives on the EventBus, where this
 * test class subscribes and collects it. After each test the subscription is dropped and the hosts
 * are destroyed.
 */
package app.player.dislike

import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.action.ActionPlayer2
import app.action.FrameImagePlayer
import com.google.gson.avo.ActionFrames
import playercallback.WorkoutDataProvider
import playerstate.WorkoutPlayer
import com.google.android.ui.CommonDoAction3DActivity
import com.google.gson.avo.ActionListVo
import com.google.gson.avo.LikeAndDislikeHelper
import com.google.gson.avo.WorkoutVo
import events.SwitchFragEvent
import exercise.model.ExerciseVo
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration
import yoga.beginners.workout.dailyyoga.weightloss.R

@RunWith(RobolectricTestRunner::class)
class PlayerPagesTest {

    /**
     * The player host the pages live in; it counts how often its pause page was asked for. It
     * switches no pages itself: each test shows the page it checks.
     */
    class Host : CommonDoAction3DActivity() {
        var pausePageOpened = 0

        /**
         * The theme is set before super.onCreate so it is in place when the base class builds its
         * views.
         */
        override fun onCreate(savedInstanceState: Bundle?) {
            setTheme(R.style.AppTheme)
            super.onCreate(savedInstanceState)
        }

        /**
         * The host starts no session of its own; host() below supplies the player after setup.
         */
        override fun initSession(savedInstanceState: Bundle?) {}

        /**
         * Returns whatever workoutPlayer holds; host() assigns it after the activity is set up.
         */
        override fun createWorkoutPlayer(): WorkoutPlayer = workoutPlayer

        override fun createActionPlayer(actionFrames: ActionFrames): ActionPlayer2 = FrameImagePlayer(this)

        /**
         * The factories tie each page to the fragment the tests show: ready is
         * DislikeOverlayFragment, and both details and video are VideoPreviewFragment.
         */
        override fun createActionFragment() = PlayActionFragment()

        override fun createReadyFragment() = DislikeOverlayFragment()

        override fun createRestFragment() = RestFragment()

        override fun createDetailFragment() = VideoPreviewFragment()

        override fun createVideoFragment() = VideoPreviewFragment()

        override fun i0() = false

        override fun isSoundEnabled() = true

        override fun O() = true

        override fun saveProgress(nextDay: Boolean) {}

        override fun onReadyShown() {}

        override fun onActionShown() {}

        override fun onRestShown() {}

        override fun onLastActionDone() {}

        override fun openResults() {}

        override fun getWorkoutTitle() = "test workout"

        /**
         * Counts requests for the pause page instead of opening one.
         */
        override fun openPausePage() {
            pausePageOpened++
        }
    }

    /**
     * Every SwitchFragEvent seen on the bus during the test, one per hand-over.
     */
    private val handedOver = mutableListOf<SwitchFragEvent>()

    /**
     * With EventBus's default thread mode, the event is delivered on the thread that posts it.
     */
    @Subscribe
    fun onSwitch(event: SwitchFragEvent) {
        handedOver += event
    }

    @Before
    fun listen() = EventBus.getDefault().register(this)

    /**
     * Every host a test built, so each can be destroyed afterwards.
     */
    private val hosts = mutableListOf<ActivityController<Host>>()

    /** The event bus outlives a test: a host left behind would take the next test's events too. */
    @After
    fun stopListening() {
        EventBus.getDefault().unregister(this)
        hosts.forEach { it.destroy() }
    }

    /**
     * Unit "s" makes a timed exercise of time seconds, "rep" a counted one; rest is the rest after
     * it, in seconds.
     */
    private fun action(id: Int, time: Int, unit: String, rest: Int = 0) =
        ActionListVo().apply { actionId = id; this.time = time; this.unit = unit; this.rest = rest }

    private fun host(startIndex: Int, vararg actions: ActionListVo): Host {
        // Each exercise is named "Exercise" plus its id, which the ready and details pages show as
        // their title.
        val exercises = actions.associate { it.actionId to ExerciseVo().apply { id = it.actionId; name = "Exercise ${it.actionId}" } }
        // setup() takes the host through create, start and resume before any player exists, and
        // the controller is kept for teardown.
        val host = Robolectric.buildActivity(Host::class.java).setup().also { hosts += it }.get()
        val workout = WorkoutVo(9L, actions.toList(), emptyMap(), exercises)
        host.workoutPlayer = WorkoutPlayer.create(host, object : WorkoutDataProvider {
            override fun getWorkout() = workout
        })
        // Moves the player to the 0-based start index, so 1 is the second action.
        host.workoutPlayer.updateSetIndex(startIndex)
        return host
    }

    private fun show(host: Host, page: Fragment): Fragment {
        host.currentPage = page
        // commitNow attaches the page synchronously, so its view exists when show returns.
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, page).commitNow()
        return page
    }

    // The page timers tick once a second (each tick runs a few milliseconds late under the test
    // looper), so the checks fall between two ticks.
    private fun idle(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    private fun text(page: Fragment, id: Int) = page.requireView().findViewById<TextView>(id).text.toString()

    @Test
    fun theReadyPageCountsDownAndHandsOver() {
        val page = show(host(0, action(1, 10, "s")), DislikeOverlayFragment()) as DislikeOverlayFragment

        assertEquals("Exercise 1", text(page, R.id.ready_title).trim())
        // At 9.5 s the ready count has not run out; by 10.5 s the page has handed over exactly
        // once.
        idle(9500)
        assertTrue(handedOver.isEmpty())
        idle(1000)
        assertEquals(1, handedOver.size)
    }

    @Test
    fun theExercisePageCountsATimedExerciseAndMovesOn() {
        val host = host(0, action(1, 5, "s"), action(2, 10, "rep"))
        val page = show(host, PlayActionFragment())

        // After 3.5 s the exercise page's own ready count is down to 1.
        idle(3500)
        assertEquals("1", text(page, R.id.action_ready_count))
        idle(3000)
        // The ready count is over and the exercise has run two of its five seconds.
        assertEquals(View.GONE, page.requireView().findViewById<View>(R.id.action_ready_count).visibility)
        assertEquals("00:03", text(page, R.id.action_count))
        // The five seconds end between 8.7 s and 9.7 s, and the hand-over moves the player on to
        // index 1, the counted second action.
        idle(2200)
        assertTrue(handedOver.isEmpty())
        idle(1000)
        assertEquals(1, handedOver.size)
        assertEquals(1, host.workoutPlayer.currentIndex())
    }

    @Test
    fun previousGoesBackToTheExerciseBefore() {
        val host = host(1, action(1, 10, "rep"), action(2, 10, "rep"))
        val page = show(host, PlayActionFragment())

        // From index 1, previous goes back to 0 with a single hand-over.
        page.requireView().findViewById<View>(R.id.action_btn_prev).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(1, handedOver.size)
        assertEquals(0, host.workoutPlayer.currentIndex())
    }

    @Test
    fun aDislikeAsksWhyAndAnAnswerClosesTheQuestion() {
        val host = host(0, action(1, 10, "rep"), action(2, 10, "rep"))
        val page = show(host, PlayActionFragment()) as PlayActionFragment

        page.requireView().findViewById<View>(R.id.btn_dislike).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The dislike is recorded at once, and a question for the reason opens as a child fragment
        // tagged "DislikeFragment".
        assertEquals(LikeAndDislikeHelper.DISLIKED, LikeAndDislikeHelper.getState(0))
        val reasons = page.childFragmentManager.findFragmentByTag("DislikeFragment")
        assertNotNull(reasons)

        // Choosing a reason removes the question.
        reasons!!.requireView().findViewById<View>(R.id.tv_hard).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(page.childFragmentManager.findFragmentByTag("DislikeFragment"))
        // A second dislike takes the first back, without asking again.
        page.requireView().findViewById<View>(R.id.btn_dislike).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(LikeAndDislikeHelper.NONE, LikeAndDislikeHelper.getState(0))
        assertNull(page.childFragmentManager.findFragmentByTag("DislikeFragment"))
    }

    @Test
    fun theRestCountsDownTakesMoreTimeAndHandsOver() {
        val page = show(host(1, action(1, 10, "rep", rest = 5), action(2, 30, "s")), RestFragment())

        // 00:05 is the rest set on the first action, shown while the player is at index 1; "2/2"
        // marks the coming exercise as the second of two.
        assertEquals("00:05", text(page, R.id.rest_timer_tv))
        assertEquals("2/2", text(page, R.id.rest_tv_next))
        idle(2500)
        // After 2.5 s two ticks have passed: 5 − 2 = 3.
        assertEquals("00:03", text(page, R.id.rest_timer_tv))
        page.requireView().findViewById<View>(R.id.rest_btn_add).performClick()
        idle(900)
        // The add button gives 20 s more, 3 + 20 = 23, and 0.9 s is too short for the next tick.
        assertEquals("00:23", text(page, R.id.rest_timer_tv))
        idle(22000)
        // At 25.4 s in, the 23 s have not all run; by 27.4 s the rest has handed over once.
        assertTrue(handedOver.isEmpty())
        idle(2000)
        assertEquals(1, handedOver.size)
    }

    @Test
    fun theDetailsSlideInAndBackTakesThemAway() {
        val host = host(0, action(1, 12, "rep"))
        val page = show(host, VideoPreviewFragment())
        // One second lets the details view finish coming in.
        idle(1000)

        val detail = page.requireView().findViewById<View>(R.id.detail_view)
        assertEquals(View.VISIBLE, detail.visibility)
        assertEquals("Exercise 1", text(page, R.id.title_tv))
        // For a counted exercise the page shows the action's time, 12.
        assertEquals("12", text(page, R.id.repeat_tv))

        // Back goes through the activity's OnBackPressedDispatcher, which removes the details
        // page.
        host.onBackPressedDispatcher.onBackPressed()
        idle(1000)
        assertTrue(host.supportFragmentManager.fragments.none { it is VideoPreviewFragment })
    }
}
