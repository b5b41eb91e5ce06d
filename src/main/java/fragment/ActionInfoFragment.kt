package fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.gson.avo.ActionListVo
import com.google.gson.avo.WorkoutVo
import yoga.beginners.workout.dailyyoga.weightloss.R

/**
 * Describes one exercise of a workout: its name and how it is done. The arguments hold the action
 * ("action_data") and the workout whose exercises describe it ("workout_data").
 */
open class ActionInfoFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_action_info, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val action = arguments?.getSerializable("action_data") as? ActionListVo ?: return
        val workout = arguments?.getSerializable("workout_data") as? WorkoutVo ?: return
        val exercise = workout.exerciseVoMap?.get(action.actionId) ?: return
        view.findViewById<TextView>(R.id.action_info_name).text = exercise.name
        view.findViewById<TextView>(R.id.action_info_introduce).text = exercise.introduce
    }
}
