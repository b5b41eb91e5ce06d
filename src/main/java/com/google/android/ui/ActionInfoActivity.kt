/*
 * Shows an ActionInfoFragment for an action and a workout passed as serializable intent extras.
 * Both values are copied into the fragment's arguments under the same keys. The activity closes at
 * once if either extra is missing or of the wrong type. onCreate sets the layout before
 * showInfoFragment because the fragment is placed into R.id.container.
 */
package com.google.android.ui

import fragment.ActionInfoFragment
import actioninfo.R
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.google.gson.avo.ActionListVo
import com.google.gson.avo.WorkoutVo

class ActionInfoActivity : AppCompatActivity() {
    private var workoutData: WorkoutVo? = null
    private var actionData: ActionListVo? = null
    private lateinit var infoFragment: ActionInfoFragment

    /**
     * Builds the fragment that showInfoFragment then fills with arguments.
     */
    open fun createInfoFragment(): ActionInfoFragment {
        return ActionInfoFragment()
    }

    fun showInfoFragment() {
        val tempActionData = intent.getSerializableExtra("action_data")
        // The type check turns a missing or wrong-typed extra into null instead of throwing
        // ClassCastException.
        actionData = if (tempActionData is ActionListVo) tempActionData else null
        val tempWorkoutData = intent.getSerializableExtra("workout_data")
        workoutData = if (tempWorkoutData is WorkoutVo) tempWorkoutData else null
        if (actionData == null || workoutData == null) {
            finish()
            return
        }
        // infoFragment is lateinit and is set only after both extras pass, so reading it after an
        // early finish would throw.
        infoFragment = createInfoFragment()
        val bundle = Bundle().apply {
            putSerializable("action_data", actionData)
            putSerializable("workout_data", workoutData)
        }
        infoFragment.arguments = bundle
        supportFragmentManager.beginTransaction().apply {
            // replace removes any fragment already in the container, including one restored after
            // recreation, since onCreate runs this again.
            replace(R.id.container, infoFragment)
            commit()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_action_info)
        showInfoFragment()
    }
}
