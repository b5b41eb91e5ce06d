/*
 * Shows one or more medals from the intent as a swipeable carousel, with the selected medal's
 * title, description or unlock hint, date and buttons below it. The companion helpers put the
 * medal list into the intent extras and open the screen with a slide-up transition. initViews
 * reads the list back and finishes at once if it is null or empty. Otherwise it builds the pager
 * and shrinks the buttons and text on short screens. The page index `position` is the shared
 * state: page selection updates it and rebinds the text, the share button reads it, and
 * onSaveInstanceState keeps it across recreation.
 */
package yoga.beginners.workout.dailyyoga.weightloss.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager.widget.ViewPager
import app.base2.BaseActivity
import app.calendar.Medal
import app.common.StringDecoder
import display.ScreenUtils
import app.ui.MedalPagerAdapter
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.utils.DEFAULT_TYPE
import yoga.beginners.workout.dailyyoga.weightloss.utils.NAVIGATION_TYPE
import yoga.beginners.workout.dailyyoga.weightloss.utils.TextFormatter
import yoga.beginners.workout.dailyyoga.weightloss.utils.applyPaddingWithBlockDefault
import yoga.beginners.workout.dailyyoga.weightloss.views.DotsIndicator

class MedalActivity : BaseActivity() {

    companion object {
        /**
         * Wraps the single medal in a one-element list, so both entry points use the same launch
         * path.
         */
        fun startWithMedal(activity: Activity, medal: Medal) {
            startWithMedals(activity, arrayListOf(medal))
        }

        fun startWithMedals(activity: Activity, medals: ArrayList<Medal>) {
            val intent = Intent(activity, MedalActivity::class.java).apply {
                val bundle = Bundle()
                bundle.putParcelableArrayList(StringDecoder.decode("", ""), medals)
                putExtras(bundle)
            }
            activity.startActivity(intent)
            // Called right after startActivity, so the new screen slides in from the bottom while
            // the caller uses the no-op animation.
            activity.overridePendingTransition(R.anim.td_slide_in_bottom, R.anim.td_no_anim)
        }

        fun start(activity: Activity, medal: Medal) = startWithMedal(activity, medal)

        fun start(activity: Activity, medals: ArrayList<Medal>) = startWithMedals(activity, medals)

    }

    override fun getLayoutId(): Int = R.layout.activity_medal

    override fun isImmersive(): Boolean = false
    private lateinit var titleView: TextView
    private lateinit var titleHolder: TextView
    private lateinit var descriptionView: TextView
    private lateinit var descriptionHolder: TextView
    private lateinit var dateView: TextView
    private lateinit var viewPager: ViewPager
    private lateinit var dotsIndicator: DotsIndicator
    private lateinit var shareView: TextView
    private lateinit var continueView: TextView
    /**
     * Null until initViews reads the intent. Once that guard passes, the list is non-empty, which
     * is what the later `!!` uses rely on.
     */
    private var medals: List<Medal>? = null
    override fun getPageName(): String = StringDecoder.decode("", "")

    /**
     * Set to false when the intent has no medals. initData and onDestroy check it so they skip
     * views that were never looked up.
     */
    private var isDataValid = true
    override fun initViews() {
        medals = intent.getParcelableArrayListExtra<Medal>(StringDecoder.decode("", ""))?.toList()
        // A null list and an empty list both close the screen before any view is bound.
        if (medals.isNullOrEmpty()) {
            isDataValid = false
            finish()
            return
        }

        layout = findViewById(R.id.root_layout)
        closeView = findViewById(R.id.iv_close)

        iconHost = findViewById(R.id.iv_spotlight)
        champion = findViewById(R.id.iv_ribbon)

        achievementView = findViewById(R.id.achievement_tv)
        titleView = findViewById(R.id.title_tv)
        titleHolder = findViewById(R.id.title_holder_tv)
        descriptionView = findViewById(R.id.medal_des_tv)
        descriptionHolder = findViewById(R.id.medal_des_holder_tv)
        dateView = findViewById(R.id.date_tv)
        viewPager = findViewById(R.id.vp_medal)
        dotsIndicator = findViewById(R.id.indicator)
        shareView = findViewById(R.id.medal_share_tv)
        continueView = findViewById(R.id.medal_continue_tv)

        // Runs before the pager exists, because it depends only on the full medal list and not on
        // the selected page.
        bindTitles()

        val adapter = MedalPagerAdapter(this, medals!!)
        viewPager.overScrollMode = View.OVER_SCROLL_NEVER
        viewPager.addOnPageChangeListener(pageListener)
        viewPager.adapter = adapter
        viewPager.offscreenPageLimit = 3
        // `position` may already hold an index restored in onCreate, so the pager reopens on that
        // medal without a scroll animation.
        viewPager.setCurrentItem(position, false)
        // Deferred until after layout so the pager height is known. Example: a 1080 px wide screen
        // and a 600 px tall pager give margin 240 px of padding on each side and pageMargin 240 -
        // 108 = 132. Turning clipping off lets the neighbouring pages show in the padding.
        viewPager.post {
            val viewHeight = viewPager.height
            val width = ScreenUtils.getScreenWidth(this).toFloat()
            val margin = (width - viewHeight) / 2f
            viewPager.clipChildren = false
            viewPager.clipToPadding = false
            viewPager.setPaddingRelative(margin.toInt(), 0, margin.toInt(), 0)
            viewPager.pageMargin = (margin - viewHeight * 0.18).toInt()
            // The first content bind happens here, after sizing, so the measure pass in
            // bindMedalContent uses real dimensions.
            bindMedalContent()
        }

        dotsIndicator.setViewPager(viewPager)
        // With one medal there is nothing to swipe, so the dots are hidden.
        if (medals!!.size == 1) {
            dotsIndicator.visibility = View.GONE
        } else {
            dotsIndicator.visibility = View.VISIBLE
        }

        viewPager.visibility = View.VISIBLE
        achievementView.visibility = View.VISIBLE
        titleView.visibility = View.VISIBLE
        descriptionView.visibility = View.VISIBLE
        continueView.visibility = View.VISIBLE
        shareView.visibility = View.VISIBLE

        val defaultBtnHeight = resources.getDimensionPixelSize(R.dimen.dp_58)
        // The cap is 7.2% of screen height, but never below dp_44. Example: a 2000 px tall screen
        // gives 144 px. If dp_58 resolves to 174 px, the buttons become 144 px tall and every text
        // view is scaled by 144/174 ≈ 0.83.
        val maxBtnHeight =
            (ScreenUtils.getScreenHeight(this) * 0.072).toInt()
                .coerceAtLeast(resources.getDimensionPixelSize(R.dimen.dp_44))
        if (defaultBtnHeight > maxBtnHeight) {
            // The params object is assigned back so the view requests a new layout with the
            // changed height.
            shareView.layoutParams = shareView.layoutParams.also {
                it.height = maxBtnHeight
            }
            continueView.layoutParams = continueView.layoutParams.also {
                it.height = maxBtnHeight
            }
            val scaleRatio = maxBtnHeight * 1.0f / defaultBtnHeight
            achievementView.setTextSize(
                TypedValue.COMPLEX_UNIT_PX, achievementView.textSize * scaleRatio
            )
            titleView.setTextSize(
                TypedValue.COMPLEX_UNIT_PX, titleView.textSize * scaleRatio
            )
            titleHolder.setTextSize(
                TypedValue.COMPLEX_UNIT_PX, titleHolder.textSize * scaleRatio
            )
            descriptionView.setTextSize(
                TypedValue.COMPLEX_UNIT_PX, descriptionView.textSize * scaleRatio
            )
            descriptionHolder.setTextSize(
                TypedValue.COMPLEX_UNIT_PX, descriptionHolder.textSize * scaleRatio
            )
            dateView.setTextSize(
                TypedValue.COMPLEX_UNIT_PX, dateView.textSize * scaleRatio
            )
        }
    }

    override fun initListeners() {
        // The block's `r.top` plus 8 dp becomes the close button's top margin. This only applies
        // when its params are ConstraintLayout params.
        closeView.applyPaddingWithBlockDefault(DEFAULT_TYPE) { v, r ->
            val layoutParams = v.layoutParams as? ConstraintLayout.LayoutParams
            layoutParams?.topMargin = r.top + ScreenUtils.dpToPx(this@MedalActivity, 8f)
            v.layoutParams = layoutParams
        }
    }

    override fun initData() {
        if (!isDataValid) return
        closeView.setOnClickListener {
            finish()
        }

        continueView.setOnClickListener {
            finish()
        }

        shareView.setOnClickListener {
            val medalsTemp = medals!!
            // Ignores taps if `position` is past the end of the list.
            if (position >= medalsTemp.size) return@setOnClickListener

            // bindMedalContent shows this label only for locked medals, so for those medals the
            // button just closes the screen instead of opening sharing.
            if (shareView.text == getString(R.string.fb_ok)) {
                finish()
                return@setOnClickListener
            }

            ShareMedalActivity.launch(this, medalsTemp[position])
        }
    }

    private fun bindTitles() {
        // Finds the longest title and description by character count. On ties the earlier medal
        // wins, and an empty list leaves both strings empty.
        var maxTitle = ""
        var maxDescription = ""
        medals?.forEach {
            if (it.title.length > maxTitle.length) {
                maxTitle = it.title
            }
            if (it.description.length > maxDescription.length) {
                maxDescription = it.description
            }
        }
        // The holder views always carry the longest texts of the set, whichever page is selected.
        titleHolder.text = TextFormatter.toTitleCase(maxTitle)
        descriptionHolder.text = maxDescription
    }

    private fun bindMedalContent() {
        // `position` always comes from the pager, either at setup or through onPageSelected.
        val medal = medals!![position]
        titleView.text = TextFormatter.toTitleCase(medal.title)
        // An unlocked medal shows its description, date, ribbon and spotlight, and the share
        // label. A locked medal shows its unlock hint, hides those extras and turns the share
        // button into an OK button.
        if (medal.isUnlocked) {
            champion.visibility = View.VISIBLE
            descriptionView.text = medal.description
            dateView.text = medal.date
            continueView.visibility = View.VISIBLE
            dateView.visibility = View.VISIBLE
            iconHost.visibility = View.VISIBLE
            shareView.text = getString(R.string.rp_share)
        } else {
            descriptionView.text = medal.unlockHint
            champion.visibility = View.INVISIBLE
            continueView.visibility = View.GONE
            dateView.visibility = View.GONE
            iconHost.visibility = View.GONE
            shareView.text = getString(R.string.fb_ok)
        }
        // Measure and layout
        layout.measure(
            View.MeasureSpec.makeMeasureSpec(
                layout.width, View.MeasureSpec.EXACTLY
            ),
            View.MeasureSpec.makeMeasureSpec(
                layout.height, View.MeasureSpec.EXACTLY
            )
        )
        // Lays the root out again at its current bounds, so the text and visibility changes above
        // take effect on the spot.
        layout.layout(
            layout.left, layout.top,
            layout.right, layout.bottom
        )
        layout.invalidate()
    }

    /**
     * The index of the selected medal. Binding, sharing and state saving all read it.
     */
    private var position = 0
    private val positionKey = StringDecoder.decode("", "")
    private lateinit var layout: View
    private lateinit var closeView: ImageView
    private lateinit var iconHost: ImageView
    private lateinit var champion: ImageView
    private lateinit var achievementView: TextView
    private val pageListener: ViewPager.OnPageChangeListener = object : ViewPager.OnPageChangeListener {
        override fun onPageScrolled(
            position: Int,
            positionOffset: Float,
            positionOffsetPixels: Int,
        ) {
            // empty
        }

        // Keeps `position` in step with the pager before rebinding, so the share button acts on
        // the medal on screen.
        override fun onPageSelected(page: Int) {
            position = page
            bindMedalContent()
        }

        override fun onPageScrollStateChanged(state: Int) {
            // empty
        }
    }

    override fun getThemeStyle(): Int = NAVIGATION_TYPE
    override fun onCreate(savedInstanceState: Bundle?) {
        // Restored before super.onCreate, so the index is in place before anything that call
        // triggers reads it.
        savedInstanceState?.let {
            position = it.getInt(positionKey)
        }
        super.onCreate(savedInstanceState)
    }

    override fun onDestroy() {
        super.onDestroy()
        // When the data was invalid, viewPager was never assigned, so there is no listener to
        // clear.
        if (!isDataValid) return
        viewPager.clearOnPageChangeListeners()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saves the selected page so onCreate can restore it after the activity is recreated.
        outState.putInt(positionKey, position)
    }
}
