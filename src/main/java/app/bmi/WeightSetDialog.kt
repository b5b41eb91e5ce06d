/*
 * Bottom-sheet dialog for entering a weight on a chosen day, using a ruler, a kg/lb switch and a
 * date picker. On each resetMask it reloads the saved weight and unit, rebinds the unit bar and
 * the date listener, and redraws the ruler and labels. Ruler moves, unit switches and date choices
 * all write the shared weight, unit and date fields. getSecondaryIntent packs those three values
 * into the result.
 */
package app.bmi

import android.content.Context
import android.content.Intent
import android.view.KeyEvent
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import app.common.StringDecoder
import app.settings.MathUtils2
import java.util.Date
import locale.LocaleHelper
import app.settings.MathUtils
import app.settings.DateUtils
import app.weight.WeightRepository
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.utils.VibrateHelper
import yoga.beginners.workout.dailyyoga.weightloss.views.DateSelectView
import yoga.beginners.workout.dailyyoga.weightloss.views.RulerView
import yoga.beginners.workout.dailyyoga.weightloss.views.UnitSelectBarH

class WeightSetDialog(context: Context) : BottomSheetDialog(context) {

    private var weight = 60.0F
    private var unit = 0
    /**
     * Start-of-day time in milliseconds. initState does not reset it, so later resetMask calls
     * keep the last date chosen.
     */
    private var date = 0L
    private lateinit var dateSelectView: DateSelectView
    private lateinit var unitBar: UnitSelectBarH
    private lateinit var weightValue: TextView
    private lateinit var unitText: TextView
    private lateinit var ruler: RulerView
    private lateinit var dateText: TextView
    private lateinit var currentDateLayout: ConstraintLayout

    init {
        // 1 = kg, 0 = lb
        unit = 1
        date =
            DateUtils.startOfDayMillis(System.currentTimeMillis())
    }


    override fun bindListeners() {
        super.bindListeners()

        currentDateLayout.setOnClickListener {
            dateSelectView.show()
        }

        ruler.setOnValueChangeListener(object : RulerView.OnValueChangeListener {

            private var lastValue = 0F
            private var hasMoved = false

            // The label shows the value rounded to one decimal, while weight keeps the raw value.
            // The first callback never vibrates; after that, each change to a new value vibrates
            // once.
            override fun onValueChanged(value: Float, fromUser: Boolean) {
                weightValue.text =
                    (MathUtils.round(value * 10) / 10f).toString()
                weight = value

                if (lastValue != value) {
                    if (hasMoved) {
                        VibrateHelper.vibrate(context)
                    }

                    lastValue = value
                }

                hasMoved = true
            }
        })
    }

    override fun resetMask() {
        initState()
        super.resetMask()
        setupUnitSelectBar()
        bindDateSelectListener()
        refreshViews()
        updateDateText()
    }

    override fun getPrimaryIntent(): Intent? {
        return null
    }

    override fun getSecondaryIntent(): Intent? {
        // The weight is expressed in whichever unit is active when the intent is built.
        val intent = Intent()
        intent.putExtra(KEY_WEIGHT, weight)
        intent.putExtra(KEY_UNIT, unit)
        intent.putExtra(KEY_DATE, date)
        return intent
    }

    override fun onHidden() {
        super.onHidden()
        dateSelectView.updateCalendar()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {

        // Back first closes the date picker when it is visible and not fully transparent, and
        // consumes the key. Otherwise the base dialog handles the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (dateSelectView.isVisible && dateSelectView.alpha != 0F) {
                dateSelectView.dismiss()
                return true
            }
        }

        return super.onKeyDown(keyCode, event)
    }

    override fun bindViews() {
        super.bindViews()
        dateSelectView = findViewById(R.id.date_select_view)
        unitBar = findViewById(R.id.unit_select_bar_weight)
        weightValue = findViewById(R.id.weight_value_tv)
        unitText = findViewById(R.id.weight_unit_tv)
        ruler = findViewById(R.id.weight_ruler)
        dateText = findViewById(R.id.tv_current_date)
        currentDateLayout = findViewById(R.id.cl_current_date)
    }

    override fun getLayoutResId(): Int {
        return R.layout.dialog_bottom_history_weight_set
    }

    private fun bindDateSelectListener() {
        dateSelectView.setOnDateSelectListener(object : DateSelectView.OnDateSelectListener {
            override fun onDateSelected(time: Long) {
                date = time

                // This is the stored weight for the chosen day. When kg is selected, it is
                // converted with lbToKg before it replaces the current weight, and the ruler is
                // then redrawn around it.
                var weight = WeightRepository.getWeightOnDate(context, date)

                if (unit == 1) {
                    weight = MathUtils2.lbToKg(weight, 1)
                }

                this@WeightSetDialog.weight = weight.toFloat()

                updateDateText()
                refreshViews()
                updateDateText()

            }
        })
    }

    private fun setupUnitSelectBar() {
        val lb = context.getString(R.string.lb).lowercase(LocaleHelper.getLocale())
        val kg = context.getString(R.string.kg).lowercase(LocaleHelper.getLocale())

        unitBar.setUnits(kg, lb, unit == 1,
            object : UnitSelectBarH.OnUnitSelectListener {
                override fun onUnitSelected(isPrimary: Boolean) {
                    VibrateHelper.vibrate(context)

                    // The bar's primary option is kg, unit 1. A switch converts only when the unit
                    // actually changes, so tapping the already-selected unit leaves the weight
                    // unchanged.
                    if (!isPrimary) {
                        if (unit != 0) {
                            unit = 0
                            weight = MathUtils2.kgToLb(weight, 1).toFloat()
                            refreshViews()
                        }
                    } else {
                        if (unit != 1) {
                            unit = 1
                            weight = MathUtils2.lbToKg(weight, 0).toFloat()
                            refreshViews()
                        }
                    }
                }
            })
    }

    private fun initState() {
        // Runs on every resetMask and replaces whatever weight and unit the dialog held before.
        weight = getSavedWeight()
        unit = getSavedWeightUnit()
    }

    private fun refreshViews() {
        updateUnitLabel()
        updateRuler()
    }

    private fun updateDateText() {
        val dateEntity = Date(date)
        dateText.text =
            DateUtils.createDateTimeFormat(LocaleHelper.getLocale()).format(dateEntity)
    }

    private fun updateUnitLabel() {
        if (unit == 1) {
            val kg = context.getString(R.string.kg).lowercase(LocaleHelper.getLocale())
            unitText.text = kg
        } else {
            val lbs = context.getString(R.string.lbs).lowercase(LocaleHelper.getLocale())
            unitText.text = lbs
        }
    }

    private fun updateRuler() {
        // Both branches round weight to one decimal before passing it to the ruler as its current
        // value. The kg branch passes 20 to 250, and the lb branch passes 44.1 to 550.
        if (unit == 1) {
            weight = MathUtils.round(weight * 10) / 10f
            ruler.setRange(weight, 20f, 250f, 0.1f, 10)
        } else {
            weight = MathUtils.round(weight * 10) / 10f
            ruler.setRange(weight, 44.1f, 550.0f, 0.1f, 10)
        }

        // The label shows the rounded weight, so it matches the value that is stored and later
        // returned.
        weightValue.text = "$weight"
    }

    companion object {
        @JvmField
        val KEY_WEIGHT = StringDecoder.decode("","")
        @JvmField
        val KEY_UNIT = StringDecoder.decode("","")
        @JvmField
        val KEY_DATE = StringDecoder.decode("","")
    }
}
