package yoga.beginners.workout.dailyyoga.weightloss.activity.newguide

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.util.Log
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
import base.BaseActivity
import carousel.PagerScroller
import carousel.ScalePageTransformer
import app.common.StringDecoder
import helper.DialogHelper
import screen.DisplayUtils
import textstyle.TextStyler
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.views.GuideSeekBarSixPoint

class GuideCurrentBodyShapeActivity : BaseActivity() {

    private var bmiText: TextView? = null
    private var slideView: GuideSeekBarSixPoint? = null
    private var descriptionText: TextView? = null
    private var focusTitle: TextView? = null
    private var minValueText: TextView? = null
    private var maxValueText: TextView? = null
    private lateinit var pager: ViewPager
    private var touched: Boolean = false
    private val scaleFactor: Float = 0.9f
    private var imageResIds: ArrayList<Int> = arrayListOf()
    private var labels: ArrayList<String> = arrayListOf()

    private fun createLabels(): ArrayList<String> {
        val result = ArrayList<String>()
        result.clear()
        result.add(StringDecoder.decode("", ""))
        result.add(StringDecoder.decode("", ""))
        result.add(StringDecoder.decode("", ""))
        result.add(StringDecoder.decode("", ""))
        result.add(StringDecoder.decode("", ""))
        result.add(StringDecoder.decode("", ""))
        return result
    }

    private fun createImageResIds(): ArrayList<Int> {
        val result = ArrayList<Int>()
        result.add(R.drawable.ic_body_type_1_female)
        result.add(R.drawable.ic_body_type_2_female)
        result.add(R.drawable.ic_body_type_3_female)
        result.add(R.drawable.ic_body_type_6_female)
        result.add(R.drawable.ic_body_type_4_female)
        result.add(R.drawable.ic_body_type_5_female)
        return result
    }

    override fun onSkip() {
        super.onSkip()
        val shared = WelcomeActivity.sharedInstance
        shared.setCurrentShape(pager.currentItem)

        WelcomeActivity.sharedInstance.setShapeIndex(WelcomeActivity.sharedInstance.getCurrentShape() - 1)
        navigateTo(GuideDesiredBodyShapeActivity::class.java, null)
    }

    override fun onDoubleOnclick(view: View) {
        //禁用双击
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_guide_current_body_shape
    }

    override fun getSkipViewId(): Int? {
        return R.id.guide_skip_tv
    }

    override fun getNextButtonId(): Int? {
        return R.id.bottom_btn_guide_page
    }

    override fun getAnalyticsName(): String = StringDecoder.decode("", "")

    override fun getSubtitleResId(): Int? {
        return 2131821297
    }

    override fun initView(savedInstanceState: Bundle?) {
        setupProgress(2, 4, 4, 7, getString(2131820640))
        slideView = findViewById(R.id.slide_view)
        bmiText = findViewById(R.id.bmi_tv)
        descriptionText = findViewById(R.id.des_tv)
        descriptionText?.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            resources.getDimensionPixelOffset(
                TextStyler.scaleDimen(R.dimen.sp_18)
            ).toFloat()
        )
        descriptionText?.setTextColor(
            ContextCompat.getColor(
                this@GuideCurrentBodyShapeActivity,
                R.color.black_80
            )
        )
        focusTitle = findViewById(R.id.focus_body_title)
        focusTitle?.text = loadText(2131821667)
        TextStyler.applyStyle(focusTitle, resources)

        pager = findViewById(R.id.viewpager)
        minValueText = findViewById(R.id.bmi_min_value_tv)
        maxValueText = findViewById(R.id.bmi_max_value_tv)

        val labelTextSize = resources.getDimensionPixelSize(R.dimen.sp_16).toFloat()

        minValueText?.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelTextSize)
        maxValueText?.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelTextSize)

        descriptionText?.text = getString(2131820642)
        minValueText?.text = StringDecoder.decode("", "")
        maxValueText?.text = StringDecoder.decode("", "")

        touched = false

        setupViewPager()

        updateBmiText(WelcomeActivity.sharedInstance.getCurrentShape())
        slideView?.setStateInstant(WelcomeActivity.sharedInstance.getCurrentShape())

        initExtras(savedInstanceState)
    }

    private fun initExtras(savedInstanceState: Bundle?) {
    }

    override fun isGuideStep(): Boolean = true

    override fun isSwipeBackEnabled(): Boolean = true

    override fun onSaveState(outState: Bundle) {
        //no-op
    }

    override fun onBeforeLayout() {
        WelcomeActivity.sharedInstance.setCurrentShape(-1)
    }

    override fun onPreCreate(savedState: Bundle?) {
        imageResIds = createImageResIds()
        labels = createLabels()
    }

    private fun onSliderSelected(position: Int) {
        when (position) {
            GuideSeekBarSixPoint.Companion.stateZero -> {
                WelcomeActivity.sharedInstance.setCurrentShape(0)
            }

            GuideSeekBarSixPoint.Companion.stateOne -> {
                WelcomeActivity.sharedInstance.setCurrentShape(1)
            }

            GuideSeekBarSixPoint.Companion.stateTwo -> {
                WelcomeActivity.sharedInstance.setCurrentShape(2)
            }

            GuideSeekBarSixPoint.Companion.stateThree -> {
                WelcomeActivity.sharedInstance.setCurrentShape(3)
            }

            GuideSeekBarSixPoint.Companion.stateFour -> {
                WelcomeActivity.sharedInstance.setCurrentShape(4)
            }

            GuideSeekBarSixPoint.Companion.stateFive -> {
                WelcomeActivity.sharedInstance.setCurrentShape(5)
            }
        }

        touched = false

        WelcomeActivity.sharedInstance.setShapeIndex(WelcomeActivity.sharedInstance.getCurrentShape() - 1)

        setPagerPosition(WelcomeActivity.sharedInstance.getCurrentShape())
        updateBmiText(WelcomeActivity.sharedInstance.getCurrentShape())
    }

    override fun onPostCreate() {
        slideView?.setOnSelectedListener {
            onSliderSelected(it)
        }
    }

    private fun setupViewPager() {
        val pageMargin = resources.getDimensionPixelSize(R.dimen.dp_5)

        pager.post {
            val screenWidth = DisplayUtils.getScreenWidth(this@GuideCurrentBodyShapeActivity)
            var pageWidth = (screenWidth - 2 * pageMargin.toFloat()).toFloat()
            pageWidth = (pageWidth / 4) * 3

            val pageRatio = pageWidth / pager.height

            Log.d(
                StringDecoder.decode("", ""),
                StringDecoder.decode("", "") + pageRatio + StringDecoder.decode("", "") + 1.4107143f
            )

            // Cap the page width so pages keep the image's aspect ratio
            if (pageRatio > 1.4107143f) {
                pageWidth = pager.height * 1.4107143f
            }

            val previewWidth = (screenWidth - pageWidth) / 2

            pager.adapter = BodyShapePagerAdapter()
            pager.offscreenPageLimit = 5
            pager.pageMargin = pageMargin
            pager.clipChildren = false
            pager.clipToPadding = false

            val edgePadding = if (previewWidth < pageMargin) pageMargin.toFloat() else previewWidth
            val edgePaddingInt = edgePadding.toInt()

            pager.setPadding(edgePaddingInt, 0, edgePaddingInt, 0)

            val carouselHelper = PagerScroller(this@GuideCurrentBodyShapeActivity)
            carouselHelper.setDuration(1000)
            carouselHelper.attach(pager)

            pager.g()
            pager.setPageTransformer(false, ScalePageTransformer(edgePaddingInt, scaleFactor))

            pager.setOnTouchListener { _: View?, _: MotionEvent? ->
                touched = true
                false
            }

            pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int,
                ) {
                    //no-op
                }

                override fun onPageSelected(position: Int) {
                    pager.post {
                        updateSelectedIndicator(position)
                    }
                    if (touched) {
                        WelcomeActivity.sharedInstance.setCurrentShape(position)
                        WelcomeActivity.sharedInstance.setShapeIndex(position - 1)
                        updateBmiText(WelcomeActivity.sharedInstance.getCurrentShape())
                        slideView?.dispatchState(position, -100, -100)
                    }
                }

                override fun onPageScrollStateChanged(state: Int) {
                    //no-op
                }
            })

            setPagerPosition(WelcomeActivity.sharedInstance.getCurrentShape())
        }
    }


    private fun shareCurrentBodyShape() {
        val shareText = when (WelcomeActivity.sharedInstance.getCurrentShape()) {
            0 -> StringDecoder.decode("", "")
            1 -> StringDecoder.decode("", "")
            2, -1 -> StringDecoder.decode("", "")
            3 -> StringDecoder.decode("", "")
            4 -> StringDecoder.decode("", "")
            5 -> StringDecoder.decode("", "")
            else -> StringDecoder.decode("", "")
        }
        DialogHelper.show(
            this@GuideCurrentBodyShapeActivity,
            StringDecoder.decode("", ""),
            shareText
        )
    }

    @SuppressLint("")
    private fun updateBmiText(index: Int) {
        when (index) {
            0 -> bmiText?.text = labels[0]
            1 -> bmiText?.text = labels[1]
            2, -1 -> bmiText?.text = labels[2]
            3 -> bmiText?.text = labels[3]
            4 -> bmiText?.text = labels[4]
            5 -> bmiText?.text = labels[5]
        }
    }

    override fun shouldShowBanner(): Boolean = false

    override fun onAfterLayout() {
        super.onAfterLayout()
        shareCurrentBodyShape()

        val shared = WelcomeActivity.sharedInstance
        shared.setCurrentShape(pager.currentItem)

        WelcomeActivity.sharedInstance.setShapeIndex(WelcomeActivity.sharedInstance.getCurrentShape() - 1)
        navigateTo(GuideDesiredBodyShapeActivity::class.java, null)
    }

    private fun setPagerPosition(index: Int) {
        when (index) {
            0 -> pager.setCurrentItem(0)
            1 -> pager.setCurrentItem(1)
            3 -> pager.setCurrentItem(3)
            4 -> pager.setCurrentItem(4)
            5 -> pager.setCurrentItem(5)
            2, -1 -> pager.setCurrentItem(2)
        }
    }

    private fun updateSelectedIndicator(selectedIndex: Int) {
        val container: ViewGroup = pager
        val childCount = container.childCount

        for (i in 0 until childCount) {
            val page = container.getChildAt(i)
            if (i == selectedIndex) {
                page.findViewById<View>(R.id.broder_view)
                    .setBackgroundResource(R.drawable.bg_current_body_selected)
            } else {
                page.findViewById<View>(R.id.broder_view)
                    .setBackgroundResource(R.drawable.bg_current_body_unselected)
            }
        }
    }

    inner class BodyShapePagerAdapter : PagerAdapter() {

        override fun getCount(): Int = imageResIds.size

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            val holder = `object` as PageHolder
            return view == holder.itemView
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val holder = PageHolder(container, container.context)
            holder.bodyImageView?.setBackgroundResource(imageResIds[position])
            container.addView(holder.itemView)
            return holder
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            val holder = `object` as PageHolder
            (container as ViewPager).removeView(holder.itemView)
        }

        override fun getItemPosition(`object`: Any): Int = POSITION_NONE

        inner class PageHolder(container: ViewGroup, context: Context) {
            val itemView: View? = LayoutInflater.from(context).inflate(R.layout.item_current_body_shape_new, null)
            val bodyImageView: ImageView? = itemView?.findViewById(R.id.body_shape_img)
        }
    }
}
