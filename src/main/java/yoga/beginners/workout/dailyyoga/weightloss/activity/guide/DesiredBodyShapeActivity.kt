/*
 * Lets the user pick a desired body shape with a five-point seek bar and a horizontal ViewPager of
 * body-shape cards, and keeps both in step through WelcomeGuideActivity.store.desiredShape().
 * initViews finds the views, uses the current shape as the starting choice when none is stored,
 * and posts the pager setup so card sizes are taken from the measured container. Seek-bar picks
 * write the store and move the pager. Swipes are written back only after TouchListener sets
 * touched, a flag that PageChangeListener reads. Card height and width are cached in fields and
 * kept across state saves.
 */
package yoga.beginners.workout.dailyyoga.weightloss.activity.guide

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.view.get
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import kotlin.jvm.internal.Ref
import analytics.EventLogger as DialogHelper
import app.common.StringDecoder
import base.BaseActivity as BaseGuideActivity
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.views.GuideSeekBarFivePoint

class DesiredBodyShapeActivity : BaseGuideActivity() {
    /**
     * Internal so PageChangeListener can move the seek-bar point after a swipe.
     */
    internal var seekBar: GuideSeekBarFivePoint? = null
    private var bmiTextView: TextView? = null

    private var titleView: TextView? = null
    private var bodyTextView: TextView? = null
    private var viewOneFourth: View? = null
    private var viewThreeFourth: View? = null
    private var viewCircleRight: View? = null
    private var viewCircleCenter: View? = null
    /**
     * Set to true by TouchListener on any pager touch and cleared by onSeekBarSelected;
     * PageChangeListener stores the selected page only while it is true, so a page change made
     * from the seek bar does not write the store a second time.
     */
    internal var touched: Boolean = false
    private var shapeLayout: RelativeLayout? = null
    private var bmiMinValueView: TextView? = null
    private var bmiMaxValueView: TextView? = null
    internal var viewPager: ViewPager? = null
    private var shapeContainer: RelativeLayout? = null
    /**
     * Card height in pixels, with 0 meaning not yet measured or restored; layoutViewPager and
     * BodyShapeItem apply the cached size only when it is nonzero.
     */
    internal var cardHeight: Double = 0.toDouble()
    internal var cardWidth: Double = 0.toDouble()
    /**
     * Holds five drawable ids indexed by desired shape 0..4; its size is also the adapter's page
     * count and tells PageChangeListener which page is last.
     */
    internal var bodyShapeImages: ArrayList<Int> = ArrayList()
    /**
     * Five labels indexed like bodyShapeImages; updateBmiText appends one to the BMI text.
     */
    internal var bmiLabels: ArrayList<String> = ArrayList()



    override fun getSkipViewId(): Int?
        = R.id.guide_skip_tv

    override fun getBottomButtonId(): Int?
        = R.id.bottom_btn_guide_page

    override fun hasTitleBar(): Boolean = true

    override fun getTitleRes(): Int?
        = 2131821297

    override fun initData(savedInstanceState: Bundle?) {
        bodyShapeImages = createBodyShapeImages()
        bmiLabels = createBmiLabels()
    }

    override fun bindListeners() {
        // Wraps onSeekBarSelected so it receives the point constant the seek bar reports.
        seekBar?.setOnSelectedListener(GuideSeekBarFivePoint.OnPointSelectedListener { index -> onSeekBarSelected(index) })
    }

    override fun initViews(savedInstanceState: Bundle?) {
        val text = resources.getString(R.string.question_of_seekbar)
        initGuideHeader(1, 3, 5, 6, text)

        seekBar = findViewById(R.id.slide_view)
        this.bmiTextView = findViewById(R.id.bmii_tv)
        this.titleView = findViewById(R.id.focus_body_title)
        this.titleView?.setText(formatTitle(R.string.question_of_current_body_shape))
        this.bodyTextView = findViewById(R.id.body_tv)
        this.bmiMinValueView = findViewById(R.id.bmi_min_value_tv)
        this.bmiMaxValueView = findViewById(R.id.bmi_max_value_tv)
        // The min and max labels each start with the BMI resource string, followed by a decoded
        // suffix.
        val sb = StringBuilder()
        sb.append(resources.getString(R.string.bmi))
        sb.append(StringDecoder.decode("", ""))
        this.bmiMinValueView?.text = sb.toString()
        val sb2 = StringBuilder()
        sb2.append(resources.getString(R.string.bmi))
        sb2.append(StringDecoder.decode("", ""))
        this.bmiMaxValueView?.text = sb2.toString()
        this.shapeLayout = findViewById(R.id.current_body_shape_rel)
        this.bodyTextView?.text = this.resources.getString(R.string.body)
        this.viewOneFourth = findViewById(R.id.view_one_fourth)
        this.viewThreeFourth = findViewById(R.id.view_three_fourth)
        this.viewCircleRight = findViewById(R.id.view_circle_right)
        this.viewCircleCenter = findViewById(R.id.view_circle_center)
        this.viewPager = findViewById(R.id.viewpager)
        this.shapeContainer = findViewById(R.id.current_body_shape_rel)



        // -1 means no desired shape has been chosen yet, and onBackClick resets it to that value;
        // in that case the current shape becomes the starting choice.
        if (WelcomeGuideActivity.store.desiredShape().get() == -1) {
            WelcomeGuideActivity.store.desiredShape().set(WelcomeGuideActivity.store.currentShape().get())
        }
        this.touched = false
        // setupViewPager only posts its work, so the pager is laid out and positioned after this
        // method returns.
        this.setupViewPager()
        updateBmiText(WelcomeGuideActivity.store.desiredShape().get())
        // restorePoint receives both the current and the desired shape index.
        seekBar?.restorePoint(WelcomeGuideActivity.store.currentShape().get(), WelcomeGuideActivity.store.desiredShape().get())

        // The pager layout is still pending at this point, so cached sizes restored here are in
        // place when the posted layoutViewPager reads cardHeight and cardWidth.
        restoreState(savedInstanceState)
    }

    override fun isSwipeEnabled(): Boolean
        = false

    override fun getPageTitle(): String
        = StringDecoder.decode("", "")

    override fun getLayoutId(): Int
        = R.layout.activity_current_body_shape



    /**
     * A gender value of 1 selects the first image set, and any other value selects the female set.
     */
    private fun createBodyShapeImages(): ArrayList<Int> {
        val bodyShapes = ArrayList<Int>()
        if (WelcomeGuideActivity.store.gender() == 1) {
            bodyShapes.add(R.drawable.ic_body_type_1)
            bodyShapes.add(R.drawable.ic_body_type_2)
            bodyShapes.add(R.drawable.ic_body_type_3)
            bodyShapes.add(R.drawable.ic_body_type_4)
            bodyShapes.add(R.drawable.ic_body_type_5)
        } else {
            bodyShapes.add(R.drawable.ic_body_type_1_female)
            bodyShapes.add(R.drawable.ic_body_type_2_female)
            bodyShapes.add(R.drawable.ic_body_type_3_female)
            bodyShapes.add(R.drawable.ic_body_type_4_female)
            bodyShapes.add(R.drawable.ic_body_type_5_female)
        }
        return bodyShapes
    }

    /**
     * The list must hold five entries because updateBmiText indexes it from 0 to 4.
     */
    private fun createBmiLabels(): ArrayList<String> {
        val bmiList = ArrayList<String>()
        bmiList.clear()
        bmiList.add(StringDecoder.decode("", ""))
        bmiList.add(StringDecoder.decode("", ""))
        bmiList.add(StringDecoder.decode("", ""))
        bmiList.add(StringDecoder.decode("", ""))
        bmiList.add(StringDecoder.decode("", ""))
        return bmiList
    }

    /**
     * Maps the seek-bar point constants to shape indices 0..4. An unmatched constant leaves the
     * store unchanged, but the pager and text are still refreshed from the stored value.
     */
    private fun onSeekBarSelected(position: Int) {
        if (position == GuideSeekBarFivePoint.POINT_START) {
            WelcomeGuideActivity.store.desiredShape().set(0)
        } else if (position == GuideSeekBarFivePoint.POINT_QUARTER) {
            WelcomeGuideActivity.store.desiredShape().set(1)
        } else if (position == GuideSeekBarFivePoint.POINT_HALF) {
            WelcomeGuideActivity.store.desiredShape().set(2)
        } else if (position == GuideSeekBarFivePoint.POINT_THREE_QUARTER) {
            WelcomeGuideActivity.store.desiredShape().set(3)
        } else if (position == GuideSeekBarFivePoint.POINT_END) {
            WelcomeGuideActivity.store.desiredShape().set(4)
        }
        // Cleared before the pager moves, so the resulting onPageSelected does not rewrite the
        // store or call back into the seek bar.
        touched = false
        setViewPagerItem(WelcomeGuideActivity.store.desiredShape().get())
        updateBmiText(WelcomeGuideActivity.store.desiredShape().get())
    }

    private fun setupViewPager() {
        // The same margin serves as the gap between pages and as the edge inset for the first and
        // last card.
        val margin = resources.getDimensionPixelSize(R.dimen.dp_20)

        // Posting defers the work until the container has been laid out, so its height is
        // available.
        shapeContainer?.post{
            layoutViewPager(margin)
        }
    }

    /**
     * Takes the card height from the container and derives the width from a 237:168 ratio. Cached
     * fields take precedence over measured values; otherwise the measured values are stored in the
     * fields. The two Refs are handed to PageChangeListener, so later relayouts use the same size.
     */
    private fun layoutViewPager(margin: Int) {
        var cardHeightRef = Ref.DoubleRef()
        var cardWidthRef = Ref.DoubleRef()
        if(cardHeightRef.element != 0.toDouble()) {
            shapeContainer?.layoutParams?.height = cardHeightRef.element.toInt();
        }else {
            cardHeightRef.element = shapeContainer?.height?.toDouble() ?: 0.0
        }
        // For example, a height of 336 gives a width of 336 * 237 / 168 = 474.
        cardWidthRef.element = cardHeightRef.element * 237 / 168;
        if(cardHeight != 0.toDouble()) {
            cardHeightRef.element = cardHeight
        }else {
            cardHeight = cardHeightRef.element
        }
        if(cardWidth != 0.toDouble()) {
            cardWidthRef.element = cardWidth
        }else {
            cardWidth = cardWidthRef.element
        }

        val params =
            RelativeLayout.LayoutParams(cardWidthRef.element.toInt(), cardHeightRef.element.toInt())
        // Shape 0 is left-aligned here because moving to item 0 from the pager's initial item 0
        // does not signal a page change, so PageChangeListener would not align it.
        if (WelcomeGuideActivity.store.desiredShape().get() == 0) {
            params.setMargins(margin, 0, 0, 0)
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
        }

        // With saving disabled the pager does not restore its own page; setViewPagerItem sets the
        // page from the store instead.
        viewPager?.setSaveEnabled(false)
        viewPager?.layoutParams = params

        viewPager?.adapter = BodyShapePagerAdapter()
        // A limit of 4 keeps all five pages instantiated, so the border updates can reach every
        // card.
        viewPager?.offscreenPageLimit = 4
        viewPager?.pageMargin = margin
        // TouchListener returns false, so the pager still scrolls normally.
        viewPager?.setOnTouchListener(TouchListener(this))
        viewPager?.addOnPageChangeListener(PageChangeListener(this, cardWidthRef, cardHeightRef, margin))
        // Touches on the wider container are forwarded to the pager, so swipes beside the card
        // still turn pages and also set touched. Exceptions are printed and the event is treated
        // as unhandled.
        shapeContainer?.setOnTouchListener(View.OnTouchListener { v, event ->
            try {
                viewPager?.dispatchTouchEvent(event) ?: false
            } catch (e: Exception) {
                e.printStackTrace()
                false
            }
        })
        setViewPagerItem(WelcomeGuideActivity.store.desiredShape().get())

    }

    /**
     * Called only for shape 0 from onResume, because no page-selected callback marks the initial
     * page 0. pager[0] is the pager's first child view.
     */
    private fun highlightCurrentItem() {
        val pager = viewPager ?: return
        val currentView = pager[0]
        currentView.findViewById<View>(R.id.broder_view)
            .setBackgroundResource(R.drawable.bg_current_body_selected)
    }

    /**
     * The same decoded keys are read back in restoreState.
     */
    override fun onSaveState(outState: Bundle) {
        outState.putDouble(StringDecoder.decode("", ""), cardHeight)
        outState.putDouble(StringDecoder.decode("", ""), cardWidth)
    }

    /**
     * Zero values are skipped, so a missing key leaves the cached sizes unchanged.
     */
    override fun restoreState(savedInstanceState: Bundle?) {
        if (savedInstanceState != null) {
            if (savedInstanceState.getDouble(
                    StringDecoder.decode("", ""),
                    0.toDouble()
                ) != 0.toDouble()
            ) {
                cardHeight = savedInstanceState.getDouble(
                    StringDecoder.decode("", ""),
                    0.toDouble()
                )
            }
            if (savedInstanceState.getDouble(
                    StringDecoder.decode("", ""),
                    0.toDouble()
                ) != 0.toDouble()
            ) {
                cardWidth = savedInstanceState.getDouble(
                    StringDecoder.decode("", ""),
                    0.toDouble()
                )
            }
        }
    }

    override fun onDoubleOnclick(view: View) {
    }

    /**
     * Maps the desired shape (-1, 0..4, or any other value) to a decoded string and reports it
     * through DialogHelper.report under a decoded event name.
     */
    private fun showSelectedBodyType() {
        val pos: String = when (WelcomeGuideActivity.store.desiredShape().get()) {
            -1 -> StringDecoder.decode("", "")
            0 -> StringDecoder.decode("", "")
            1 -> StringDecoder.decode("", "")
            2 -> StringDecoder.decode("", "")
            3 -> StringDecoder.decode("", "")
            4 -> StringDecoder.decode("", "")
            else -> StringDecoder.decode("", "")
        }
        DialogHelper.report(
            this@DesiredBodyShapeActivity,
            StringDecoder.decode("", ""), pos
        )
    }

    @SuppressLint("")
    internal fun updateBmiText(position: Int) {
        var index = 0
        when (position) {
            -1, 2 -> index = 2
            0 -> index = 0
            1 -> index = 1
            3 -> index = 3
            4 -> index = 4
            else -> return
        }
        bmiTextView?.text = resources.getString(R.string.bmi) + " " + bmiLabels[index]
    }

    /**
     * Uses the same mapping as updateBmiText, so -1 shows the middle page and out-of-range values
     * leave the page as it is.
     */
    private fun setViewPagerItem(position: Int) {
        val item: Int = when (position) {
            -1, 2 -> 2
            0 -> 0
            1 -> 1
            3 -> 3
            4 -> 4
            else -> return
        }
        viewPager?.currentItem = item
    }

    override fun onBackClick() {
        // Resetting to -1 makes the next initViews start again from the current shape.
        WelcomeGuideActivity.store.desiredShape().set(-1)

    }

    override fun onResume() {
        super.onResume()
        // Only shape 0 needs this, for the same reason layoutViewPager left-aligns it.
        if (WelcomeGuideActivity.store.desiredShape().get() == 0) {
            viewPager?.post {
                highlightCurrentItem()
            }
        }
    }

    /**
     * Next reports the choice before moving on; skip moves on without reporting.
     */
    override fun onNextClick() {
        showSelectedBodyType()
        navigateTo(OneThirdGoalAcitivity::class.java, null)
    }

    override fun onSkipClick() {
        navigateTo(OneThirdGoalAcitivity::class.java, null)
    }

    inner class BodyShapePagerAdapter : PagerAdapter() {

        override fun getCount(): Int {
            return bodyShapeImages.size
        }

        /**
         * Returning POSITION_NONE makes the pager recreate every page when the data changes.
         */
        override fun getItemPosition(`object`: Any): Int {
            return POSITION_NONE
        }

        /**
         * The returned BodyShapeItem is the page key, and isViewFromObject matches it against its
         * itemView.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val context = container.context
            val item = BodyShapeItem(container, context)
            item.imageView?.setBackgroundResource(bodyShapeImages[position])
            container.addView(item.itemView)
            return item
        }

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return view === (`object` as BodyShapeItem).itemView
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            (container as ViewPager).removeView((`object` as BodyShapeItem).itemView)
        }

        //每一个引导界面
        inner class BodyShapeItem(container: ViewGroup, context: Context) {
            val itemView: View
            val imageView: ImageView?

            init {
                val inflater = LayoutInflater.from(context)
                // Inflated without attaching, because instantiateItem adds the view to the
                // container itself.
                itemView = inflater.inflate(R.layout.item_current_body_shape, container, false)
                // The cached card size overrides the layout's size only when it is nonzero.
                if(cardHeight!=0.toDouble()) {
                    itemView.findViewById<CardView>(R.id.cardview)?.layoutParams?.height = cardHeight.toInt();
                }
                if(cardWidth!=0.toDouble()) {
                    itemView.findViewById<CardView>(R.id.cardview)?.layoutParams?.width = cardWidth.toInt();
                }
                imageView = itemView.findViewById<View>(R.id.body_shape_img) as ImageView?
            }
        }
    }
}
