package yoga.beginners.workout.dailyyoga.weightloss.guide.guideb

import app.ui.adapters.ShapeAdapter
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.common.StringDecoder
import app.settings.OnboardingPrefs
import base.GuideRedirectActivity
import spacing.ShapeItem
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.utils.TextFormatter
import yoga.beginners.workout.dailyyoga.weightloss.utils.UserPreferences

class BGuideCurrentShapeActivity : GuideRedirectActivity() {
    private var titleView: TextView? = null
    private var subtitleView: TextView? = null
    private var recyclerView: RecyclerView? = null
    private lateinit var adapter: ShapeAdapter
    private lateinit var shapeItems: MutableList<ShapeItem>
    private var isFemale: Boolean = true

    override fun getLogTag(): String {
        return StringDecoder.decode("", "")
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_guide_recyclerview
    }

    override fun readArguments(bundle: Bundle?) {
        isFemale = UserPreferences.getGender(this) != 1
        shapeItems = ArrayList<ShapeItem>()
        if (isFemale) {
            shapeItems.add(
                ShapeItem(
                    StringDecoder.decode("", ""),
                    false,
                    TextFormatter.toTitleCaseWords(this.getString(R.string.body_type_regular)),
                    R.drawable.img_female_regular
                )
            )

            shapeItems.add(
                ShapeItem(
                    StringDecoder.decode("", ""),
                    false,
                    TextFormatter.toTitleCaseWords(this.getString(R.string.body_type_flabby)),
                    R.drawable.img_female_flabby
                )
            )

            shapeItems.add(
                ShapeItem(
                    StringDecoder.decode("", ""),
                    false,
                    TextFormatter.toTitleCaseWords(this.getString(R.string.extra)),
                    R.drawable.img_female_extra
                )
            )

            shapeItems.add(
                ShapeItem(
                    StringDecoder.decode("", ""),
                    false,
                    TextFormatter.toTitleCaseWords(this.getString(R.string.shape_overweight_gpt)),
                    R.drawable.img_female_excess_fat
                )
            )

            shapeItems.add(
                ShapeItem(
                    StringDecoder.decode("", ""),
                    false,
                    TextFormatter.toTitleCaseWords(this.getString(R.string.shape_obese_gpt)),
                    R.drawable.img_female_very_high_fat
                )
            )
        } else {
            shapeItems.add(
                ShapeItem(
                    StringDecoder.decode("", ""),
                    false,
                    TextFormatter.toTitleCaseWords(this.getString(R.string.shape_skinny_gpt)),
                    R.drawable.img_male_thin
                )
            )

            shapeItems.add(
                ShapeItem(
                    StringDecoder.decode("", ""),
                    false,
                    TextFormatter.toTitleCaseWords(this.getString(R.string.body_type_regular)),
                    R.drawable.img_male_regular
                )
            )

            shapeItems.add(
                ShapeItem(
                    StringDecoder.decode("", ""),
                    false,
                    TextFormatter.toTitleCaseWords(this.getString(R.string.extra)),
                    R.drawable.img_male_extra
                )
            )

            shapeItems.add(
                ShapeItem(
                    StringDecoder.decode("", ""),
                    false,
                    TextFormatter.toTitleCaseWords(this.getString(R.string.shape_overweight_gpt)),
                    R.drawable.img_male_excess_fat
                )
            )

            shapeItems.add(
                ShapeItem(
                    StringDecoder.decode("", ""),
                    false,
                    TextFormatter.toTitleCaseWords(this.getString(R.string.shape_obese_gpt)),
                    R.drawable.img_male_very_high_fat
                )
            )
        }
        val selectedIdx = UserPreferences.getCurrentShape(this)
        if (selectedIdx >= 0 && selectedIdx < shapeItems.size) {
            shapeItems.get(selectedIdx).isSelected = true
        } else {
            // No valid stored choice: preselect the second shape
            shapeItems.get(1).isSelected = true
        }
    }

    private fun bindViews() {
        titleView = findViewById<TextView?>(R.id.title_tv)
        subtitleView = findViewById<TextView?>(R.id.subtitle_tv)
        recyclerView = findViewById<RecyclerView?>(R.id.recyclerview)
    }

    public override fun initViews(bundle: Bundle?) {
        updateProgressBar(4, 21)
        bindViews()
        if (titleView != null) {
            titleView!!.setText(this.createColoredText(R.string.whats_your_current_body_shape_1))
        }
        if (subtitleView != null) {
            subtitleView!!.setVisibility(View.GONE)
        }

        adapter = ShapeAdapter()
        if (recyclerView != null) {
            recyclerView!!.setLayoutManager(LinearLayoutManager(this))
        }
        if (recyclerView != null) {
            recyclerView!!.setAdapter(adapter)
        }

        adapter.setItems(shapeItems)

        adapter.setOnItemClickListener(object : ShapeAdapter.OnShapeClickListener {
            override fun onShapeClick(position: Int) {
                UserPreferences.setCurrentShape(this@BGuideCurrentShapeActivity, position)
            }

            override fun onNothingSelected() {
            }
        })
    }

    public override fun initData() {
    }

    override fun isSkipEnabled(): Boolean {
        return true
    }

    override fun getButtonId(): Int? {
        return R.id.next_tv
    }

    override fun getButtonTextId(): Int? {
        return R.string.rp_next
    }

    public override fun onNext() {
        super.onNext()
        UserPreferences.setCurrentShape(this, shapeItems.indexOfFirst { it.isSelected })
        OnboardingPrefs.setDarkMode(false)
        refreshPage()
        this.jumpToActivity(BGuideDesiredShapeActivity::class.java, null)
    }

    public override fun onSkip() {
        super.onSkip()
        OnboardingPrefs.setDarkMode(true)
        refreshPage()
        this.jumpToActivity(BGuideDesiredShapeActivity::class.java, null)
    }

    private fun refreshPage() {
    }

    override fun onBackPrepare() {
        UserPreferences.setCurrentShape(this, -1)
    }

    public override fun saveState(outState: Bundle) {
    }

    public override fun onDoubleOnclick(view: View) {
    }
}
