/*
 * An onboarding screen lets the user pick a current body shape from four images. The images sit in
 * a ViewPager whose neighbouring pages peek in from both sides, and the pager is kept in step with
 * a four-point seek bar. Both inputs meet in current_index: seek-bar taps go through
 * onSeekPositionSelected, which moves the pager and the label, while pager selections always move
 * the highlight but update the label and seek bar only after a touch. initView restores the index,
 * then setupPager defers pager configuration until layout so the pager height is known. On Next or
 * the bottom button, the pager's current item and that item minus one are saved to UserPreferences
 * before GuideDesiredBodyShapeActivity opens.
 */
package yoga.beginners.workout.dailyyoga.weightloss.guide.guidea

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
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import app.common.StringDecoder
import base.BaseActivity
import display.ScreenUtils
import widget.AutoScrollHelper
import widget.PagePeekTransformer
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.utils.TextFormatter
import yoga.beginners.workout.dailyyoga.weightloss.utils.UserPreferences
import yoga.beginners.workout.dailyyoga.weightloss.views.GuideSeekBarFourPoint

class GuideCurrentBodyShapeActivity : BaseActivity() {
    private var bmiTv: TextView? = null
    private var desTv: TextView? = null
    private var focusBodyTitleTv: TextView? = null
    /**
     * Drawable ids, one per pager page; getCount uses its size, so it must stay index-aligned with
     * labels.
     */
    private var imageResIds: ArrayList<Int> = ArrayList()
    private var labels: ArrayList<String> = ArrayList()
    private var slideView: GuideSeekBarFourPoint? = null
    private val STATE_INDEX: String = StringDecoder.decode("", "")
    private var bmiMaxValueTv: TextView? = null
    private var bmiMinValueTv: TextView? = null
    /**
     * Selected index shared by the pager, seek bar and label; starts at -1 and is replaced in
     * initView.
     */
    private var current_index: Int = -1
    /**
     * Always set to current_index - 1, so index 2 gives 1; persisted as the previous index.
     */
    private var prevIndex = -1
    private val scaleFactor: Float = 0.9f // 缩放比
    /**
     * Set by any touch on the pager so onPageSelected can tell user swipes from programmatic page
     * changes. onSeekPositionSelected clears it before moving the pager, so the page change it
     * causes does not call back into the seek bar.
     */
    private var userTouched: Boolean = false
    private lateinit var viewPager: ViewPager

    private fun createLabels(): ArrayList<String> {
        val arrayList: ArrayList<String> = ArrayList<String>()
        arrayList.clear()
        arrayList.add(StringDecoder.decode("", ""))
        arrayList.add(StringDecoder.decode("", ""))
        arrayList.add(StringDecoder.decode("", ""))
        arrayList.add(StringDecoder.decode("", ""))
        return arrayList
    }

    private fun createImageResIds(): ArrayList<Int> {
        val arrayList: ArrayList<Int> = ArrayList<Int>()
        arrayList.add(R.drawable.ic_body_type_1_female)
        arrayList.add(R.drawable.ic_body_type_3_female)
        arrayList.add(R.drawable.ic_body_type_4_female)
        arrayList.add(R.drawable.ic_body_type_5_female)
        return arrayList
    }

    /**
     * Maps the seek bar's four position constants to indices 0-3; an unrecognised position leaves
     * current_index unchanged but still re-applies it.
     */
    private fun onSeekPositionSelected(position: Int) {
        if (position == GuideSeekBarFourPoint.POSITION_START) {
            this.current_index = 0
        } else if (position == GuideSeekBarFourPoint.POSITION_FIRST) {
            this.current_index = 1
        } else if (position == GuideSeekBarFourPoint.POSITION_SECOND) {
            this.current_index = 2
        } else if (position == GuideSeekBarFourPoint.POSITION_END) {
            this.current_index = 3
        }
        this.userTouched = false
        this.prevIndex = this.current_index - 1
        setPagerItem(this.current_index)
        this.updateBmiText(this.current_index)
    }

    /**
     * The dp_5 gap is read now, but configuration is posted to run after layout because it needs
     * the pager's measured height.
     */
    private fun setupPager() {
        val rp_space: Int =
            getResources().getDimensionPixelSize(R.dimen.dp_5) // image space between
        this.viewPager.post(Runnable { this.configurePager(rp_space) })
    }

    private fun configurePager(rp_space: Int) {
        val width: Float = ScreenUtils.getScreenWidth(this).toFloat()
        // Page width is three quarters of the screen minus two gaps; a 1080 px screen with a 15 px
        // gap gives (1080 - 30) / 4 * 3 = 787.5.
        val wid = (width - 2.0f * rp_space) / 4 * 3 //3 / 4
        // Caps the width at height × 1.4107143 when the page would be wider than that ratio; with
        // a 500 px tall pager the cap is 705.36, so 787.5 becomes 705.36.
        val ActWidth = if (wid / this.viewPager.height > 1.4107143f) {
            this.viewPager.height * 1.4107143f
        } else {
            wid
        }

        // Half the leftover width becomes side padding so neighbours show at both edges; (1080 -
        // 705.36) / 2 = 187.32.
        val side_space: Float = ((width - ActWidth) / 2)

        this.viewPager.adapter = PageAdapter()

        // With only four pages, a limit of 5 keeps every page instantiated, so applyHighlight
        // finds each page among the pager's children.
        val OFF_SCREEN_LIMIT = 5
        this.viewPager.offscreenPageLimit = OFF_SCREEN_LIMIT

        this.viewPager.pageMargin = rp_space
        // Without disabling clipping, the pages drawn inside the padding area would be cut off.
        this.viewPager.clipChildren = false
        this.viewPager.clipToPadding = false
        val current_pos_width_extra_space_for_scaling =
            (if (side_space < rp_space) rp_space.toFloat() else side_space).toInt()
        this.viewPager.setPadding(
            current_pos_width_extra_space_for_scaling,
            0,
            current_pos_width_extra_space_for_scaling,
            0
        )

        val helper = AutoScrollHelper(this)
        helper.setInterval(1000) //设置轮播间隔
        helper.attach(this.viewPager)
        this.viewPager.clearOnPageChangeListeners()

        this.viewPager.setPageTransformer(
            false,
            PagePeekTransformer(current_pos_width_extra_space_for_scaling, this.scaleFactor)
        )
        // Returns false so the pager still handles the gesture; the listener only records that a
        // touch happened.
        this.viewPager.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(view_: View?, event: MotionEvent?): Boolean {
                userTouched = true
                return false
            }
        })
        this.viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // Every selection moves the highlight; the label and the seek-bar thumb follow only
            // touch-driven changes.
            override fun onPageSelected(position: Int) {
                current_index = position
                prevIndex = current_index - 1
                highlightPosition(current_index)
                if (userTouched) {
                    updateBmiText(current_index)
                    slideView?.selectByIndex(position,-100,-100)
                }
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })
        // Applies the restored index once the adapter exists; setPagerItem maps -1 to page 2,
        // while highlightPosition ignores negative values.
        setPagerItem(this.current_index)
        highlightPosition(this.current_index)
    }

    @SuppressLint("")
    private fun updateBmiText(index: Int) {

        // Shows the label at the same index as the page; -1 shows the third label, matching
        // setPagerItem's default page, and other values leave the text unchanged.
        when (index) {
            0 -> {
                bmiTv?.setText(labels.get(0))
            }

            1 -> {
                bmiTv?.setText(labels.get(1))
            }

            2 -> {
                bmiTv?.setText(labels.get(2))
            }

            3 -> {
                bmiTv?.setText(labels.get(3))
            }

            2, -1 -> {
                bmiTv?.setText(
                    labels.get(2)
                )
            }
        }


    }

    /**
     * Maps -1 to page 2; any other value outside 0-3 returns without moving the pager.
     */
    private fun setPagerItem(position: Int) {
        var targetIndex = -1
        when (position) {
            2, -1 -> targetIndex = 2
            0 -> targetIndex = 0
            1 -> targetIndex = 1

            3 -> targetIndex = 3
        }
        if (targetIndex == -1) return
        this.viewPager.setCurrentItem(targetIndex)
    }

    /**
     * Posted so the pager's child views exist after the current layout pass; negative positions
     * are ignored.
     */
    private fun highlightPosition(position: Int) {
        if (position < 0) return
        viewPager.post(Runnable { this.applyHighlight(position) })
    }

    /**
     * Matches pages by the position tag set in instantiateItem; the page at that position gets the
     * selected border and every other attached page the unselected one.
     */
    private fun applyHighlight(position: Int) {
        val childCount: Int = this.viewPager.getChildCount()
        for (i in 0 until childCount) {
            val view: View = this.viewPager.getChildAt(i)
            if (view.tag == position) {
                view.findViewById<View>(R.id.broder_view).setBackgroundResource(R.drawable.bg_current_body_selected)
            } else {
                view.findViewById<View>(R.id.broder_view).setBackgroundResource(R.drawable.bg_current_body_unselected)
            }
        }
    }

    public override fun isGuidePage(): Boolean {
        return true
    }

    override fun onBackClick() {
        // Going back writes -1 through setDayCount and saves nothing else.
        UserPreferences.setDayCount(this,-1)
    }

    override fun onNextClick() {
        super.onNextClick()
        // Reads the index from the pager itself; for example, page 3 saves 3 through setDayCount
        // and 2 through setPreviousIndex.
        current_index = this.viewPager.getCurrentItem()
        prevIndex = current_index - 1
        UserPreferences.setDayCount(this,current_index)
        UserPreferences.setPreviousIndex(this,prevIndex)
        openActivity(GuideDesiredBodyShapeActivity::class.java, null)
    }

    override fun onBottomButtonClick() {
        super.onBottomButtonClick()
        // Same save-and-advance steps as onNextClick.
        current_index = this.viewPager.getCurrentItem()
        prevIndex = current_index - 1
        UserPreferences.setDayCount(this,current_index)
        UserPreferences.setPreviousIndex(this,prevIndex)

        openActivity(GuideDesiredBodyShapeActivity::class.java, null)
    }

    public override fun getLayoutId(): Int {
        return R.layout.activity_guide_current_body_shape
    }

    public override fun getBottomButtonId(): Int? {
        return R.id.bottom_btn_guide_page
    }

    public override fun getBottomButtonTextId(): Int? {
        return R.string.rp_next
    }

    public override fun getPageName(): String {
        return StringDecoder.decode("", "")
    }

    override fun getSkipViewId(): Int? {
        return R.id.guide_skip_tv
    }

    public override fun initData(savedInstanceState: Bundle?) {
        this.imageResIds = this.createImageResIds()
        this.labels = this.createLabels()
    }

    public override fun initListener() {
        this.slideView?.setOnSelectedListener { position: Int -> this.onSeekPositionSelected(position) }
    }

    /**
     * Order matters: the index from preferences is overridden by the saved-state bundle, and only
     * then used by setupPager, the label and the thumb.
     */
    public override fun initView(bundle: Bundle?) {
        val str = getString(R.string.body_data)
        setProgressSteps(2, 4, 5, 8, TextFormatter.toTitleCaseWords(str))

        this.current_index = UserPreferences.getCoinCount(this)
        // Bundle.getInt returns 0 when the key is absent.
        if (bundle != null) this.current_index = bundle.getInt(this.STATE_INDEX)
        this.slideView = findViewById<GuideSeekBarFourPoint?>(R.id.slide_view)
        this.bmiTv = findViewById<TextView?>(R.id.bmi_tv)
        desTv = findViewById<TextView?>(R.id.des_tv)
        desTv?.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            getResources().getDimensionPixelOffset(R.dimen.sp_18).toFloat()
        )

        desTv?.setTextColor(ContextCompat.getColor(this, R.color.black_80))
        focusBodyTitleTv = findViewById<TextView?>(R.id.focus_body_title)
        focusBodyTitleTv?.setText(this.getLocalizedString(R.string.whats_your_current_body_shape_1))

        this.viewPager = findViewById(R.id.viewpager)
        bmiMinValueTv = findViewById<TextView?>(R.id.bmi_min_value_tv)
        bmiMaxValueTv = findViewById<TextView?>(R.id.bmi_max_value_tv)
        val fontSize = getResources().getDimensionPixelSize(R.dimen.sp_16).toFloat()
        bmiMinValueTv?.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize)
        bmiMaxValueTv?.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize)
        desTv?.setText(getString(R.string.your_estimated_body_fat_gpt))
        bmiMinValueTv?.setText(StringDecoder.decode("", ""))
        bmiMaxValueTv?.setText(StringDecoder.decode("", ""))
        userTouched = false
        setupPager()
        updateBmiText(current_index)
        slideView?.resetThumb(this.current_index)
    }

    public override fun showSkipButton(): Boolean {
        return true
    }

    public override fun saveInstanceState(outState: Bundle) {
        // Lets initView restore the selection after the activity is recreated.
        outState.putInt(this.STATE_INDEX, this.current_index)
    }

    public override fun onDoubleOnclick(view: View) {
    }

    /**
     * Builds one page per image id and uses a PageItemHolder as the page key; returning
     * POSITION_NONE makes the pager rebuild every page whenever the data set changes.
     */
    inner class PageAdapter internal constructor() : PagerAdapter() {
        inner class PageItemHolder(viewGroup: ViewGroup, context: Context) {
            val image: ImageView?
            val view: View?

            init {
                val itemView =
                    LayoutInflater.from(context).inflate(R.layout.item_current_body_shape_new, null)
                this.view = itemView
                this.image = itemView?.findViewById<ImageView?>(R.id.body_shape_img)
            }
        }

        override fun destroyItem(container: ViewGroup, position: Int, myViewHolder: Any) {
            (container as ViewPager).removeView((myViewHolder as PageItemHolder).view)
        }

        override fun getCount(): Int {
            return imageResIds.size
        }

        override fun getItemPosition(`object`: Any): Int {
            return POSITION_NONE
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val viewHolder: PageItemHolder = PageItemHolder(container, container.context)
            // This position tag is what applyHighlight compares against.
            viewHolder.view?.setTag(position)
            viewHolder.image?.setBackgroundResource(imageResIds.get(position))
            container.addView(viewHolder.view)
            return viewHolder
        }

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            // The holder, not the view, is the key returned by instantiateItem, so the match goes
            // through its view.
            return view === (`object` as PageItemHolder).view
        }
    }
}
