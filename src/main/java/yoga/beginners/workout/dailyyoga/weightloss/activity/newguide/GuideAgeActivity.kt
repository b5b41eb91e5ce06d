/*
 * Lets the user pick one of four age options in the onboarding guide, then opens
 * GuideWorkoutPlaceActivity. The choice is kept on WelcomeActivity.sharedInstance as a code from 1
 * to 4, or -1 for none. buildAgeItems reads the code to mark an option, the adapter callback
 * writes it through saveSelection after the click animation, and reportSelection sends it as an
 * analytics event. Skipping clears the code to -1 before moving on. A click lock ignores further
 * taps until the screen resumes.
 */
package yoga.beginners.workout.dailyyoga.weightloss.activity.newguide

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.common.StringDecoder
import xj.AdapterListeners
import xj.OptionAdapter
import analytics.EventLogger as DialogHelper
import sl.AnimationHelper
import sl.TextStyler
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.guide.guidea.GuideWorkoutPlaceActivity
import base.BaseActivity

class GuideAgeActivity : BaseActivity() {
    private var recyclerView: RecyclerView? = null
    private var titleView: TextView? = null
    private var adapter: OptionAdapter? = null
    /**
     * Each map is one option row passed to OptionAdapter. initView hands over this same list
     * object, so it is filled in buildContentView.
     */
    private var ages = ArrayList<HashMap<String, Int>>()

    override fun onBeforeLayout() {
        // Clears any earlier age, so no stored choice remains from a previous pass.
        WelcomeActivity.sharedInstance.setAge(-1)
    }

    override fun onAfterLayout() {
        super.onAfterLayout()
        // Reports the currently stored age first, then leaves for the workout place screen.
        reportSelection()
        openWorkoutPlace()
    }


    override fun getLayoutId(): Int
        = R.layout.activity_guide_gender_select_new

    override fun getNextButtonId(): Int?
        = R.id.bottom_btn_guide_page

    override fun getSubtitleResId(): Int?
        = R.string.youcannot_change_later

    override fun getAnalyticsName(): String
        = StringDecoder.decode("", "")

    override fun getSkipButtonId(): Int?
        = R.id.guide_skip_tv

    override fun onSkipClicked() {
        super.onSkipClicked()
        WelcomeActivity.sharedInstance.setAge(-1)
        openWorkoutPlace()
    }

    override fun buildContentView(savedInstanceState: Bundle?) {
        ages = buildAgeItems()
    }

    override fun loadData() {
    }

    override fun initView(savedInstanceState: Bundle?) {
        titleView = findViewById(R.id.gender_title_tv)
        recyclerView = findViewById(R.id.recyclerview)

        titleView?.setText(getString(R.string.which_age))
        TextStyler.applyStyle(titleView, resources)
        val description = getString(R.string.age1)
        setupStepProgress(3, 4, 2, 7, description)

        recyclerView?.setLayoutManager(LinearLayoutManager(this))

        adapter = OptionAdapter(
            this,
            ages,
            object : AdapterListeners.ItemSelectListener {
                override fun onItemSelected(
                    itemView: View,
                    displayLabel: Boolean,
                    position: Int,
                    isMultiSelect: Boolean
                ) {
                    // The lock is set before the animation starts and is only cleared in onResume.
                    // Repeated taps during the animation or the page change are dropped.
                    if (isClickLocked()) return
                    setClickLocked(true)

                    AnimationHelper.playClickAnimation(
                        itemView,
                        this@GuideAgeActivity,
                        object : AnimationHelper.DialogCallback {
                            override fun onAnimationEnd() {
                                // The age is saved and the next page opened only once the click
                                // animation has ended.
                                saveSelection(displayLabel, position)
                                openWorkoutPlace()
                            }
                        })
                }
            },
            R.font.asap_semi_bold,
            R.color.color_item_unselect, resources.getDimensionPixelSize(R.dimen.dp_80), true
        )

        recyclerView?.setAdapter(adapter)
    }


    override val showBackStub: Boolean
        get() = false
    override fun isSwipeBackEnabled(): Boolean
        = true
    override val isEventAnalyticsEnabled: Boolean
        get() = true

    override fun onSaveState(savedInstanceState: Bundle) {
    }

    override fun onDoubleOnclick(view: View) {
    }

    override fun onResume() {
        super.onResume()
        // Re-enables taps when the user returns to this screen, for example by swiping back from
        // the next page.
        setClickLocked(false)
    }

    private fun buildAgeItems(): ArrayList<HashMap<String, Int>> {
        // Builds the age options and marks the previously chosen one
        val list = ArrayList<HashMap<String, Int>>()
        var count = 0
        val icons: MutableList<Int> = ArrayList<Int>()
        // Four integer values, one per option row, in display order.
        icons.add(2131821730)
        icons.add(2131821727)
        icons.add(2131821728)
        icons.add(2131821729)
        for (icon in icons) {
            val hashMap = HashMap<String, Int>()
            // Each row gets its value plus a second entry preset to 1.
            hashMap[StringDecoder.decode("", "")] = icon
            hashMap[StringDecoder.decode("", "")] = 1
            list.add(hashMap)
            count++
        }
        val age = WelcomeActivity.sharedInstance.getAge()
        // A stored code from 1 to 4 picks row code - 1, and count - count is always 0, so that
        // row's entry becomes 0. For example, code 3 rewrites list[2]. Any other code, including
        // -1, leaves every row at 1.
        if (age == 1) {
            list.get(0)[StringDecoder.decode("", "")] = count - count
        } else if (age == 2) {
            list.get(1)[StringDecoder.decode("", "")] = count - count
        } else if (age == 3) {
            list.get(2)[StringDecoder.decode("", "")] = count - count
        } else if (age == 4) {
            list.get(3)[StringDecoder.decode("", "")] = count - count
        }
        return list
    }

    private fun openWorkoutPlace() {
        startGuidePage(GuideWorkoutPlaceActivity::class.java, null)
    }

    private fun saveSelection(
        selected: Boolean,
        index: Int
    ) {
        if (selected) {
            var age = 2
            // Maps the row position to the stored code: 0 to 1, 1 to 2, 2 to 3, and any other
            // position to 4. For example, position 3 stores 4.
            if (index == 0) {
                age = 1
            } else if (index != 1) {
                age = if (index == 2) {
                    3
                } else {
                    4
                }
            }
            WelcomeActivity.sharedInstance.setAge(age)
        } else {
            // When the adapter reports the row as not selected, the stored code is cleared to -1.
            WelcomeActivity.sharedInstance.setAge(-1)
        }
    }


    private fun reportSelection() {
        val value = WelcomeActivity.sharedInstance.getAge()
        // The values -1, 1, 2 and 3 pass through unchanged. Every other value, including 4 or an
        // unexpected code such as 7, is reported as 4.
        var r = 4

        if (value == -1) {
            r = -1
        } else if (value == 1) {
            r = 1
        } else if (value == 2) {
            r = 2
        } else if (value == 3) {
            r = 3

        }
        // The event value is the code as a decimal string, for example "-1" or "3".
        DialogHelper.sendEvent(
            this,
            StringDecoder.decode("", ""),
            r.toString()
        )

    }
}
