/*
 * A bottom-sheet dialog that lets the user choose between a default rest time and a custom number
 * of seconds, and writes the choice to AppPrefs only when it differs from what was stored.
 * onViewCreated reads the stored type and seconds, or the saved instance state, and paints the two
 * rows through selectRestType. It then adds a NumberPickerFragment child whose changes flow into
 * selectedSeconds through valueListener. Nothing is persisted until the save button runs
 * saveAndDismiss, which logs an event, records a timestamp, writes the prefs and calls the host's
 * onSaved; the host found in onAttach also hears onDismissed when the dialog is destroyed.
 */
package app.feedback

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import analytics.EventLogger
import app.common.StringDecoder
import logging.Logger
import app.settings.AppPrefs
import app.ui.helpers.isLandscape
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.utils.capitalizeFirst
import yoga.beginners.workout.dailyyoga.weightloss.utils.TimestampPrefs

class RestSettingDialog : BottomSheetDialogFragment() {

    /**
     * Callbacks for the host: onSaved fires only after a changed setting is written, and
     * onDismissed fires from onDestroy, so a successful save is later followed by onDismissed as
     * well.
     */
    interface RestDialogListener {
        fun onDismissed()
        fun onSaved()
    }

    /**
     * Views are looked up in onViewCreated and stay null before that, which is why every access
     * goes through a null-checked call.
     */
    private var defaultContainer: ViewGroup? = null
    private var defaultIcon: ImageView? = null
    private var defaultText: TextView? = null

    private var customContainer: ViewGroup? = null
    private var customIcon: ImageView? = null
    private var customText: TextView? = null

    private var setNumberContainer: ViewGroup? = null
    /**
     * Child picker for the custom seconds; it stays null until addSetNumberFragment runs, so
     * showing or hiding it before then does nothing.
     */
    private var setNumberFragment: NumberPickerFragment? = null

    private var closeButton: View? = null
    private var saveButton: View? = null

    /**
     * Read from AppPrefs in onViewCreated; saveAndDismiss compares the selection against these to
     * decide whether anything changed. Type 0 is the default rest and 1 the custom seconds.
     */
    private var originalType = 0
    private var originalSeconds = 0

    private var listener: RestDialogListener? = null

    /**
     * The in-progress choice, changed by row clicks and the picker; these initialisers only give a
     * starting value, and onViewCreated overwrites both.
     */
    private var selectedType = originalType
    private var selectedSeconds = originalSeconds

    /**
     * Only records the picked value; nothing reaches the prefs until save.
     */
    private var valueListener: NumberPickerFragment.NumberChangeListener =
        NumberPickerFragment.NumberChangeListener { value -> updateCustomSeconds(value) }

    private fun hideSetNumberFragment() {
        // Exceptions from the transaction are printed and swallowed, so a failed hide leaves the
        // picker as it was.
        try {
            setNumberFragment?.let {
                childFragmentManager.beginTransaction().apply {
                    hide(it)
                }.commit()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun addSetNumberFragment(
        description: String,
        hint: String,
        minValue: Int,
        maxValue: Int,
        value: Int,
        type: Int
    ) {
        try {
            // Reuses a picker already attached under the tag, as after recreation, instead of
            // adding a second one; a tagged fragment of another type leaves setNumberFragment
            // unchanged.
            val existingFragment =
                childFragmentManager.findFragmentByTag(StringDecoder.decode("", ""))

            if (existingFragment == null) {
                setNumberFragment = NumberPickerFragment()
            } else if (existingFragment is NumberPickerFragment) {
                setNumberFragment = existingFragment
            }

            // Configured on every call so the range and current value, restored or stored, also
            // reach a reused picker.
            setNumberFragment?.configure(description, hint, minValue, maxValue, value, 1)
            setNumberFragment?.setListener(valueListener)

            childFragmentManager.beginTransaction().apply {
                replace(
                    R.id.fragment_setting_rest_set_number,
                    setNumberFragment!!,
                    StringDecoder.decode("", "")
                )
                // The picker is only visible for the custom rest type
                if (type == 0) {
                    // Hidden in the same transaction as the replace, so a default-type dialog
                    // never shows the picker. On first creation selectRestType ran before this
                    // fragment existed, so this is where its initial visibility is set.
                    hide(setNumberFragment!!)
                }
            }.commit()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun onDefaultClick(v: View) = selectRestType(0)

    private fun onCustomClick(v: View) = selectRestType(1)

    private fun onCloseClick(v: View) = dismiss()

    private fun onSaveClick(v: View) = saveAndDismiss()

    private fun saveAndDismiss() {
        // A change is a different type, or custom kept with different seconds. Stored custom 60
        // with selected custom 90 saves 90; stored default with selected default writes nothing,
        // even if the hidden picker moved.
        if (originalType != selectedType || (selectedType == 1 && selectedSeconds != originalSeconds)) {
            // The extra value comes from the fragment arguments and is null when there are no
            // arguments or no such key.
            EventLogger.logEvent(
                context,
                StringDecoder.decode("", ""),
                arguments?.getString(StringDecoder.decode("", ""))
            )

            TimestampPrefs.saveCurrentTime(StringDecoder.decode("", ""))

            // Default writes a fixed 30 seconds as the rest time, dropping any custom seconds;
            // custom writes the picked value.
            if (selectedType == 0) {
                AppPrefs.setRestTime(context, 30)
                AppPrefs.setInt(context, StringDecoder.decode("", ""), 0)
            } else {
                AppPrefs.setRestTime(context, selectedSeconds)
                AppPrefs.setInt(context, StringDecoder.decode("", ""), 1)
            }

            listener?.onSaved()
        }

        // Dismisses whether or not anything was saved.
        dismiss()
    }

    /**
     * Shows or hides the picker and swaps the selected and unselected icons and text colours
     * between the two rows; any type other than 1 is painted as default.
     */
    private fun selectRestType(type: Int) {
        if (type == 1) {
            showSetNumberFragment()

            customIcon?.setImageResource(R.drawable.icon_setting_rest_selected)
            customText?.setTextColor(resources.getColor(R.color.black_ff))

            defaultIcon?.setImageResource(R.drawable.icon_setting_rest_unselected)
            defaultText?.setTextColor(resources.getColor(R.color.color_92a0b1))
        } else {
            hideSetNumberFragment()

            customIcon?.setImageResource(R.drawable.icon_setting_rest_unselected)
            customText?.setTextColor(resources.getColor(R.color.color_92a0b1))

            defaultIcon?.setImageResource(R.drawable.icon_setting_rest_selected)
            defaultText?.setTextColor(resources.getColor(R.color.black_ff))
        }

        selectedType = type
    }

    private fun updateCustomSeconds(value: Int) {
        selectedSeconds = value
    }

    private fun showSetNumberFragment() {
        try {
            setNumberFragment?.let {
                childFragmentManager.beginTransaction().apply {
                    show(it)
                }.commit()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        when {
            // A parent fragment that implements the interface wins over the activity; if neither
            // does, listener stays null and the callbacks are skipped.
            parentFragment is RestDialogListener -> {
                listener = parentFragment as RestDialogListener
            }

            activity is RestDialogListener -> {
                listener = activity as RestDialogListener
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set in onCreate because DialogFragment applies the style only if it is set before the
        // dialog is created.
        setStyle(STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_setting_rest, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()

        // Runs on every destroy, including after a save and when the fragment is torn down for
        // recreation.
        listener?.onDismissed()
        Logger.log(StringDecoder.decode("", ""))
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // Keeps the in-progress choice so onViewCreated restores it instead of the stored prefs
        // after recreation.
        outState.putInt(StringDecoder.decode("", ""), selectedType)
        outState.putInt(StringDecoder.decode("", ""), selectedSeconds)
    }

    override fun onStart() {
        super.onStart()

        (view?.parent as? View)?.let {
            if (isLandscape(this)) {
                val params = it.layoutParams
                params.height = ViewGroup.LayoutParams.MATCH_PARENT
            }

            val behavior = BottomSheetBehavior.from(it)
            behavior.isHideable = false  // Disable hiding
            behavior.state = BottomSheetBehavior.STATE_EXPANDED  // Expand fully

            behavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
                override fun onStateChanged(bottomSheet: View, newState: Int) {
                    // Keep the sheet expanded when the user starts dragging it
                    if (newState == BottomSheetBehavior.STATE_DRAGGING) {
                        // Together with isHideable false, forcing expanded when a drag starts
                        // keeps the sheet from being dragged down to collapse or close.
                        behavior.state = BottomSheetBehavior.STATE_EXPANDED
                    }
                }

                override fun onSlide(bottomSheet: View, slideOffset: Float) {}
            })
        }
    }

    override fun onStop() {
        super.onStop()
        dialog?.window?.setWindowAnimations(-1)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        defaultContainer = view.findViewById(R.id.cl_setting_rest_default)
        defaultIcon = view.findViewById(R.id.iv_setting_rest_default_icon)
        defaultText = view.findViewById(R.id.iv_setting_rest_default_text)

        customContainer = view.findViewById(R.id.cl_setting_rest_custom)
        customIcon = view.findViewById(R.id.iv_setting_rest_custom_icon)
        customText = view.findViewById(R.id.iv_setting_rest_custom_text)

        setNumberContainer = view.findViewById(R.id.fragment_setting_rest_set_number)

        closeButton = view.findViewById(R.id.iv_setting_rest_close)
        saveButton = view.findViewById(R.id.btn_setting_rest_save)

        // The type is restored before the click listeners are attached. selectRestType here only
        // paints the rows, because the picker has not been added yet.
        originalType = AppPrefs.getInt(activity, StringDecoder.decode("", ""), 0)
        selectedType =
            if (savedInstanceState != null) savedInstanceState.getInt(StringDecoder.decode("", ""))
            else originalType
        selectRestType(selectedType)

        defaultContainer?.setOnClickListener { onDefaultClick(it) }
        customContainer?.setOnClickListener { onCustomClick(it) }
        closeButton?.setOnClickListener { onCloseClick(it) }
        saveButton?.setOnClickListener { onSaveClick(it) }

        originalSeconds = AppPrefs.getRestTime(activity)
        // Bundle.getInt returns 0 when the key is missing from a non-null bundle.
        selectedSeconds =
            if (savedInstanceState != null) savedInstanceState.getInt(StringDecoder.decode("", ""))
            else originalSeconds

        val secs = getString(R.string.unit_secs)
        // The picker range is 5 to 180 seconds. The description uses the localized unit string,
        // and the hint is the same string passed through capitalizeFirst.
        addSetNumberFragment(
            "5 ~ 180 $secs",
            secs.capitalizeFirst(),
            5,
            180,
            selectedSeconds,
            selectedType
        )
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        val window = dialog.window
        // Gives the dialog window the bottom-sheet design animation.
        window?.setWindowAnimations(R.style.Animation_Design_BottomSheetDialog)

        return dialog
    }

    companion object {
        @JvmField
        val TAG = StringDecoder.decode("", "")
    }
}
