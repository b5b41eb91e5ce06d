/*
 * Shows and edits the user's profile: height, weight, age and gender, plus a switch between a
 * kg/cm unit pair and a lbs/ft unit pair. refreshValues reads the stored units and values from
 * AppPrefs and MathUtils2 into fields, then formats them into the four text views. Each edit path
 * writes AppPrefs first and then refreshes. Each row opens a dialog from the companion, and the
 * dialog's listener writes back through the handle and save methods and sets dataChanged. Leaving
 * through back or toolbar home goes through closeWithResult, which posts a LogoutEvent only when
 * something was marked changed.
 */
package yoga.beginners.workout.dailyyoga.weightloss.activity

import analytics.EventLogger
import android.content.Intent
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.base2.BaseActivity
import app.bmi.AgeSelectDialog
import app.bmi.BmiSelectDialog
import app.bmi.BottomSheetDialog
import bmi.GenderSelectDialog
import app.common.StringDecoder
import events.LogoutEvent
import starttracking.StartTracker as LifecycleTracker
import app.settings.MathUtils
import starttracking.StartTracker as PauseTracker
import restart.RestartHelper
import app.settings.AppPrefs
import org.greenrobot.eventbus.EventBus
import app.settings.DateUtils
import app.settings.MathUtils2
import app.weight.WeightRepository
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.utils.AgeHelper
import yoga.beginners.workout.dailyyoga.weightloss.views.UnitSelectBarH
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.Calendar

class ProfileActivity : BaseActivity() {

    private var unitSelectBar: UnitSelectBarH? = null
    private var heightView: TextView? = null
    private var weightView: TextView? = null
    private var ageView: TextView? = null
    private var genderView: TextView? = null
    private var heightLayout: ConstraintLayout? = null
    private var weightLayout: ConstraintLayout? = null
    private var ageLayout: ConstraintLayout? = null
    private var genderLayout: ConstraintLayout? = null
    /**
     * The latest dialog of each kind is kept so that onDestroy can dismiss it. Opening the same
     * row again replaces the reference.
     */
    private var genderDialog: GenderSelectDialog? = null
    private var ageDialog: AgeSelectDialog? = null
    private var weightDialog: BmiSelectDialog? = null
    private var heightDialog: BmiSelectDialog? = null
    /**
     * Unit codes as this class uses them: heightUnit 3 shows feet and any other value shows
     * centimetres; weightUnit 1 shows kilograms and any other value shows pounds.
     */
    private var heightUnit = 0
    private var height = 0f
    private var weight = 0f
    /**
     * Set by the unit switch and by dialog results and dismissals. It only decides whether
     * closeWithResult posts a LogoutEvent.
     */
    private var dataChanged = false
    private var weightUnit = 1
    /**
     * Overwritten by initCurrentYear during initData. saveAge subtracts the chosen age from it.
     */
    private var currentYear = 2021

    override fun getLayoutId(): Int {
        return R.layout.activity_profile
    }

    override fun getPageName(): String {
        return StringDecoder.decode("", "")
    }

    /**
     * The order matters. Views must be found before setupUnitBar, setupGuideClicks and
     * refreshValues use them, and currentYear must be set before any age can be saved.
     */
    override fun initData() {
        PauseTracker.track(this)
        LifecycleTracker.track(this)
        unitSelectBar =
            findViewById(R.id.unit_select_bar)
        heightView = findViewById(R.id.height_value_tv)
        weightView = findViewById(R.id.weight_value_tv)
        ageView = findViewById(R.id.age_value_tv)
        genderView = findViewById(R.id.gender_value_tv)
        heightLayout = findViewById(R.id.rl_guide_height)
        weightLayout = findViewById(R.id.rl_guide_weight)
        ageLayout = findViewById(R.id.rl_guide_age)
        genderLayout = findViewById(R.id.rl_guide_gender)
        initCurrentYear()
        setupUnitBar()
        setupGuideClicks()
        refreshValues()
    }

    override fun initViews() {}

    override fun initListeners() {
        // supportActionBar is force-unwrapped, so an action bar must exist before this runs, or
        // this line throws.
        supportActionBar!!.title = getString(R.string.my_profile)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        findViewById<View>(R.id.toolbar_layout_profile).outlineProvider = null
    }

    /**
     * Any dialog still held is dismissed before super.onDestroy, so none outlives the window it
     * was shown on.
     */
    override fun onDestroy() {
        if (genderDialog != null) {
            genderDialog!!.dismiss()
        }
        if (ageDialog != null) {
            ageDialog!!.dismiss()
        }
        if (weightDialog != null) {
            weightDialog!!.dismiss()
        }
        if (heightDialog != null) {
            heightDialog!!.dismiss()
        }
        super.onDestroy()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Back is consumed so that leaving always goes through closeWithResult.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            closeWithResult()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            closeWithResult()
        }
        return super.onOptionsItemSelected(item)
    }

    fun closeWithResult() {
        // The event goes to the default EventBus only when dataChanged is set. Leaving without any
        // edit or dialog dismissal posts nothing.
        if (dataChanged) {
            EventBus.getDefault().post(LogoutEvent())
        }
        finish()
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out)
    }

    private fun initCurrentYear() {
        val time =
            Calendar.getInstance()
        run {
            val timeInMillis = System.currentTimeMillis()
            time.timeInMillis = timeInMillis
        }
        // Index 1 is Calendar.YEAR, read from a fresh instance, so this is the current year in the
        // default time zone.
        currentYear = Calendar.getInstance()[1]
    }

    private fun setupUnitBar() {
        // The bar starts on the kg/cm side when the stored weight unit is 1. Choosing that side
        // stores weight unit 1 with height unit 0; the other side stores weight unit 0 with height
        // unit 3. Here the two units always change together.
        unitSelectBar?.setUnits(
            getString(R.string.kg_cm).lowercase(),
            getString(R.string.lbs_ft).lowercase(),
            AppPrefs.getWeightUnit(this) == 1,
            object : UnitSelectBarH.OnUnitSelectListener {
                override fun onUnitSelected(z: Boolean) {
                    if (z) {
                        AppPrefs.setWeightUnit(this@ProfileActivity, 1)
                        AppPrefs.setHeightUnit(this@ProfileActivity, 0)
                    } else {
                        AppPrefs.setWeightUnit(this@ProfileActivity, 0)
                        AppPrefs.setHeightUnit(this@ProfileActivity, 3)
                    }
                    dataChanged = true
                    refreshValues()
                }
            })
    }

    private fun updateUnitBar() {
        // Brings the bar back in line with AppPrefs after a dialog result, because the handle
        // methods may have switched the unit pair.
        unitSelectBar?.setSelect(AppPrefs.getWeightUnit(this) == 1)
    }

    private fun refreshValues() {
        // The units are loaded into fields before the views are set, because getHeightText and
        // formatWeight read those fields to choose their format.
        heightUnit = AppPrefs.getHeightUnit(this)
        height = MathUtils2.getHeight(this)
        weightUnit = AppPrefs.getWeightUnit(this)
        weight = MathUtils2.getWeight(this)
        heightView?.text = getHeightText()
        weightView?.text = formatWeight(weight)
        genderView?.text = getGenderText()
        ageView?.text = getAgeText()
    }

    private fun getGenderText(): String {
        val gender = AppPrefs.getGender(this)
        // Gender code 1 shows the male text, 2 the female text, and any other value, including 0,
        // shows the not-set text.
        return if (gender != 1) {
            if (gender != 2) {
                getString(R.string.not_set_gpt)
            } else {
                getString(R.string.rp_female)
            }
        } else {
            getString(R.string.rp_male)
        }
    }

    private fun getAgeText(): String {
        return AgeHelper.INSTANCE.age.toString()
    }

    private fun getHeightText(): String {
        // In feet mode the stored height is divided by 12 and rounded to one decimal. For example,
        // 66 gives 66 / 12 * 10 = 55.0, which after MathUtils.round and the division by 10 shows
        // as 5.5 plus the lowercased rp_ft text.
        return if (heightUnit == 3) {
            ((MathUtils.round(height.toDouble() / 12 * 10) / 10.0f).toString() + " " + getString(
                R.string.rp_ft
            ).lowercase())
        } else {
            (height.toInt().toString() + " " + getString(
                R.string.rp_cm
            ).lowercase())
        }
    }

    private fun formatWeight(f: Float): String {
        // weightUnit 1 selects the kilogram suffix; every other value gets the pound suffix.
        val lowercase: String = if (weightUnit == 1) {
            " " + getString(R.string.rp_kg).lowercase()
        } else {
            " " + getString(R.string.rp_lb).lowercase()
        }
        return try {
            // Trims leading and trailing whitespace of the number text
            val valueOf = f.toString()
            var length = valueOf.length - 1
            var i = 0
            var z = false
            // While z is false, i moves forward past characters with code 32 or below. Once a
            // visible character is found, length moves backward the same way. The span from i to
            // length is then the text without surrounding blanks.
            while (i <= length) {
                val z2 = valueOf[if (!z) i else length].code <= 32
                if (!z) {
                    if (!z2) {
                        z = true
                    } else {
                        i++
                    }
                } else if (!z2) {
                    break
                } else {
                    length--
                }
            }
            // A blank span returns an empty string. Otherwise the float is widened to double and
            // rounded to one decimal with HALF_UP, so 70.25f becomes "70.3" and 64.0f becomes
            // "64.0", each followed by the suffix.
            if (valueOf.subSequence(i, length + 1).toString().isEmpty()) {
                ""
            } else BigDecimal(f.toDouble()).setScale(
                1,
                RoundingMode.HALF_UP
            ).toPlainString() + lowercase
        } catch (e: Exception) {
            // Any exception is printed and yields an empty string, so the view shows a blank
            // value.
            e.printStackTrace()
            ""
        }
    }

    private fun setupGuideClicks() {
        // Each row opens its dialog through the companion, passing this activity so the listener
        // can write back into its private fields.
        heightLayout?.setOnClickListener { view: View? -> showHeightDialog(this, view) }
        weightLayout?.setOnClickListener { view: View? -> showWeightDialog(this, view) }
        ageLayout?.setOnClickListener { view: View? -> showAgeDialog(this, view) }
        genderLayout?.setOnClickListener { view: View? -> showGenderDialog(this, view) }
    }

    private fun saveAge(i: Int) {
        // The stored age year is currentYear minus the chosen age, so an age of 30 is saved as
        // currentYear − 30. The birthday year is then set from AgeHelper's ageGroup, read after
        // that write.
        AppPrefs.setAgeYear(this, currentYear - i)
        AppPrefs.setBirthdayYear(this, AgeHelper.INSTANCE.ageGroup)
        EventLogger.log(this, StringDecoder.decode("", ""), "" + i)
        refreshValues()
    }

    private fun handleHeightResult(
        intent: Intent?
    ) {
        // A null intent or a zero value leaves every preference unchanged.
        if (intent == null) {
            return
        }
        val unit =
            intent.getIntExtra(StringDecoder.decode("", ""), 0)
        var floatExtra =
            intent.getFloatExtra(StringDecoder.decode("", ""), 0.0f)
        if (floatExtra == 0.0f) {
            return
        }
        var intExtra = 0
        var i = 1
        // Unit 3 passes the value through MathUtils2.inchToCm and selects feet with pounds (height
        // unit 3, weight unit 0). Any other unit stores the value as given and selects centimetres
        // with kilograms (0 and 1).
        if (unit == 3) {
            floatExtra = MathUtils2.inchToCm(floatExtra, 1).toFloat()
            i = 0
            intExtra = 3
        }
        AppPrefs.setHeight(this, floatExtra)
        AppPrefs.setHeightUnit(this, intExtra)
        AppPrefs.setWeightUnit(this, i)
        EventLogger.log(this, StringDecoder.decode("", ""), "" + floatExtra)
        // Today's record is updated with the last input weight and the new height.
        recordWeight(AppPrefs.getLastInputWeight(this), floatExtra)
        refreshValues()
    }

    private fun recordWeight(f: Float, f2: Float) {
        // The record is keyed by the start of today from DateUtils.startOfDayMillis, takes weight
        // first and height second, and is stamped with the current time.
        WeightRepository.updateRecord(this,
            DateUtils.startOfDayMillis(System.currentTimeMillis()), f.toDouble(), f2.toDouble(), System.currentTimeMillis()
        )
    }

    private fun handleWeightResult(
        intent: Intent?
    ) {
        if (intent == null) {
            return
        }
        val unit =
            intent.getIntExtra(StringDecoder.decode("", ""), 0)
        var floatExtra =
            intent.getFloatExtra(StringDecoder.decode("", ""), 0.0f)
        if (floatExtra == 0.0f) {
            return
        }
        var intExtra = 0
        var i = 1
        // Unit 0 keeps the value and selects pounds with feet (weight 0, height 3). Any other unit
        // passes the value through MathUtils2.kgToLb and selects kilograms with centimetres (1 and
        // 0).
        if (unit == 0) {
            intExtra = 3
            i = 0
        } else {
            floatExtra = MathUtils2.kgToLb(floatExtra, 1).toFloat()
        }
        AppPrefs.setWeight(this, floatExtra)
        // The new weight is recorded, paired with the last input height, before the units are
        // stored.
        recordWeight(floatExtra, AppPrefs.getLastInputHeight(this))
        AppPrefs.setWeightUnit(this, i)
        AppPrefs.setHeightUnit(this, intExtra)
        EventLogger.log(this, StringDecoder.decode("", ""), "" + floatExtra)
        refreshValues()
    }

    companion object {
        private fun showHeightDialog(activity: ProfileActivity, view: View?) {
            // The second BmiSelectDialog argument is 1 for the height picker and 0 for the weight
            // picker.
            val bmiSelectDialog = BmiSelectDialog(activity, 1)
            activity.heightDialog = bmiSelectDialog
            bmiSelectDialog.setListener(object : BottomSheetDialog.Listener {
                override fun onCancel(intent: Intent?) {}
                override fun onResult(intent: Intent?) {
                    activity.dataChanged = true
                    activity.handleHeightResult(intent)
                    // refreshValues runs again after the handler, so the views update even when
                    // the handler returned early. updateUnitBar follows because the handler may
                    // have switched the unit pair.
                    activity.refreshValues()
                    activity.updateUnitBar()
                }

                override fun onDismiss() {
                    // A dismissal marks the data as changed even without a result. The height is
                    // then redrawn from the cached fields without reading AppPrefs again.
                    activity.dataChanged = true
                    activity.heightView?.text = activity.getHeightText()
                }
            })
            bmiSelectDialog.show()
        }

        private fun showWeightDialog(activity: ProfileActivity, view: View?) {
            val bmiSelectDialog = BmiSelectDialog(activity, 0)
            activity.weightDialog = bmiSelectDialog
            bmiSelectDialog.setListener(object : BottomSheetDialog.Listener {
                override fun onCancel(intent: Intent?) {}
                override fun onResult(intent: Intent?) {
                    activity.dataChanged = true
                    activity.handleWeightResult(intent)
                    activity.refreshValues()
                    activity.updateUnitBar()
                }

                override fun onDismiss() {
                    // As with height, a dismissal marks the data as changed and redraws the weight
                    // from the cached weight field.
                    activity.dataChanged = true
                    activity.weightView?.text = activity.formatWeight(activity.weight)
                }
            })
            bmiSelectDialog.show()
        }

        private fun showAgeDialog(activity: ProfileActivity, view: View?) {
            val ageSelectDialog = AgeSelectDialog(activity)
            activity.ageDialog = ageSelectDialog
            ageSelectDialog.setListener(object : BottomSheetDialog.Listener {
                override fun onCancel(intent: Intent?) {}
                override fun onResult(intent: Intent?) {
                    // The age is saved only when an intent arrives. It is read with 0 as the
                    // default, so a missing extra saves an age of 0, which makes the age year
                    // equal to currentYear.
                    if (intent != null) {
                        activity.saveAge(
                            intent.getIntExtra(
                                StringDecoder.decode(
                                    "",
                                    ""
                                ), 0
                            )
                        )
                    }
                }

                override fun onDismiss() {
                    // A dismissal marks the data as changed and redraws the age text from
                    // AgeHelper.
                    activity.dataChanged = true
                    activity.ageView?.text = activity.getAgeText()
                }
            })
            ageSelectDialog.show()
        }

        private fun showGenderDialog(activity: ProfileActivity, view: View?) {
            val genderSelectDialog = GenderSelectDialog(activity)
            activity.genderDialog = genderSelectDialog
            genderSelectDialog.setListener(object : GenderSelectDialog.Listener {
                override fun onGenderSelected(i: Int) {
                    activity.dataChanged = true
                    val gender = AppPrefs.getGender(activity)
                    // Reselecting the stored gender changes nothing beyond dataChanged. A change
                    // from 0 to 2 is saved in place; any other change is saved and followed by
                    // RestartHelper.restart, postFinishEvent and a new SplashActivity.
                    if (gender != i) {
                        if (gender == 0 && i == 2) {
                            AppPrefs.setGender(activity, i)
                        } else {
                            // Any other gender change restarts the app from the splash screen
                            AppPrefs.setGender(activity, i)
                            RestartHelper.restart()
                            activity.postFinishEvent()
                            activity.startActivity(
                                Intent(
                                    activity,
                                    SplashActivity::class.java
                                )
                            )
                            activity.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out)
                        }
                    }
                }

                override fun onDismiss() {
                    activity.dataChanged = true
                    activity.genderView?.text = activity.getGenderText()
                }
            })
            // Unlike the other pickers, the gender dialog is shown anchored to the gender value
            // text.
            genderSelectDialog.showAtAnchor(activity.genderView)
        }
    }
}
