/*
 * Runs one guide step where the user picks a current body shape from five cards in a ViewPager,
 * kept in step with a five-point seek bar and a text label. The choice lives in
 * WelcomeGuideActivity.store.currentBodyShape() as an index from 0 to 4, with -1 meaning nothing
 * chosen yet; the pager, the seek bar and the label all read it and write it. Pager setup is
 * posted onto the body-shape layout so that the layout's measured height is known. Card width is
 * derived from that height, kept in cardHeight and cardWidth, and saved across recreation. The
 * bodyTouched flag keeps page changes made in code from being written back as user choices.
 */
package yoga.beginners.workout.dailyyoga.weightloss.activity.guide

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.view.get
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import base.BaseActivity as BaseGuideActivity
import app.common.StringDecoder
import analytics.EventLogger as DialogHelper
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.views.GuideSeekBarFivePoint

/**
 * Gender, read from the store, picks male or female icons, so the icon list is fixed once initData
 * runs.
 */
class CurrentBodyShapeActivity : BaseGuideActivity() {
    private var titleTv: TextView? = null
    private var bodyTypeIcons: java.util.ArrayList<Int> = java.util.ArrayList()
    private var bodyTypeLabels: java.util.ArrayList<String> = java.util.ArrayList()
    private var bodyShapeLayout: RelativeLayout? = null
    private var bmiMinTv: TextView? = null
    private var bmiMaxTv: TextView? = null
    /**
     * Zero means not measured yet; the first non-zero value, measured or restored, is reused from
     * then on so the cards keep one size.
     */
    private var cardHeight: Double = 0.0
    private var cardWidth: Double = 0.0

    override fun getLayoutId(): Int = R.layout.activity_current_body_shape

    override fun getTitleResId(): Int = 2131821297

    override fun getPageTitle(): String = StringDecoder.decode("", "")

    override fun getBottomButtonId(): Int = R.id.bottom_btn_guide_page

    override fun hasTitleBar(): Boolean = true

    override fun isSwipeEnabled(): Boolean = false

    override fun getSkipViewId(): Int = R.id.guide_skip_tv

    /**
     * Going back clears the choice to -1, so returning to this page later shows the default middle
     * card.
     */
    override fun onBackClick() {
        WelcomeGuideActivity.store.currentBodyShape().setIndex(-1)
    }

    /**
     * The tip for the current index is shown before the next page is started.
     */
    override fun onNextClick() {
        showBodyShapeTip()
        startGuidePage(DesiredBodyShapeActivity::class.java, null)
    }

    override fun onSkipClick() {
        startGuidePage(DesiredBodyShapeActivity::class.java, null)
    }

    /**
     * Runs before initViews, which needs bodyTypeLabels filled so that setBmiLabel can index it.
     */
    override fun initData(savedInstanceState: Bundle?) {
        bodyTypeIcons = createBodyTypeIcons()
        bodyTypeLabels = createBodyTypeLabels()
    }

    override fun initViews(savedInstanceState: Bundle?) {
        val string = resources.getString(2131820898)
        setupGuideProgress(1, 3, 4, 6, string)
        slideView = findViewById(R.id.slide_view)
        bmiTv = findViewById(R.id.bmii_tv)
        titleTv = findViewById(R.id.focus_body_title)
        val t = titleTv
        if (t != null) {
            t.text = getTitleText(2131821667)
        }
        bodyShapeLayout = findViewById(R.id.current_body_shape_rel)
        viewPager = findViewById(R.id.viewpager)
        bmiMinTv = findViewById(R.id.bmi_min_value_tv)
        bmiMaxTv = findViewById(R.id.bmi_max_value_tv)
        val minTv = bmiMinTv
        if (minTv != null) {
            minTv.text = resources.getString(2131821259) + StringDecoder.decode("", "")
        }
        val maxTv = bmiMaxTv
        if (maxTv != null) {
            maxTv.text = resources.getString(2131821259) + StringDecoder.decode("", "")
        }
        // Clearing the flag before the pager exists keeps the first page selection from counting
        // as a user choice.
        bodyTouched = false
        // Only posts the setup; the pager gets its adapter later, after the layout has a height.
        scheduleViewPagerSetup()
        setBmiLabel(WelcomeGuideActivity.store.currentBodyShape().getIndex())
        val s = slideView
        if (s != null) {
            s.selectPointWithoutCallback(WelcomeGuideActivity.store.currentBodyShape().getIndex())
        }
        // This runs at once, but the setup above is posted and runs later. Restored card sizes are
        // therefore in place before setupViewPager reads them.
        restoreState(savedInstanceState)
    }

    /**
     * Always returns five entries, one per seek-bar point, in the same order as the store indices
     * 0 to 4.
     */
    private fun createBodyTypeIcons(): java.util.ArrayList<Int> {
        val icons = java.util.ArrayList<Int>()
        if (WelcomeGuideActivity.store.gender() == 1) {
            icons.add(R.drawable.ic_body_type_1)
            icons.add(R.drawable.ic_body_type_2)
            icons.add(R.drawable.ic_body_type_3)
            icons.add(R.drawable.ic_body_type_4)
            icons.add(R.drawable.ic_body_type_5)
        } else {
            icons.add(R.drawable.ic_body_type_1_female)
            icons.add(R.drawable.ic_body_type_2_female)
            icons.add(R.drawable.ic_body_type_3_female)
            icons.add(R.drawable.ic_body_type_4_female)
            icons.add(R.drawable.ic_body_type_5_female)
        }
        return icons
    }

    /**
     * Also five entries, indexed by setBmiLabel with the same 0 to 4 meaning as the icons.
     */
    private fun createBodyTypeLabels(): java.util.ArrayList<String> {
        val labels = java.util.ArrayList<String>()
        labels.clear()
        labels.add(StringDecoder.decode("", ""))
        labels.add(StringDecoder.decode("", ""))
        labels.add(StringDecoder.decode("", ""))
        labels.add(StringDecoder.decode("", ""))
        labels.add(StringDecoder.decode("", ""))
        return labels
    }

    /**
     * If slideView is null, no seek-bar listener is set and the bar cannot change the choice.
     */
    override fun bindListeners() {
        val s = slideView
        if (s != null) {
            val onSelectedListener = object : (Int) -> Unit {
                override fun invoke(point: Int) {
                    onSeekBarSelected(point)
                }
            }
            s.setOnSelectedListener(onSelectedListener)
        }
    }

    /**
     * A point constant that matches none of the five branches leaves the stored index unchanged,
     * but the page and label are still refreshed from it.
     */
    private fun onSeekBarSelected(point: Int) {
        when (point) {
            GuideSeekBarFivePoint.POINT_START -> WelcomeGuideActivity.store.currentBodyShape().setIndex(0)
            GuideSeekBarFivePoint.POINT_QUARTER -> WelcomeGuideActivity.store.currentBodyShape().setIndex(1)
            GuideSeekBarFivePoint.POINT_HALF -> WelcomeGuideActivity.store.currentBodyShape().setIndex(2)
            GuideSeekBarFivePoint.POINT_THREE_QUARTER -> WelcomeGuideActivity.store.currentBodyShape().setIndex(3)
            GuideSeekBarFivePoint.POINT_END -> WelcomeGuideActivity.store.currentBodyShape().setIndex(4)
        }
        // Set false before the pager moves, so onPageSelected treats this move as coming from
        // code. It then does not write to the store again or call back into the seek bar.
        bodyTouched = false
        selectBodyTypePage(WelcomeGuideActivity.store.currentBodyShape().getIndex())
        setBmiLabel(WelcomeGuideActivity.store.currentBodyShape().getIndex())
    }

    /**
     * The dimension is read now, but setupViewPager only runs on the layout's next message pass,
     * once bodyShapeLayout has been measured.
     */
    private fun scheduleViewPagerSetup() {
        val spacingPx = resources.getDimensionPixelSize(R.dimen.dp_20)
        val bodyLayout = bodyShapeLayout
        if (bodyLayout != null) {
            bodyLayout.post(object : Runnable {
                override fun run() {
                    setupViewPager(spacingPx)
                }
            })
        }
    }

    /**
     * Posted for the same reason: it needs the measured layout height.
     */
    private fun scheduleLayoutUpdate() {
        val bodyLayout = bodyShapeLayout
        if (bodyLayout != null) {
            bodyLayout.post(object : Runnable {
                override fun run() {
                    applyLayoutParams()
                }
            })
        }
    }

    /**
     * Only the first card needs this. It sets the pager's left margin and highlights the first
     * card, matching what onPageSelected does for position 0.
     */
    private fun applyLayoutParams() {
        // For any other index, nothing is done here.
        if (WelcomeGuideActivity.store.currentBodyShape().getIndex() == 0) {
            val spacingPx = resources.getDimensionPixelSize(R.dimen.dp_20)
            val bodyLayout = bodyShapeLayout
            var heightPx = if (bodyLayout != null) {
                bodyLayout.height.toDouble()
            } else {
                0.0
            }
            // Card keeps a 237:168 width to height ratio
            var widthPx = 237 * heightPx / 168
            // If cardHeight is already set, it wins over the fresh measurement. The derived width
            // is then replaced too, unless cardWidth is still zero.
            if (cardHeight != 0.0) {
                heightPx = cardHeight
            } else {
                cardHeight = heightPx
            }
            if (cardWidth != 0.0) {
                widthPx = cardWidth
            } else {
                cardWidth = widthPx
            }
            val params = RelativeLayout.LayoutParams(widthPx.toInt(), heightPx.toInt())
            params.setMargins(spacingPx, 0, 0, 0)
            params.addRule(9)
            viewPager?.layoutParams = params
            viewPager?.post(object : Runnable {
                override fun run() {
                    highlightFirstItem()
                }
            })
        }
    }

    /**
     * A missing bundle or zero values leave the fields at their current values, so the sizes are
     * measured fresh.
     */
    override fun restoreState(savedInstanceState: Bundle?) {
        savedInstanceState?.let { state ->
            val bundleKey = StringDecoder.decode("", "")
            val restoredHeight = state.getDouble(bundleKey, 0.0)
            if (restoredHeight != 0.0) {
                cardHeight = state.getDouble(StringDecoder.decode("", ""), 0.0)
            }
            val restoredWidth = state.getDouble(StringDecoder.decode("", ""), 0.0)
            if (restoredWidth != 0.0) {
                cardWidth = state.getDouble(StringDecoder.decode("", ""), 0.0)
            }
        }
    }

    /**
     * Index -1, 0 to 4 and any other value each map to their own message, which is shown in a
     * dialog titled by a fixed string.
     */
    private fun showBodyShapeTip() {
        val bodyShape = WelcomeGuideActivity.store.currentBodyShape().getIndex()
        val message = when (bodyShape) {
            -1 -> StringDecoder.decode("", "")
            0 -> StringDecoder.decode("", "")
            1 -> StringDecoder.decode("", "")
            2 -> StringDecoder.decode("", "")
            3 -> StringDecoder.decode("", "")
            4 -> StringDecoder.decode("", "")
            else -> StringDecoder.decode("", "")
        }
        DialogHelper.show(this, StringDecoder.decode("", ""), message)
    }

    override fun onDoubleOnclick(view: View) {
    }

    /**
     * Builds the pager once the layout has been measured. The card size comes from the layout
     * height, or from the cached or restored size if one exists.
     */
    private fun setupViewPager(spacingPx: Int) {
        var heightPx = 0.0
        if (heightPx != 0.0) {
            val bodyLayout = bodyShapeLayout
            val layoutParams = if (bodyLayout != null) {
                bodyLayout.layoutParams
            } else {
                null
            }
            if (layoutParams != null) {
                layoutParams.height = heightPx.toInt()
            }
        } else {
            val bodyLayout = bodyShapeLayout
            heightPx = if (bodyLayout != null) {
                bodyLayout.height.toDouble()
            } else {
                0.0
            }
        }
        // A layout height of 336 px gives a width of 237 × 336 / 168 = 474 px.
        var widthPx = 237L * heightPx / 168L
        if (cardHeight != 0.0) {
            heightPx = cardHeight
        } else {
            cardHeight = heightPx
        }
        if (cardWidth != 0.0) {
            widthPx = cardWidth
        } else {
            cardWidth = widthPx
        }
        val itemParams = RelativeLayout.LayoutParams(widthPx.toInt(), heightPx.toInt())
        // The pager does not restore its own page. selectBodyTypePage at the end sets the page
        // from the store instead.
        viewPager?.setSaveEnabled(false)
        viewPager?.layoutParams = itemParams
        viewPager?.adapter = BodyShapePagerAdapter()
        // With five pages and a limit of 4, every page stays instantiated. highlightSelectedItem
        // can then style all five through the pager's children.
        viewPager?.offscreenPageLimit = 4
        viewPager?.pageMargin = spacingPx
        // Returns false so the pager still handles the touch; the listener only records that the
        // user touched it.
        viewPager?.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                bodyTouched = true
                return false
            }
        })
        viewPager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageScrollStateChanged(state: Int) {
            }

            // widthPx and heightPx are the values worked out when the pager was set up, so every
            // page change keeps the same card size.
            override fun onPageSelected(position: Int) {
                if (viewPager != null) {
                    val pageParams = RelativeLayout.LayoutParams(widthPx.toInt(), heightPx.toInt())
                    // The first card gets a left margin and the last card a right margin, with
                    // each aligned to that side. Middle cards have no margin and are centred.
                    when (position) {
                        0 -> {
                            pageParams.setMargins(spacingPx, 0, 0, 0)
                            pageParams.addRule(9)
                        }
                        bodyTypeIcons.size - 1 -> {
                            pageParams.setMargins(0, 0, spacingPx, 0)
                            pageParams.addRule(11)
                        }
                        else -> {
                            pageParams.setMargins(0, 0, 0, 0)
                            pageParams.addRule(14)
                        }
                    }
                    viewPager!!.layoutParams = pageParams
                    // Posted so the highlight is applied after the new layout parameters take
                    // effect.
                    viewPager!!.post(object : Runnable {
                        override fun run() {
                            highlightSelectedItem(position)
                        }
                    })
                }
                // Only swipes made by the user are saved. The seek bar is then moved to match,
                // with -100 passed as both coordinate arguments.
                if (bodyTouched) {
                    WelcomeGuideActivity.store.currentBodyShape().setIndex(position)
                    setBmiLabel(WelcomeGuideActivity.store.currentBodyShape().getIndex())
                    val seekBar = slideView
                    if (seekBar != null) {
                        seekBar.onPointSelectedAt(position, -100, -100)
                    }
                }
            }
        })
        // Touches anywhere on the surrounding layout are passed on to the pager, so the user can
        // swipe outside the card itself. Any exception is printed and the touch is reported as not
        // handled.
        bodyShapeLayout?.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                return try {
                    val pager = viewPager
                    if (pager != null) pager.dispatchTouchEvent(event) else false
                } catch (e: Exception) {
                    e.printStackTrace()
                    false
                }
            }
        })
        // Moves to the stored page while bodyTouched is still false, so this first selection is
        // not saved back as a user choice.
        selectBodyTypePage(WelcomeGuideActivity.store.currentBodyShape().getIndex())
    }

    /**
     * Styles the pager's child at index 0 as selected and leaves the other children unchanged.
     */
    private fun highlightFirstItem() {
        val viewPager = viewPager!!
        val child = viewPager[0]
        child.findViewById<View>(R.id.broder_view).setBackgroundResource(R.drawable.bg_current_body_selected)
    }

    /**
     * Treats each child's index as its page position: the matching child gets the selected
     * background and every other child the unselected one.
     */
    private fun highlightSelectedItem(position: Int) {
        val viewPager = viewPager!!
        val childCount = viewPager.childCount
        var index = 0
        while (index < childCount) {
            val child = viewPager.getChildAt(index)
            if (index == position) {
                child.findViewById<View>(R.id.broder_view)
                    .setBackgroundResource(R.drawable.bg_current_body_selected)
            } else {
                child.findViewById<View>(R.id.broder_view)
                    .setBackgroundResource(R.drawable.bg_current_body_unselected)
            }
            index++
        }
    }

    /**
     * Index -1 shares the label of index 2, just as selectBodyTypePage shows page 2 for -1. Any
     * value outside -1 to 4 leaves the text unchanged.
     */
    @SuppressLint("")
    private fun setBmiLabel(point: Int) {
        when (point) {
            -1, 2 -> {
                val tv = bmiTv
                if (tv != null) {
                    tv.text = resources.getString(2131821259) + " " +
                        bodyTypeLabels[2]
                }
            }
            0 -> {
                val tv = bmiTv
                if (tv != null) {
                    tv.text = resources.getString(2131821259) + " " +
                        bodyTypeLabels[0]
                }
            }
            1 -> {
                val tv = bmiTv
                if (tv != null) {
                    tv.text = resources.getString(2131821259) + " " +
                        bodyTypeLabels[1]
                }
            }
            3 -> {
                val tv = bmiTv
                if (tv != null) {
                    tv.text = resources.getString(2131821259) + " " +
                        bodyTypeLabels[3]
                }
            }
            4 -> {
                val tv = bmiTv
                if (tv != null) {
                    tv.text = resources.getString(2131821259) + " " +
                        bodyTypeLabels[4]
                }
            }
        }
    }

    /**
     * Maps the stored index to a page. -1 goes to the middle page, and other unknown values leave
     * the page where it is.
     */
    private fun selectBodyTypePage(point: Int) {
        when (point) {
            -1, 2 -> viewPager?.setCurrentItem(2)
            0 -> viewPager?.setCurrentItem(0)
            1 -> viewPager?.setCurrentItem(1)
            3 -> viewPager?.setCurrentItem(3)
            4 -> viewPager?.setCurrentItem(4)
        }
    }

    /**
     * Saves the cached card size under the keys that restoreState reads, so a recreated activity
     * reuses it instead of measuring again.
     */
    override fun onSaveState(outState: Bundle) {
        outState.putDouble(StringDecoder.decode("", ""), cardHeight)
        outState.putDouble(StringDecoder.decode("", ""), cardWidth)
    }

    /**
     * Runs on every resume, but applyLayoutParams only acts when the first card is selected.
     */
    override fun onResume() {
        scheduleLayoutUpdate()
        super.onResume()
    }

    private var bmiTv: TextView? = null
    private var viewPager: ViewPager? = null
    private var slideView: GuideSeekBarFivePoint? = null
    private var bodyTouched: Boolean = false

    /**
     * The page count follows bodyTypeIcons, so pages and seek-bar points match only while that
     * list has five entries.
     */
    inner class BodyShapePagerAdapter : PagerAdapter() {
        override fun getCount(): Int = bodyTypeIcons.size

        /**
         * The holder object, not its view, is the page key. isViewFromObject and destroyItem both
         * go back to the view through getRootView.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val item = PageItemHolder(container, container.context)
            val bodyImage = item.getBodyImage()
            if (bodyImage != null) {
                bodyImage.setBackgroundResource(bodyTypeIcons[position])
            }
            container.addView(item.getRootView())
            return item
        }

        override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
            (container as ViewPager).removeView((item as PageItemHolder).getRootView())
        }

        override fun isViewFromObject(view: View, item: Any): Boolean = view == (item as PageItemHolder).getRootView()

        // POSITION_NONE, so pages are rebuilt on every data change
        override fun getItemPosition(item: Any): Int = -2

        /**
         * Inflates one card with no parent, then applies the cached size to the CardView's
         * existing layout params before the pager adds the view.
         */
        inner class PageItemHolder(container: ViewGroup, context: Context) {
            private var rootView: View? = null
            private var bodyImage: ImageView? = null

            fun getRootView(): View? = rootView

            fun getBodyImage(): ImageView? = bodyImage

            init {
                rootView = LayoutInflater.from(context).inflate(R.layout.item_current_body_shape, null)
                // Each side is set only once it is known. While a side is still zero, the size
                // from the item layout is kept.
                if (cardHeight != 0.0) {
                    val cardView = rootView?.findViewById<CardView>(R.id.cardview)
                    val params = cardView?.layoutParams
                    params?.height = cardHeight.toInt()
                }
                if (cardWidth != 0.0) {
                    val cardView = rootView?.findViewById<CardView>(R.id.cardview)
                    val params = cardView?.layoutParams
                    params?.width = cardWidth.toInt()
                }
                bodyImage = rootView?.findViewById(R.id.body_shape_img)
            }
        }
    }
}
