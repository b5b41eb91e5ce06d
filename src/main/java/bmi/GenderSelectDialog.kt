package bmi

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import app.settings.AppPrefs
import yoga.beginners.workout.dailyyoga.weightloss.R

/**
 * The gender picker of the profile: a small list shown under the gender row. A pick hands 1 (male) or
 * 2 (female) to the [Listener] and closes the list.
 */
class GenderSelectDialog(context: Context) : PopupWindow(
    LayoutInflater.from(context).inflate(R.layout.popup_gender_select, null),
    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true
) {

    interface Listener {
        fun onGenderSelected(i: Int)
        fun onDismiss()
    }

    private var listener: Listener? = null

    init {
        val gender = AppPrefs.getGender(context)
        contentView.findViewById<View>(R.id.tv_gender_male).apply {
            isSelected = gender == 1
            setOnClickListener { select(1) }
        }
        contentView.findViewById<View>(R.id.tv_gender_female).apply {
            isSelected = gender == 2
            setOnClickListener { select(2) }
        }
        setOnDismissListener { listener?.onDismiss() }
    }

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    /** Shows the list below [anchor]; without an anchor nothing is shown. */
    fun showAtAnchor(anchor: View?) {
        if (anchor != null) showAsDropDown(anchor)
    }

    private fun select(gender: Int) {
        listener?.onGenderSelected(gender)
        dismiss()
    }
}
