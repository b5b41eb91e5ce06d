/*
 * Runs one onboarding step where the user picks a desired body shape from six options. The options
 * appear both as a horizontal carousel of body images and as a six-point slider. The choice lives
 * in WelcomeActivity.sharedInstance.desiredShape, where -1 means no choice, and initViews seeds it
 * from savedShape. Either control writes the choice and then syncs the other control, the BMI
 * label and the page highlight. The touched flag separates user swipes from programmatic page
 * changes so the two controls do not feed back into each other. Next passes a shape-dependent text
 * to DialogHelper.share before opening GuideBodyChangeActivity, while skip opens it directly.
 */
package yoga.beginners.workout.dailyyoga.weightloss.activity.newguide

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import base.BaseActivity
import carousel.PagerScroller
import carousel.ScalePageTransformer
import app.common.StringDecoder
import dialog.DialogHelper
import display.DisplayUtils
import textstyle.TextStyler
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.views.GuideSeekBarSixPoint

class GuideDesiredBodyShapeActivity : BaseActivity() {

    private var slideView: GuideSeekBarSixPoint? = null
    private var bmiTv: TextView? = null
    private var descTv: TextView? = null
    private var focusBodyTitle: TextView? = null
    private var bodyTv: TextView? = null
    private var bmiMinValueTv: TextView? = null
    private var bmiMaxValueTv: TextView? = null

    /**
     * True only after a touch on the pager; onPageSelected writes the shape back only while it is
     * set, and onBodyShapeSelected clears it before moving the pager itself.
     */
    private var touched = false
    private var bodyImages: ArrayList<Int> = arrayListOf()
    private var bmiLabels: ArrayList<String> = arrayListOf()
    /**
     * Scale factor handed to ScalePageTransformer in configurePager.
     */
    private val pageScale = 0.9f
    /**
     * Assigned in initViews; calling selectPage or configurePager before that throws because the
     * property is lateinit.
     */
    private lateinit var pager: ViewPager

    /**
     * Builds six labels indexed by shape value; updateBmiLabel reads indexes 0 to 5, so the list
     * must keep six entries in this order.
     */
    private fun createBmiLabels(): ArrayList<String> {
        val list = ArrayList<String>()
        list.clear()
        list.add(StringDecoder.decode("", ""))
        list.add(StringDecoder.decode("", ""))
        list.add(StringDecoder.decode("", ""))
        list.add(StringDecoder.decode("", ""))
        list.add(StringDecoder.decode("", ""))
        list.add(StringDecoder.decode("", ""))
        return list
    }

    /**
     * The list position is both the pager page and the desiredShape value, so its size sets
     * getCount and the 0 to 5 range used by selectPage and updateBmiLabel.
     */
    private fun createBodyImages(): ArrayList<Int> {
        val list = ArrayList<Int>()
        list.add(R.drawable.ic_body_type_1_female) // 0
        list.add(R.drawable.ic_body_type_2_female) // 1
        list.add(R.drawable.ic_body_type_3_female) // 2
        list.add(R.drawable.ic_body_type_6_female) // 3
        list.add(R.drawable.ic_body_type_4_female) // 4
        list.add(R.drawable.ic_body_type_5_female) // 5
        return list
    }

    /**
     * Resets the choice to -1, which the next initViews replaces with savedShape.
     */
    override fun onBackClicked() {
        WelcomeActivity.sharedInstance.desiredShape = -1
    }

    override fun onNextClicked() {
        // Sharing runs before navigation, so the shape read in shareBodyShape is the one on
        // screen.
        super.onNextClicked()
        shareBodyShape()
        openActivity(
            GuideBodyChangeActivity::class.java, null
        )
    }

    override fun onSkipClicked() {
        super.onSkipClicked()
        openActivity(
            GuideBodyChangeActivity::class.java, null
        )
    }

    /**
     * Maps the slider state to a shape from 0 to 5. A progress value matching no state leaves
     * desiredShape unchanged but still re-selects the page and label for the current value.
     */
    private fun onBodyShapeSelected(activity: GuideDesiredBodyShapeActivity, progress: Int) {

        if (progress == GuideSeekBarSixPoint.stateZero) {
            WelcomeActivity.sharedInstance.desiredShape = 0
        } else if (progress == GuideSeekBarSixPoint.stateOne) {
            WelcomeActivity.sharedInstance.desiredShape = 1
        } else if (progress == GuideSeekBarSixPoint.stateTwo) {
            WelcomeActivity.sharedInstance.desiredShape = 2
        } else if (progress == GuideSeekBarSixPoint.stateThree) {
            WelcomeActivity.sharedInstance.desiredShape = 3
        } else if (progress == GuideSeekBarSixPoint.stateFour) {
            WelcomeActivity.sharedInstance.desiredShape = 4
        } else if (progress == GuideSeekBarSixPoint.stateFive) {
            WelcomeActivity.sharedInstance.desiredShape = 5
        }
        // Cleared before selectPage so the resulting onPageSelected only highlights and does not
        // dispatch back to the slider.
        activity.touched = false
        activity.selectPage(WelcomeActivity.sharedInstance.desiredShape)
        activity.updateBmiLabel(WelcomeActivity.sharedInstance.desiredShape)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_guide_current_body_shape
    }

    override fun getNextButtonId(): Int? {
        return R.id.bottom_btn_guide_page
    }

    override fun getTitleRes(): Int? {
        return R.string.lb_desired_body_shape
    }

    override fun getPageName(): String? {
        return StringDecoder.decode("", "")
    }

    override fun getSkipButtonId(): Int? {
        return R.id.guide_skip_tv
    }

    override fun initData(activity: Bundle?) {
        // These lists are read later by the adapter and by updateBmiLabel.
        bodyImages = createBodyImages()
        bmiLabels = createBmiLabels()
    }

    override fun bindListeners() {
        slideView?.setOnSelectedListener {
            onBodyShapeSelected(
                this,
                it
            )
        }
    }

    override fun initViews(activity: Bundle?) {
        val title = getString(R.string.lb_desired_body_shape_hint)
        setupIndicator(2, 4, 5, 7, title)
        slideView = findViewById<View>(R.id.slide_view) as GuideSeekBarSixPoint?
        bmiTv = findViewById(R.id.bmi_tv)
        descTv = findViewById(R.id.des_tv)
        if (descTv != null) {
            // The dimension is already in pixels, so COMPLEX_UNIT_PX keeps it from being scaled a
            // second time as sp.
            descTv!!.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                resources.getDimensionPixelOffset(TextStyler.scaleDimen(R.dimen.sp_18)).toFloat()
            )
        }
        focusBodyTitle = findViewById(R.id.focus_body_title)
        if (focusBodyTitle != null) {
            focusBodyTitle!!.text = getStringById(R.string.firstguidestr9)
        }
        bodyTv = findViewById(R.id.body_tv)
        bmiMinValueTv = findViewById(R.id.bmi_min_value_tv)
        bmiMaxValueTv = findViewById(R.id.bmi_max_value_tv)
        if (bmiMinValueTv != null) {
            bmiMinValueTv?.text = StringDecoder.decode("", "")
        }
        if (bmiMaxValueTv != null) {
            bmiMaxValueTv?.text = StringDecoder.decode("", "")
        }
        if (bodyTv != null) {
            bodyTv?.setText(resources.getString(R.string.lb_focus_body_desc))
        }
        pager = findViewById(R.id.viewpager)
        if (descTv != null) {
            descTv!!.text = getString(R.string.lb_desired_body_shape_title)
        }
        TextStyler.applyStyle(focusBodyTitle, resources)
        // A cleared choice falls back to the saved shape, so the carousel, slider and label start
        // from savedShape.
        if (WelcomeActivity.sharedInstance.desiredShape == -1) {
            WelcomeActivity.sharedInstance.desiredShape =
                WelcomeActivity.sharedInstance.savedShape
        }
        // Programmatic page moves during setup must not count as user swipes.
        touched = false
        setupPager()
        updateBmiLabel(WelcomeActivity.sharedInstance.desiredShape)
        // The slider gets both shapes so it can show the saved state next to the desired one.
        slideView?.setStateWithProgress(
            WelcomeActivity.sharedInstance.savedShape,
            WelcomeActivity.sharedInstance.desiredShape
        )
        initExtras(activity)
    }

    private fun setupPager() {
        val margin = resources.getDimensionPixelSize(R.dimen.dp_5)
        // Posted so configurePager runs after layout, when pager.height is known.
        pager.post { configurePager(this, margin) }
    }

    private fun configurePager(activity: GuideDesiredBodyShapeActivity, pageMargin: Int) {
        val screenWidth = DisplayUtils.getScreenWidth(activity)
        val margin = pageMargin.toFloat()
        // Worked example with width 1080 and margin 15: (1080 - 30) / 4 * 3 = 787.5.
        var peekBase = (screenWidth - 2.0f * margin) / 4 * 3
        val pageAspectRatio = 1.4107143f
        var paddingH: Int
        // Continuing the example, with a height of 500 the ratio is 787.5 / 500 = 1.575. That
        // exceeds the limit, so the width becomes 500 * 1.4107143 ≈ 705.4.
        if (peekBase / pager.height > pageAspectRatio) {
            peekBase = pager.height * pageAspectRatio
        }
        // Side padding centers the page, giving (1080 - 705.4) / 2 ≈ 187. The next statement
        // raises it to the margin when it is smaller.
        paddingH = ((screenWidth - peekBase) / 2).toInt()
        (if (paddingH < margin) margin.also {
            paddingH = it.toInt()
        } else paddingH)
        pager.adapter = BodyShapePagerAdapter()
        // A limit of 5 keeps all six pages attached, which highlightSelectedPage depends on when
        // it walks the children.
        pager.offscreenPageLimit = 5
        pager.pageMargin = pageMargin
        // Turning off clipping and adding padding lets the neighbouring pages show beside the
        // centred one.
        pager.clipChildren = false
        pager.clipToPadding = false
        pager.setPadding(paddingH, 0, paddingH, 0)
        val scroller = PagerScroller(activity)
        scroller.setDuration(1000)
        scroller.attach(pager)
        pager.g()
        pager.setPageTransformer(
            false,
            ScalePageTransformer(paddingH, pageScale)
        )
        pager.setOnTouchListener(object : View.OnTouchListener {
            // Returning false only records the touch and leaves the swipe to ViewPager.
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                activity.touched = true
                return false
            }
        })
        pager.c(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, offset: Float, offsetPixels: Int) {}

            override fun onPageScrollStateChanged(state: Int) {}

            // The highlight is posted so it runs after the pager finishes handling the selection.
            override fun onPageSelected(position: Int) {
                pager.post(Runnable {
                    highlightSelectedPage(activity, position)
                })
                // Only user swipes update the choice, label and slider; programmatic moves have
                // touched false.
                if (touched) {
                    WelcomeActivity.sharedInstance.desiredShape = position
                    updateBmiLabel(
                        WelcomeActivity.sharedInstance.desiredShape
                    )
                    if (slideView != null) {
                        slideView?.dispatchState(
                            position,
                            WelcomeActivity.sharedInstance.savedShape,
                            WelcomeActivity.sharedInstance.desiredShape
                        )
                    }
                }
            }
        })

        // Show the currently desired shape
        selectPage(WelcomeActivity.sharedInstance.desiredShape)
    }

    /**
     * Compares each child's index with the page position and gives the matching child the selected
     * border and the rest the unselected one.
     */
    private fun highlightSelectedPage(activity: GuideDesiredBodyShapeActivity, page: Int) {
        val viewPager = activity.pager
        val childCount = viewPager.childCount
        for (i in 0 until childCount) {
            val child = viewPager.getChildAt(i)
            if (i == page) {
                child.findViewById<View>(R.id.broder_view)
                    .setBackgroundResource(R.drawable.bg_current_body_selected)
            } else {
                child.findViewById<View>(R.id.broder_view)
                    .setBackgroundResource(R.drawable.bg_current_body_unselected)
            }
        }
    }

    override fun hasTitleBar(): Boolean {
        return false
    }

    override fun isGuidePage(): Boolean {
        return true
    }

    private fun initExtras(activity: Bundle?) {
    }

    private fun shareBodyShape() {
        // Picks the shared text by shape; -1 shares the text for shape 2, and any other value
        // outside 0 to 5 uses the fallback.
        val src: String
        when (WelcomeActivity.sharedInstance.desiredShape) {
            0 -> {
                src = StringDecoder.decode("", "")
            }

            1 -> {
                src = StringDecoder.decode("", "")
            }

            2, -1 -> {
                src = StringDecoder.decode("", "")
            }

            3 -> {
                src = StringDecoder.decode("", "")
            }

            4 -> {
                src = StringDecoder.decode("", "")
            }

            5 -> {
                src = StringDecoder.decode("", "")
            }

            else -> {
                src = StringDecoder.decode("", "")
            }
        }
        val title: String =
            StringDecoder.decode("", "")
        DialogHelper.share(this@GuideDesiredBodyShapeActivity, title, src)
    }

    /**
     * Sets the BMI text for the shape; -1 shows label 0, and values outside -1 to 5 leave the text
     * unchanged.
     */
    @SuppressLint("")
    private fun updateBmiLabel(currentBodyShape: Int) {
        when (currentBodyShape) {
            0, -1 -> bmiTv?.text = bmiLabels[0]
            1 -> bmiTv?.text = bmiLabels[1]
            2 -> bmiTv?.text = bmiLabels[2]
            3 -> bmiTv?.text = bmiLabels[3]
            4 -> bmiTv?.text = bmiLabels[4]
            5 -> bmiTv?.text = bmiLabels[5]
            else -> {}
        }
    }

    override fun onRestoreState(savedInstanceState: Bundle) {
    }

    override fun onDoubleOnclick(v: View) {
    }

    override fun keepScreenOn(): Boolean {
        return true
    }

    /**
     * Moves the pager to the shape's page; -1 goes to page 0, and other out-of-range values leave
     * the page unchanged.
     */
    private fun selectPage(currentBodyShape: Int) {
        when (currentBodyShape) {
            0, -1 -> pager.currentItem = 0
            1 -> pager.currentItem = 1
            2 -> pager.currentItem = 2
            3 -> pager.currentItem = 3
            4 -> pager.currentItem = 4
            5 -> pager.currentItem = 5
            else -> {}
        }
    }

    inner class BodyShapePagerAdapter : PagerAdapter() {

        /**
         * Returns the holder as the page key; isViewFromObject and destroyItem unwrap its
         * rootView.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val context = container.context
            val holder = BodyShapeItemHolder(container, context)
            val imageView = holder.imageView
            if (imageView != null) {
                // Sets the image as a background, so the drawable fills the view bounds.
                val imageRes = bodyImages[position]
                imageView.setBackgroundResource(imageRes)
            }
            container.addView(holder.rootView)
            return holder
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            (container as ViewPager).removeView((`object` as BodyShapeItemHolder).rootView)
        }

        override fun getCount(): Int {
            return bodyImages.size
        }

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return view == (`object` as BodyShapeItemHolder).rootView
        }

        override fun getItemPosition(`object`: Any): Int {
            // POSITION_NONE makes ViewPager drop and rebuild every page on a data-set change.
            return POSITION_NONE
        }

        inner class BodyShapeItemHolder(parent: ViewGroup, context: Context) {
            val rootView: View?
            val imageView: ImageView?

            init {
                // Inflated without attaching, because instantiateItem adds rootView to the
                // container itself.
                rootView = LayoutInflater.from(context)
                    .inflate(R.layout.item_current_body_shape_new, parent, false)
                imageView = rootView?.findViewById(R.id.body_shape_img)
            }
        }
    }
}
