package tmpdebug

import android.app.Activity
import android.content.Intent
import com.google.gson.avo.module.WorkoutData
import model.ActionData
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import yoga.beginners.workout.dailyyoga.weightloss.activity.ExerciseResultActivity
import yoga.beginners.workout.dailyyoga.weightloss.activity.LWActionIntroRestActivity

@RunWith(RobolectricTestRunner::class)
class ResultsInflateDebugTest {
    private val context = RuntimeEnvironment.getApplication()
    @Test
    fun result() {
        val run = ActionData().apply { courseId = 653L; dayIndex = 1 }
        val intent = Intent(context, ExerciseResultActivity::class.java).putExtra("", run)
        try {
            val a = Robolectric.buildActivity(ExerciseResultActivity::class.java, intent).setup().get()
            System.out.println("RESULT OK finishing=" + a.isFinishing + " next=" + shadowOf(a).nextStartedActivity)
        } catch (t: Throwable) { System.out.println("RESULT FAIL"); t.printStackTrace(System.out) }
    }
    @Test
    fun rest() {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        LWActionIntroRestActivity.launch(host, WorkoutData().apply { id = 653L; day = 1 }, 5)
        val a = Robolectric.buildActivity(LWActionIntroRestActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        System.out.println("REST finishing=" + a.isFinishing)
    }
}
