/*
 * Puts the exercise info fragment in a host activity with a two-exercise workout, where the first
 * exercise's video is already on disk and the network is off. The test presses Next before the
 * first download reports, then checks that the second exercise still shows its progress view. The
 * wait on the cached version and on the download scope's child jobs makes sure the first
 * download's late result has arrived before the assertion.
 */
package app.bmi

import android.net.ConnectivityManager
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import app.download.FBLiveactionDownloadHelper
import app.download.UpdateConfigHelper
import app.url.MediaUrls
import com.google.android.ui.widget.play.ActionPlayView
import com.google.gson.avo.ActionFrames
import com.google.gson.avo.ActionListVo
import com.google.gson.avo.WorkoutVo
import com.liulishuo.okdownload.OkDownloadProvider
import exercise.model.ExerciseVo
import kotlinx.coroutines.job
import liveaction.CacheStorage
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testing.layOut
import testing.waitFor
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.data.PlanVariantSelector

@RunWith(RobolectricTestRunner::class)
class ExerciseInfoFragmentTest {

    /**
     * A minimal host: it sets the app theme before super.onCreate so the fragment's layout
     * inflates with the app's styles, and it implements the fragment's parent listener with a
     * no-op.
     */
    class Host : AppCompatActivity(), ExerciseInfoFragment.ParentListener {
        override fun onCreate(savedInstanceState: Bundle?) {
            setTheme(R.style.AppTheme)
            super.onCreate(savedInstanceState)
        }

        override fun onAttached(fragment: Fragment) {}
    }

    /**
     * Resets the media URL config that this test set, so later tests don't see it.
     */
    @After
    fun tearDown() {
        MediaUrls.configure("", emptyList(), null)
    }

    @Test
    fun aVideoThatArrivesAfterNextIsNotShownForTheNextExercise() {
        val context = RuntimeEnvironment.getApplication()
        // The download library gets the application context directly here.
        OkDownloadProvider.context = context
        val ids = listOf(41, 42)
        // Two exercises of 10 s each, with empty frame lists and names built from their ids.
        val workout = WorkoutVo(
            651L, ids.map { ActionListVo().apply { actionId = it; time = 10; unit = "s" } },
            ids.associateWith { ActionFrames(it, emptyList()) }, ids.associateWith { ExerciseVo().apply { id = it; name = "Exercise $it" } }
        )
        // Without a network the second video stays to come; the first one's config names version 3,
        // which lies downloaded already, so its download reports done without the network.
        MediaUrls.configure("127.0.0.1", emptyList(), null)
        // No active network, so no download can fetch anything.
        shadowOf(context.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        val param = PlanVariantSelector.selectPlan(651L)
        // The config and the version-3 video for exercise 41 are written under the plan chosen for
        // workout 651, the same param that the lookups below use.
        CacheStorage.getConfigFile(context, param).writeText("{\"woman\": {\"41\": 3}}")
        CacheStorage.getDownloadVideoFile(context, 41, 3, false, param).writeBytes(ByteArray(1024) { 1 })

        val host = Robolectric.buildActivity(Host::class.java).setup().get()
        // The fragment reads each argument under the key StringDecoder.decode("", ""), that is "".
        val info = ExerciseInfoFragment().apply { arguments = bundleOf("" to workout) }
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, info).commitNow()
        // Lays out the fragment's view before its children are looked up and clicked.
        info.requireView().layOut()
        val demo = info.requireView().findViewById<ActionPlayView>(R.id.info_action_play_view)
        // Next, before the first video's download has reported.
        info.requireView().findViewById<View>(R.id.btn_next).performClick()
        // Done once exercise 41 reads as cached at version 3 and the download scope has no child
        // jobs left, so the first download's result has been delivered.
        waitFor {
            UpdateConfigHelper.getCachedVideoVersion(41, false, param) == 3 &&
                FBLiveactionDownloadHelper.scope.coroutineContext.job.children.none()
        }

        // The second exercise still shows that its video is on the way.
        assertEquals(View.VISIBLE, demo.findViewById<View>(R.id.lottie_progress_view).visibility)
    }
}
