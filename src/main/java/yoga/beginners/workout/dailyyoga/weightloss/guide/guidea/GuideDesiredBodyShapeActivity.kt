/*
 * Lets the user pick a desired body shape from four pages in a peeking ViewPager, kept in sync
 * with a slider and a label. The pick lives in selectedIndex, shared with BodyShapePageListener
 * and BodyShapeTouchListener. userTouched tells whether a page change came from a finger, when the
 * pager drives the slider, or from the slider, when the pager only follows. The pager is built in
 * a posted call because its sizing needs the measured height. Next and skip both persist
 * selectedIndex before opening GuideBodyChangeActivity.
 */
package yoga.beginners.workout.dailyyoga.weightloss.guide.guidea

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import base.BaseActivity
import app.common.StringDecoder
import yoga.beginners.workout.dailyyoga.weightloss.utils.ScreenUtils
import widget.AutoScrollHelper
import widget.PagePeekTransformer
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.utils.TextFormatter
import yoga.beginners.workout.dailyyoga.weightloss.utils.UserPreferences
import yoga.beginners.workout.dailyyoga.weightloss.views.GuideSeekBarFourPoint
import yoga.beginners.workout.dailyyoga.weightloss.views.GuideSeekBarSixPoint

class GuideDesiredBodyShapeActivity : BaseActivity() {
    private lateinit var viewPager: ViewPager
    private var bmiTv: TextView? = null
    private var desTv: TextView? = null
    private var minValueTv: TextView? = null
    internal var slideView: GuideSeekBarFourPoint? = null
    private var maxValueTv: TextView? = null
    private var focusBodyTitle: TextView? = null
    /**
     * Set to true on any pager touch; onSliderChanged and initViews reset it so pager moves they
     * cause do not feed back into the slider.
     */
    internal var userTouched: Boolean = false
    private val peekScale = 0.9f

    /**
     * -1 means no pick yet; updateBmiLabel and setPagerItem treat it like 0, and highlightBorder
     * skips it.
     */
    internal var selectedIndex = -1
    private var shapeImageIds = arrayListOf<Int>()
    /**
     * Indexed by selectedIndex in the same order as shapeImageIds, so entry 2 labels the third
     * image.
     */
    private var bmiLabels = arrayListOf<String>()

    override fun getLayoutRes(): Int {
        return R.layout.activity_guide_current_body_shape
    }

    /**
     * Read back in initViews with the same key, so a recreated screen keeps the current pick.
     */
    override fun onSaveState(outState: Bundle) {
        outState.putInt(StringDecoder.decode("", ""), selectedIndex)
    }

    override fun initData(savedInstanceState: Bundle?) {
        shapeImageIds = createShapeImages()
        bmiLabels = createLabels()
    }

    private fun createLabels(): ArrayList<String> {
        val labels: ArrayList<String> = arrayListOf()
        labels.clear()
        labels.add(StringDecoder.decode("", ""))
        labels.add(StringDecoder.decode("", ""))
        labels.add(StringDecoder.decode("", ""))
        labels.add(StringDecoder.decode("", ""))
        return labels
    }

    private fun createShapeImages(): ArrayList<Int> {
        val images: ArrayList<Int> = arrayListOf()
        images.add(R.drawable.ic_body_type_1_female)
        images.add(R.drawable.ic_body_type_3_female)
        images.add(R.drawable.ic_body_type_4_female)
        images.add(R.drawable.ic_body_type_5_female)
        return images
    }

    override fun initViews(savedInstanceState: Bundle?) {
        setSeekBarTicks(2, 4, 6, 8, TextFormatter.toTitleCaseWords(getString(R.string.body_data)))

        // Saved state wins over this stored value, and getCoinCount below is used only if the
        // result is still -1.
        selectedIndex = UserPreferences.getRewardCount(this)
        if (savedInstanceState != null) {
            selectedIndex = savedInstanceState.getInt(StringDecoder.decode("", ""))
        }

        slideView = findViewById(R.id.slide_view)
        bmiTv = findViewById(R.id.bmi_tv)
        desTv = findViewById(R.id.des_tv)

        // getDimensionPixelOffset already yields pixels, so the size is set in PX to avoid scaling
        // it twice.
        desTv?.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelOffset(R.dimen.sp_18).toFloat())

        focusBodyTitle = findViewById(R.id.focus_body_title)
        focusBodyTitle?.text = getTextOf(R.string.whats_your_desired_body_shape_1)

        minValueTv = findViewById(R.id.bmi_min_value_tv)
        maxValueTv = findViewById(R.id.bmi_max_value_tv)
        minValueTv?.text = StringDecoder.decode("", "")
        maxValueTv?.text = StringDecoder.decode("", "")

        viewPager = findViewById(R.id.viewpager)
        desTv?.text = getString(R.string.your_desired_body_fat_gpt)

        if (selectedIndex == -1) {
            selectedIndex = UserPreferences.getCoinCount(this)
        }

        // Cleared before the pager is built so the first page selection only highlights and leaves
        // the slider alone.
        this.userTouched = false
        this.initPager()

        updateBmiLabel(this.selectedIndex)
        slideView?.resetThumbWithMove(UserPreferences.getCoinCount(this), selectedIndex)
    }

    override fun initListeners() {
        slideView?.setOnSelectedListener { onSliderChanged(it) }
    }

    /**
     * Maps the four state constants to indices 0 to 3; any other state keeps the current index.
     * userTouched is cleared first so the page change this triggers updates only the border, not
     * the slider again.
     */
    internal fun onSliderChanged(state: Int) {
        if (state == GuideSeekBarSixPoint.firstState) {
            selectedIndex = 0
        } else if (state == GuideSeekBarSixPoint.secondState) {
            selectedIndex = 1
        } else if (state == GuideSeekBarSixPoint.thirdState) {
            selectedIndex = 2
        } else if (state == GuideSeekBarSixPoint.fourthState) {
            selectedIndex = 3
        }
        userTouched = false
        setPagerItem(selectedIndex)
        updateBmiLabel(this.selectedIndex)
    }

    override fun isBackEnabled(): Boolean {
        return true
    }

    /**
     * Back resets the saved body shape to -1 instead of keeping the current pick.
     */
    override fun onBackClick() {
        UserPreferences.setBodyShape(this, -1)
    }

    override fun getPageTitle(): String {
        return StringDecoder.decode("", "")
    }

    override fun getNextButtonId(): Int? {
        return R.id.bottom_btn_guide_page
    }

    override fun isBottomBarVisible(): Boolean {
        return true
    }

    override fun getNextButtonTextRes(): Int? {
        return R.string.rp_next
    }

    override fun getSkipButtonId(): Int? {
        return R.id.guide_skip_tv
    }

    override fun onNextClick() {
        super.onNextClick()
        UserPreferences.setBodyShape(this, selectedIndex)
        openPage(GuideBodyChangeActivity::class.java, null)
    }

    override fun onSkipClick() {
        super.onSkipClick()
        UserPreferences.setBodyShape(this, selectedIndex)
        openPage(GuideBodyChangeActivity::class.java, null)
    }

    /**
     * Posting defers sizing until the pager has been laid out and its height is known.
     */
    private fun initPager() {
        val pad = resources.getDimensionPixelSize(R.dimen.dp_5)
        viewPager.post { layoutPager(pad) }
    }

    private fun layoutPager(pad: Int) {
        val screenW = ScreenUtils.getScreenWidth(this)
        val gap = pad.toFloat()
        // Example: screenW 1080 and pad 15 give shownW (1080 - 30) / 4 * 3 = 787.5; with height
        // 500 the cap is about 705.4, which wins, so finalPad is (1080 - 705.4) / 2, about 187.
        val shownW = (screenW - gap * 2f) / 4 * 3
        // A page is never wider than 1.4107143 times the pager height
        val maxShownW = viewPager.height * 1.4107143f
        val trulyShownW = if (shownW / viewPager.height > 1.4107143f) maxShownW else shownW
        // The side padding centres one page and never drops below the gap.
        val finalPad = ((screenW - trulyShownW) / 2).let { if (it < gap) gap else it }.toInt()

        viewPager.adapter = BodyShapeAdapter()
        // A limit of 5 exceeds the four pages, so all page views stay attached and updateBorders
        // can reach each one.
        viewPager.offscreenPageLimit = 5
        viewPager.pageMargin = pad
        // Turning off clipping lets neighbouring pages show inside the side padding.
        viewPager.clipChildren = false
        viewPager.clipToPadding = false
        viewPager.setPadding(finalPad, 0, finalPad, 0)

        AutoScrollHelper(this).apply {
            setScrollDuration(1000)
            addToViewPager(viewPager)
        }
        // After this, the BodyShapePageListener added below is the only page change listener on
        // the pager.
        viewPager.clearOnPageChangeListeners()

        viewPager.setPageTransformer(false, PagePeekTransformer(finalPad, peekScale))
        viewPager.setOnTouchListener(BodyShapeTouchListener(this))
        viewPager.addOnPageChangeListener(BodyShapePageListener(this))

        setPagerItem(selectedIndex)
        highlightBorder(selectedIndex)
    }

    /**
     * Indices outside -1 to 3 leave the label unchanged.
     */
    @SuppressLint("")
    internal fun updateBmiLabel(currentIndex: Int) {
        when (currentIndex) {
            -1, 0 -> bmiTv?.text = bmiLabels[0]
            1 -> bmiTv?.text = bmiLabels[1]
            2 -> bmiTv?.text = bmiLabels[2]
            3 -> bmiTv?.text = bmiLabels[3]
        }
    }

    /**
     * Same mapping as updateBmiLabel; an out-of-range index leaves the current page as it is.
     */
    private fun setPagerItem(currentIndex: Int) {
        when (currentIndex) {
            -1, 0 -> {
                viewPager.currentItem = 0
            }
            1 -> viewPager.currentItem = 1
            2 -> viewPager.currentItem = 2
            3 -> viewPager.currentItem = 3
        }
    }

    /**
     * Posted so it runs after the current main-thread work, by which time the page views can be in
     * place.
     */
    internal fun highlightBorder(index: Int) {
        if (index < 0) return
        viewPager.post { updateBorders(index) }
    }

    /**
     * The tag is the boxed Int set in instantiateItem, so == compares values and exactly one page
     * gets the selected background.
     */
    private fun updateBorders(index: Int) {
        for (i in 0 until viewPager.childCount) {
            val child = viewPager.getChildAt(i)
            // Each page root carries its position as tag
            if (child.getTag() == index) {
                child.findViewById<View>(R.id.broder_view)
                    .setBackgroundResource(R.drawable.bg_current_body_selected)
            } else {
                child.findViewById<View>(R.id.broder_view)
                    .setBackgroundResource(R.drawable.bg_current_body_unselected)
            }
        }
    }

    override fun onDoubleOnclick(view: View) {}

    inner class BodyShapeAdapter : PagerAdapter() {
        override fun getCount(): Int = shapeImageIds.size

        /**
         * Returns the holder as the page key; isViewFromObject matches it back to its root view.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val viewHolder = BodyShapeViewHolder(container, container.context)
            viewHolder.rootView?.tag = position
            viewHolder.imageView?.setBackgroundResource(shapeImageIds[position])
            container.addView(viewHolder.rootView)
            return viewHolder
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            val viewHolder = `object` as BodyShapeViewHolder
            (container as ViewPager).removeView(viewHolder.rootView)
        }

        /**
         * -2 is PagerAdapter.POSITION_NONE, so on a data change every page is rebuilt instead of
         * kept.
         */
        override fun getItemPosition(`object`: Any): Int {
            return -2
        }

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return view == (`object` as BodyShapeViewHolder).rootView
        }

        inner class BodyShapeViewHolder(parent: ViewGroup, context: Context) {
            val rootView: View? = LayoutInflater.from(context).inflate(R.layout.item_current_body_shape_new, parent, false)
            val imageView: ImageView? = rootView?.findViewById(R.id.body_shape_img)
            val borderView: View? = rootView?.findViewById(R.id.broder_view)
        }
    }
}
