package yoga.beginners.workout.dailyyoga.weightloss.guide.guideb

import app.ui.adapters.ShapeAdapter
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import base.GuideRedirectActivity
import app.common.StringDecoder
import app.settings.OnboardingPrefs
import spacing.ShapeItem
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.utils.UserPreferences
import yoga.beginners.workout.dailyyoga.weightloss.utils.toTitleCaseWords

class BGuideDesiredShapeActivity : GuideRedirectActivity() {

    private lateinit var shapeItems: MutableList<ShapeItem>
    private var titleView: TextView? = null
    private var subtitleView: TextView? = null
    private var recyclerView: RecyclerView? = null
    private lateinit var shapeAdapter: ShapeAdapter
    private var isFemale: Boolean = true

    override fun onBackPrepare() {
        UserPreferences.setBodyShape(this, -1)
    }

    override fun onNext() {
        super.onNext()
        UserPreferences.setBodyShape(this, shapeItems.indexOfFirst { it.isSelected })
        OnboardingPrefs.setDarkMode(false)
        refreshItems()
        jumpToActivity(BGuideProblemAreasActivity::class.java, null)
    }

    override fun onSkip() {
        super.onSkip()
        OnboardingPrefs.setDarkMode(true)
        refreshItems()
        jumpToActivity(BGuideProblemAreasActivity::class.java, null)
    }


    override fun getLayoutResId(): Int {
        return R.layout.activity_guide_recyclerview
    }

    override fun getButtonId(): Int? {
        return R.id.next_tv
    }

    override fun getButtonTextId(): Int? {
        return R.string.rp_next
    }

    override fun isSkipEnabled(): Boolean {
        return true
    }

    override fun getLogTag(): String {
        return StringDecoder.decode("", "")
    }


    override fun saveState(outState: Bundle) {
    }

    override fun readArguments(bundle: Bundle?) {
        isFemale = UserPreferences.getCompletedCount(this) != 1

        shapeItems = mutableListOf()
        if (isFemale) {
            shapeItems.add(
                ShapeItem(
                    StringDecoder.decode("", ""),
                    false,
                    getString(R.string.body_type_slim_gpt).toTitleCaseWords(),
                    R.drawable.img_female_slim
                )
            )
            shapeItems.add(
                ShapeItem(
                    StringDecoder.decode("", ""),
                    false,
                    getString(R.string.body_type_regular).toTitleCaseWords(),
                    R.drawable.img_female_regular
                )
            )
            shapeItems.add(
                ShapeItem(
                    StringDecoder.decode("", ""),
                    false,
                    getString(R.string.body_type_fit).toTitleCaseWords(),
                    R.drawable.img_female_fit
                )
            )
            shapeItems.add(
                ShapeItem(
                    StringDecoder.decode("", ""),
                    false,
                    getString(R.string.shape_athletic_gpt).toTitleCaseWords(),
                    R.drawable.img_female_athletic
                )
            )
        } else {
            shapeItems.add(
                ShapeItem(
                    StringDecoder.decode("", ""),
                    false,
                    getString(R.string.body_type_regular).toTitleCaseWords(),
                    R.drawable.img_male_regular
                )
            )
            shapeItems.add(
                ShapeItem(
                    StringDecoder.decode("", ""),
                    false,
                    getString(R.string.body_type_fit).toTitleCaseWords(),
                    R.drawable.img_male_fit
                )
            )
            shapeItems.add(
                ShapeItem(
                    StringDecoder.decode("", ""),
                    false,
                    getString(R.string.shape_bulk_gpt).toTitleCaseWords(),
                    R.drawable.img_male_defined
                )
            )
            shapeItems.add(
                ShapeItem(
                    StringDecoder.decode("", ""),
                    false,
                    getString(R.string.body_type_muscular).toTitleCaseWords(),
                    R.drawable.img_male_muscular
                )
            )
        }

        val selectedShapeIndex = UserPreferences.getRewardCount(this)
        if (selectedShapeIndex in shapeItems.indices) {
            shapeItems[selectedShapeIndex].isSelected = true
        } else {
            shapeItems[0].isSelected = true
        }
    }

    override fun initViews(bundle: Bundle?) {
        updateProgressBar(5, 21)
        bindViews()
        titleView?.setText(createColoredText(R.string.whats_your_desired_body_shape_1))
        subtitleView?.visibility = View.GONE

        shapeAdapter = ShapeAdapter()
        recyclerView?.layoutManager = LinearLayoutManager(this)
        recyclerView?.adapter = shapeAdapter
        shapeAdapter.setItems(shapeItems)

        shapeAdapter.setOnShapeClickListener(object : ShapeAdapter.OnShapeClickListener {
            override fun onShapeClick(position: Int) {
                UserPreferences.setBodyShape(this@BGuideDesiredShapeActivity, position)
            }

            override fun onShapeCleared() {
            }
        })
    }

    override fun initData() {
    }

    override fun onDoubleOnclick(view: View) {
    }

    private fun bindViews() {
        titleView = findViewById(R.id.title_tv)
        subtitleView = findViewById(R.id.subtitle_tv)
        recyclerView = findViewById(R.id.recyclerview)
    }

    private fun refreshItems() {
    }
}
