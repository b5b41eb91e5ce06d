/*
 * Hosts a four-tab bottom navigation whose selection is kept as a tab code (9 plan, 6 library, 2
 * report, 3 me) in currentTab, and swaps child fragments in tab_content_layout by hiding the
 * cached ones and showing, or adding on first use, the one for that code. Tab changes arrive
 * through onClick, selectTab or onBackPressed and go through refreshTab, which rebuilds the
 * visible fragment, posts a TabEvent, logs analytics and restyles the tab icons and labels. For
 * non-premium users it also shows either a draggable floating discount badge or a bottom discount
 * banner, both of which open SubscribeActivity. The badge position lives in floatingX, floatingY
 * and isOnLeftHalf; it snaps to a screen edge after a drag and is kept in preferences and in the
 * instance state. Views must be bound in onViewCreated before updateTabViews runs, and the badge
 * is placed in onResume after layout, once widths are known.
 */
package app.feedback

import android.app.Activity
import android.content.Intent
import android.content.res.Resources
import android.os.Bundle
import android.text.Spanned
import android.text.SpannableString
import android.text.style.RelativeSizeSpan
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import base.BaseFragment
import app.billing.BillingPriceHelper
import app.common.StringDecoder
import app.explore3.ExploreFragment
import exposure.ExposureTracker
import launch.LaunchTracker
import app.settings.AppPrefs
import app.settings.DateUtils
import app.reports.ReportFragment
import utils.DensityUtils
import display.FontScaleUtils
import display.ScreenUtils
import app.security.TamperGuard
import session.SessionMonitor
import app.settings2.SettingFragment
import app.exposure.TrainingFragment
import app.exposure.TrainingFragment2
import kotlin.math.abs
import yoga.beginners.workout.dailyyoga.weightloss.LWIndexActivity
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.activity.MedalActivity
import yoga.beginners.workout.dailyyoga.weightloss.data.MedalManager
import yoga.beginners.workout.dailyyoga.weightloss.iap.SubscribeActivity
import yoga.beginners.workout.dailyyoga.weightloss.utils.EventLogger
import yoga.beginners.workout.dailyyoga.weightloss.utils.EventLogger2
import yoga.beginners.workout.dailyyoga.weightloss.utils.RemoteConfigStore
import yoga.beginners.workout.dailyyoga.weightloss.utils.TimestampPrefs

class HomeFragment : BaseFragment(), View.OnClickListener {
    /**
     * Holds a tab code (9, 6, 2 or 3), not an index into tabFragments; any other value is shown as
     * the plan tab by showTabFragment but leaves updateTabViews unchanged.
     */
    private var currentTab = 0
    /**
     * Cache of the tab fragments, indexed by the four *TabIndex fields below (0 to 3); slots are
     * filled by showTabFragment and cleared by removeTabFragment.
     */
    private val tabFragments = arrayOfNulls<Fragment>(4)
    private val planTabIndex = 0
    private val libraryTabIndex = 1
    private val reportTabIndex = 2
    private val meTabIndex = 3
    /**
     * Read from the arguments in onCreate and passed on to a newly created plan fragment as a
     * boolean argument.
     */
    private var showDiscountFlag = false
    
    /**
     * Tags under which the tab fragments are added to and looked up in childFragmentManager, so
     * that restored fragments can be found again.
     */
    private val PLAN_TAG = StringDecoder.decode("", "")
    private val LIBRARY_TAG = StringDecoder.decode("", "")
    private val REPORT_TAG = StringDecoder.decode("", "")
    private val ME_TAG = StringDecoder.decode("", "")
    
    private var planImg: ImageView? = null
    private var libraryImg: ImageView? = null
    private var reportImg: ImageView? = null
    private var meImg: ImageView? = null
    private var planTv: TextView? = null
    private var libraryTv: TextView? = null
    private var reportTv: TextView? = null
    private var meTv: TextView? = null
    private var adLayout: LinearLayout? = null

    private var tabContentLayout: View? = null
    private var floatingView: View? = null
    private var discountOffImg: ImageView? = null
    private var discountCloseImg: ImageView? = null
    private var discountTv: TextView? = null
    private var discountButtonTv: TextView? = null
    private var bottomCloseImg: ImageView? = null
    private var bottomDiscountView: View? = null

    // 悬浮窗位置相关
    private var floatingX = -1f
    /**
     * -1 on either axis means no stored position, and placeFloatingView then leaves the badge
     * where the layout put it.
     */
    private var floatingY = -1f
    /**
     * Set to true once a drag passes the move threshold, and cleared on a tap or 100 ms after a
     * drag ends.
     */
    private var isDragging = false
    private var isOnLeftHalf = true // 记录悬浮窗是否在左半屏

    private var panLayout: LinearLayout? = null
    private var libraryLayout: LinearLayout? = null
    private var reportLayout: LinearLayout? = null
    private var meLayout: LinearLayout? = null

    /**
     * Must run before updateTabViews, which dereferences the tab views with !!, and before
     * setupViews, which styles them.
     */
    private fun bindViews(view: View) {
        // 通过 ID 查找并绑定所有 View
        panLayout = view.findViewById(R.id.pan_ll)
        libraryLayout = view.findViewById(R.id.library_ll)
        reportLayout = view.findViewById(R.id.report_ll)
        meLayout = view.findViewById(R.id.me_ll)
        planImg = view.findViewById(R.id.plan_img)
        libraryImg = view.findViewById(R.id.library_img)
        reportImg = view.findViewById(R.id.report_img)
        meImg = view.findViewById(R.id.me_img)
        planTv = view.findViewById(R.id.plan_tv)
        libraryTv = view.findViewById(R.id.library_tv)
        reportTv = view.findViewById(R.id.report_tv)
        meTv = view.findViewById(R.id.me_tv)
        adLayout = view.findViewById(R.id.ll_main_ad_layout_b)

        tabContentLayout = view.findViewById(R.id.tab_content_layout)

        floatingView = view.findViewById(R.id.floating_view)
        discountOffImg = view.findViewById(R.id.iv_discount_off)
        discountCloseImg = view.findViewById(R.id.iv_discount_close)
        discountTv = view.findViewById(R.id.tv_dis)
        discountButtonTv = view.findViewById(R.id.tv_button_get)
        bottomCloseImg = view.findViewById(R.id.iv_bottom_close)
        bottomDiscountView = view.findViewById(R.id.cl_bottom_dis)
        setupViews() // 绑定完成后，立即设置所有UI
    }

    /**
     * 判断tab
     */
    private fun isTagCurrentTab(tag: String): Boolean {
        // Returns true for any tag that is not one of the four tab tags, so onSaveInstanceState
        // never removes unrelated child fragments.
        return when (tag) {
            PLAN_TAG -> currentTab == 9
            LIBRARY_TAG -> currentTab == 6
            REPORT_TAG -> currentTab == 2
            ME_TAG -> currentTab == 3
            else -> true
        }
    }

    /**
     * 通知tab改变
     */
    private fun notifyTabChanged() {
        // Order: the fragment swap is queued first, then listeners learn the new tab, then the
        // tab's analytics event is logged.
        showTabFragment()
        // 发送tab改变事件
        org.greenrobot.eventbus.EventBus.getDefault().post(events.TabEvent(currentTab))
        openTabPrompt()
    }

    /**
     * tab移除fm
     */
    private fun removeTabFragment(tag: String) {
        // Clears only the cache slot; the caller still has to remove the fragment in its own
        // transaction.
        when (tag) {
            PLAN_TAG -> tabFragments[planTabIndex] = null
            LIBRARY_TAG -> tabFragments[libraryTabIndex] = null
            REPORT_TAG -> tabFragments[reportTabIndex] = null
            ME_TAG -> tabFragments[meTabIndex] = null
        }
    }

    /**
     * 放置悬浮窗
     */
    private fun placeFloatingView() {
        // Restores a saved badge position and clamps it to the visible area; called after the view
        // is laid out, because it needs nonzero root and badge sizes.
        floatingView?.let { view ->
            if (floatingX == -1f || floatingY == -1f) return

            // 获取屏幕尺寸
            val rootView = this.view
            val screenWidth = rootView?.width ?: 0
            val screenHeight = rootView?.height ?: 0
            // A root view that has not been measured yet gives 0, and placement is skipped rather
            // than clamped to an empty range.
            if (screenWidth <= 0 || screenHeight <= 0) return

            // 状态栏高度
            val statusBarHeight = {
                val res = resources
                val resourceId = res.getIdentifier(StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""))
                if (resourceId > 0) {
                    // Top limit: the pixel size of a resource looked up by name, plus 30 px, or 0
                    // when the lookup finds nothing (id 0).
                    res.getDimensionPixelSize(resourceId) + (30)
                } else 0
            }()

            // 最大 Y = tab 栏顶部 - 悬浮窗高度（找不到 tab 栏时留出 100）
            val maxY = rootView?.findViewById<View>(R.id.main_tab_ll)?.let {
                // The badge may move down until its bottom touches the top of main_tab_ll; without
                // that view the limit is the root height minus the badge height minus 100 px.
                it.y - view.height
            } ?: (screenHeight - view.height - (100)).toFloat()

            // 限制坐标在安全范围内
            val maxX = (screenWidth - view.width).toFloat()
            // coerceIn needs the lower bound to be no larger than the upper one, so a badge wider
            // than the root, or a top limit below maxY, breaks this step.
            val safeX = floatingX.coerceIn(0f, maxX)
            val safeY = floatingY.coerceIn(statusBarHeight.toFloat(), maxY)

            // 设置位置（直接改 x/y，不用 translationY）
            view.x = safeX
            view.y = safeY

            // 确保关闭按钮锚定在正确边
            setDiscountCloseAnchor(isOnLeftHalf)

            // 校正保存值
            floatingX = safeX
            // Writes the clamped values back so that a later save stores the position that is
            // actually shown.
            floatingY = safeY
        }
    }

    /**
     * 选中tab图标
     */
    private fun selectTabIcon(imageView: ImageView, iconRes: Int) {
        // The selected state is a background drawable behind the icon plus a selected icon
        // resource; deselectTabIcon reverses both.
        imageView.setBackgroundResource(R.drawable.bg_selected_main_tab)
        imageView.setImageResource(iconRes)
    }

    /**
     * 选中tab文本
     */
    private fun selectTabText(textView: TextView) {
        // Skipped when the fragment has no context, so the label keeps its previous style.
        context?.let { ctx ->
            textView.typeface = ResourcesCompat.getFont(ctx, R.font.asap_semi_bold)
            textView.setTextColor(ctx.resources.getColor(R.color.color_5848f0))
        }
    }

    /**
     * 切换tab
     */
    private fun switchTab(tabIndex: Int) {
        // Unlike selectTabIfReady, this path also posts the TabEvent and logs openTabPrompt.
        currentTab = tabIndex
        notifyTabChanged()
    }

    /**
     * 取消 tab 图标选中态（复原自定义图标）
     */
    private fun deselectTabIcon(imageView: ImageView, iconRes: Int) {
        imageView.setBackgroundResource(R.color.transparent)
        imageView.setImageResource(iconRes)
    }

    /**
     * 取消 tab 文字选中态
     */
    private fun deselectTabText(textView: TextView) {
        context?.let { ctx ->
            textView.typeface = ResourcesCompat.getFont(ctx, R.font.asap_regular)
            textView.setTextColor(ctx.resources.getColor(R.color.color_66000000))
        }
    }

    /**
     * 在 onResume 中调用，给悬浮按钮加拖拽触摸监听
     */
    private fun setFloatingTouchListener() {
        // Each call installs a new listener with fresh closure state, replacing the one set on the
        // previous onResume.
        floatingView?.let { view ->
            var dX = 0f; var dY = 0f
            var rawDownX = 0f; var rawDownY = 0f
            var hasMoved = false
            view.setOnTouchListener { v, event ->
                when (event.action) {
                    // Stores the offset from the finger to the badge origin; for example a badge
                    // at x=100 touched at rawX=150 gives dX=-50.
                    MotionEvent.ACTION_DOWN -> {
                        rawDownX = event.rawX
                        rawDownY = event.rawY
                        dX = v.x - rawDownX
                        dY = v.y - rawDownY
                        hasMoved = false
                        true
                    }
                    MotionEvent.ACTION_MOVE -> {
                        // Measured from the down point, not from the last move, so a slow drift
                        // counts once it totals more than 20 px.
                        val dxRaw = abs(event.rawX - rawDownX)
                        val dyRaw = abs(event.rawY - rawDownY)
                        // Movements of 20 px or less on both axes are treated as a possible tap
                        // and do not move the badge.
                        if (dxRaw > 20 || dyRaw > 20) {
                            hasMoved = true
                            isDragging = true
                            // With dX=-50, a finger at rawX=300 puts the badge at x=250 before
                            // clamping; Y uses the same top limit as placeFloatingView.
                            val newX = event.rawX + dX
                            val newY = event.rawY + dY
                            val rootView = this.view
                            val screenW = rootView?.width ?: 0
                            val statusBarHeight = {
                                val resourceId = resources.getIdentifier(StringDecoder.decode("", ""), StringDecoder.decode("", ""), StringDecoder.decode("", ""))
                                if (resourceId > 0) resources.getDimensionPixelSize(resourceId) + (30) else 0
                            }()
                            val maxY = rootView?.findViewById<View>(R.id.main_tab_ll)?.let {
                                it.y - v.height
                            } ?: (screenW - v.height - (100)).toFloat()
                            v.x = newX.coerceIn(0f, (screenW - v.width).toFloat())
                            v.y = newY.coerceIn(statusBarHeight.toFloat(), maxY)
                        }
                        true
                    }
                    // A drag snaps the badge to the nearest side edge; without a drag the release
                    // counts as a click on the badge.
                    MotionEvent.ACTION_UP -> {
                        if (hasMoved) {
                            val rootView = this.view
                            val screenW = rootView?.width ?: 0
                            // Integer halves: with screenW=1080, width=200 and x=300, the center
                            // is 400, which is below 540, so the badge snaps to x=0 and the left
                            // side; at x=500 the center is 600 and it snaps to 880.
                            val centerX = v.x + v.width / 2
                            val halfScreen = screenW / 2
                            val targetX: Float
                            val isOnLeft: Boolean
                            
                            // 判断吸附到左半屏还是右半屏
                            if (centerX < halfScreen) {
                                // 吸附到左半屏
                                targetX = 0f
                                isOnLeft = true
                            } else {
                                // 吸附到右半屏
                                targetX = (screenW - v.width).toFloat()
                                isOnLeft = false
                            }
                            
                            // The position is saved only after the 300 ms animation ends, so
                            // floatingX is the final edge value and not an in-between one.
                            v.animate().x(targetX).setDuration(300).withEndAction {
                                saveFloatingPosition(isOnLeft, targetX, v)
                            }.start()
                            // The isAdded check stops the delayed reset from touching a fragment
                            // that has been detached.
                            v.postDelayed({ if (isAdded) isDragging = false }, 100)
                        } else {
                            // 是点击事件，处理点击
                            handleFloatingClick(event.x, event.y)
                            isDragging = false
                        }
                        true
                    }
                    else -> false
                }
            }
        }
    }
    
    /**
     * 处理悬浮窗点击事件
     */
    private fun handleFloatingClick(clickX: Float, clickY: Float) {
        // 检查是否点击了关闭按钮
        val closeImg = discountCloseImg
        // A touch inside the close image's bounds, edges included, hides the badge for now; any
        // other touch point on the badge opens the subscription page.
        if (closeImg != null) {
            val closeX = closeImg.x
            val closeY = closeImg.y
            val closeRight = closeX + closeImg.width
            val closeBottom = closeY + closeImg.height

            if (clickX >= closeX && clickX <= closeRight && clickY >= closeY && clickY <= closeBottom) {
                // 点击了关闭按钮
                floatingView?.visibility = View.GONE
                return
            }
        }
        
        // 点击了折扣按钮，跳转到订阅页面
        val sourceText = when (currentTab) {
            2 -> StringDecoder.decode("", "")
            6 -> StringDecoder.decode("", "")
            9 -> StringDecoder.decode("", "")
            else -> StringDecoder.decode("", "")
        }
        // Logs a click event suffixed with the page name for the current tab, then a second event,
        // and then starts SubscribeActivity with request code 99 when the context is an Activity.
        EventLogger2.logGroupThree("discount_click_$sourceText")
        EventLogger2.logGroupThree(StringDecoder.decode("", ""))
        val ctx = context
        if (ctx != null && ctx is Activity) {
            SubscribeActivity.start(ctx, 99, null, sourceText)
        }
    }
    
    /**
     * 保存悬浮窗位置到本地和内存
     */
    private fun saveFloatingPosition(isOnLeft: Boolean, targetX: Float, view: View) {
        // Keeps the close-button side, the in-memory position and the stored position in step
        // after a drag.
        setDiscountCloseAnchor(isOnLeft)
        isOnLeftHalf = isOnLeft
        floatingX = targetX
        floatingY = view.y
        // Mode 0 is private mode; apply() writes in the background and does not report failure.
        context?.getSharedPreferences(StringDecoder.decode("", ""), 0)?.edit()?.apply {
            putFloat(StringDecoder.decode("", ""), floatingX)
            putFloat(StringDecoder.decode("", ""), floatingY)
            putBoolean(StringDecoder.decode("", ""), isOnLeftHalf)
            apply()
        }
    }

    /**
     * 显示 tab 对应的 Fragment
     */
    private fun showTabFragment() {
        // A single transaction hides every cached tab fragment and then shows or adds the one for
        // currentTab, so only one tab is visible after commit.
        val ft = childFragmentManager.beginTransaction()
        for (fragment in tabFragments) {
            if (fragment != null) ft.hide(fragment)
        }
        // Only the plan branch uses this lookup; each other branch looks up its own tag first, so
        // a fragment restored by the FragmentManager is reused rather than added twice.
        var fragment: Fragment? = childFragmentManager.findFragmentByTag(PLAN_TAG)
        // The status bar color for the tab: report uses color_f5f6fa, me uses transparent, and
        // library and plan keep colorPrimary.
        var color = R.color.colorPrimary
        when (currentTab) {
            2 -> {
                color = R.color.color_f5f6fa
                fragment = childFragmentManager.findFragmentByTag(REPORT_TAG)
                if (fragment == null) {
                    fragment = ReportFragment()
                    ft.add(R.id.tab_content_layout, fragment, REPORT_TAG)
                } else ft.show(fragment)
                tabFragments[reportTabIndex] = fragment
            }
            3 -> {
                color = R.color.transparent
                fragment = childFragmentManager.findFragmentByTag(ME_TAG)
                if (fragment == null) {
                    fragment = SettingFragment()
                    ft.add(R.id.tab_content_layout, fragment, ME_TAG)
                } else ft.show(fragment)
                tabFragments[meTabIndex] = fragment
            }
            6 -> {
                fragment = childFragmentManager.findFragmentByTag(LIBRARY_TAG)
                if (fragment == null) {
                    fragment = ExploreFragment()
                    ft.add(R.id.tab_content_layout, fragment, LIBRARY_TAG)
                } else ft.show(fragment)
                tabFragments[libraryTabIndex] = fragment
            }

            else -> {
                if (fragment == null) {
                    // The plan tab class is chosen only when it is first created; a flag change
                    // later does not replace an existing plan fragment.
                    fragment = if (RemoteConfigStore.isSessionPrimary(requireContext())) TrainingFragment2() else TrainingFragment()
                    val bundle = Bundle().apply { putBoolean(StringDecoder.decode("", ""), showDiscountFlag) }
                    fragment.arguments = bundle
                    ft.add(R.id.tab_content_layout, fragment, PLAN_TAG)
                } else ft.show(fragment)
                tabFragments[planTabIndex] = fragment
            }

        }
        // Runs after the transaction has been applied, so the status bar color changes together
        // with the visible tab; runOnCommit is allowed here because the transaction is not added
        // to the back stack.
        ft.runOnCommit {
            if (activity is LWIndexActivity) {
                (activity as LWIndexActivity).setStatusBarColor(color)
            }
        }
        // commit() is asynchronous, so the hide/show has not happened yet when the medal check
        // below runs.
        ft.commit()
        
        // 判断并显示勋章页
        if (currentTab == 3 && AppPrefs.getBoolean(context, StringDecoder.decode("", ""), false)) {
            // 检查是否为今天，且有待显示的勋章
            val lastSuccessTimestamp = TimestampPrefs.getLongValue(StringDecoder.decode("", ""))
            val lastSuccessDate = java.util.Date(lastSuccessTimestamp)
            val today = java.util.Date(System.currentTimeMillis())

            // 只有当pendingMedal不为空，且是今天的登录时，才显示勋章
            if (MedalManager.pendingMedal != null && DateUtils.isSameDay(lastSuccessDate, today)) {
                // A medal is shown only when pendingMedal is set and the stored timestamp falls on
                // today; it is then launched once and pendingMedal is cleared.
                if (activity != null) {
                    MedalManager.recordLogin(activity!!, false)
                    // 记录登录勋章显示事件
                    val medalIndex = when (MedalManager.pendingMedal!!.type) {
                        9 -> 0
                        10 -> 1
                        11 -> 2
                        else -> 3
                    }
                    // The event suffix maps medal type 9 to 0, 10 to 1, 11 to 2 and any other type
                    // to 3; for example type 10 logs success_log_1.
                    analytics.EventLogger.logEvent(context, StringDecoder.decode("", ""), "success_log_$medalIndex")
                    // 显示勋章
                    val medal = MedalManager.pendingMedal!!
                    MedalActivity.startWithMedal(activity!!, medal)
                    // 清空pendingMedal
                    MedalManager.pendingMedal = null
                }
            }
            // 清除勋章显示标志
            AppPrefs.putBoolean(context, StringDecoder.decode("", ""), false)
        }
    }

    /**
     * All four tab containers share this fragment's onClick, which tells them apart by view id.
     */
    private fun setTabClickListeners() {
        panLayout?.setOnClickListener(this)
        libraryLayout?.setOnClickListener(this)
        reportLayout?.setOnClickListener(this)
        meLayout?.setOnClickListener(this)
    }

    /**
     * Order matters: bind first, then wire the clicks, then style the tabs from currentTab.
     */
    fun initView(root: View) {
        bindViews(root)
        setTabClickListeners()
        updateTabViews()
    }

    /**
     * Public entry point that does not check isAdded, unlike selectTabIfReady.
     */
    fun selectTab(tabIndex: Int) {
        currentTab = tabIndex
        refreshTab()
    }



    /**
     * Results are passed only to the child fragment of the tab that is currently selected, and
     * only for the report, me and library tabs.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val reportFragment = childFragmentManager.findFragmentByTag(REPORT_TAG)
        if (currentTab == 2 && reportFragment != null) {
            reportFragment.onActivityResult(requestCode, resultCode, data)
        }
        val meFragment = childFragmentManager.findFragmentByTag(ME_TAG)
        if (currentTab == 3 && meFragment != null) {
            meFragment.onActivityResult(requestCode, resultCode, data)
        }
        val discoverFragment = childFragmentManager.findFragmentByTag(LIBRARY_TAG)
        if (currentTab == 6 && discoverFragment != null) {
            discoverFragment.onActivityResult(requestCode, resultCode, data)
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Arguments are read before savedInstanceState, so a restored tab and badge position override
     * the values given to newInstance.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (activity != null) {
            TamperGuard.verifyIntegrity(activity!!)
            SessionMonitor.init(activity!!)
        }
        // The tab defaults to 9 (plan) when the key is missing; openTabPrompt logs the launch tab
        // only when arguments exist.
        arguments?.let {
            currentTab = it.getInt(StringDecoder.decode("", ""), 9)
            showDiscountFlag = it.getBoolean(StringDecoder.decode("", ""), false)
            openTabPrompt()
        }

        // Floating values default to -1 and left side, so with no saved position placeFloatingView
        // does nothing.
        savedInstanceState?.let {
            currentTab = it.getInt(StringDecoder.decode("", ""), 9)
            // 恢复悬浮窗位置
            floatingX = it.getFloat(StringDecoder.decode("", ""), -1f)
            floatingY = it.getFloat(StringDecoder.decode("", ""), -1f)
            isOnLeftHalf = it.getBoolean(StringDecoder.decode("", ""), true)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_home, container, false)
    }

    /**
     * Precondition: the eight tab views must be bound, because each one is dereferenced with !!.
     */
    private fun updateTabViews() {
        when (currentTab) {
            2 -> {
                selectTabText(reportTv!!)
                deselectTabText(planTv!!)
                deselectTabText(libraryTv!!)
                deselectTabText(meTv!!)
                deselectTabIcon(planImg!!, R.drawable.ic_main_tab_plan_unselect)
                deselectTabIcon(libraryImg!!, R.drawable.ic_discover_main_tab_unselect)
                selectTabIcon(reportImg!!, R.drawable.ic_report_main_tab_selected)
                deselectTabIcon(meImg!!, R.drawable.ic_me_main_tab_unselect)
            }
            3 -> {
                selectTabText(meTv!!)
                deselectTabText(planTv!!)
                deselectTabText(libraryTv!!)
                deselectTabText(reportTv!!)
                deselectTabIcon(planImg!!, R.drawable.ic_main_tab_plan_unselect)
                deselectTabIcon(libraryImg!!, R.drawable.ic_discover_main_tab_unselect)
                deselectTabIcon(reportImg!!, R.drawable.ic_report_main_tab_unselect)
                selectTabIcon(meImg!!, R.drawable.ic_me_main_tab_selected)
            }
            6 -> {
                selectTabText(libraryTv!!)
                deselectTabText(planTv!!)
                deselectTabText(reportTv!!)
                deselectTabText(meTv!!)
                deselectTabIcon(planImg!!, R.drawable.ic_main_tab_plan_unselect)
                selectTabIcon(libraryImg!!, R.drawable.ic_discover_main_tab_selected)
                deselectTabIcon(reportImg!!, R.drawable.ic_report_main_tab_unselect)
                deselectTabIcon(meImg!!, R.drawable.ic_me_main_tab_unselect)
            }
            9 -> {
                selectTabText(planTv!!)
                deselectTabText(libraryTv!!)
                deselectTabText(reportTv!!)
                deselectTabText(meTv!!)
                selectTabIcon(planImg!!, R.drawable.ic_main_tab_plan_selected)
                deselectTabIcon(libraryImg!!, R.drawable.ic_discover_main_tab_unselect)
                deselectTabIcon(reportImg!!, R.drawable.ic_report_main_tab_unselect)
                deselectTabIcon(meImg!!, R.drawable.ic_me_main_tab_unselect)
            }
        }

        // Only non-premium users log a discount exposure; a check that passes logs a page-specific
        // show event and a second event, so when both checks pass the pair is logged twice.
        if (activity != null && !BillingPriceHelper.isPremiumUser(activity)) {
            val adPage = when(currentTab){
                2 -> StringDecoder.decode("", "")
                6 -> StringDecoder.decode("", "")
                9 -> StringDecoder.decode("", "")
                else -> StringDecoder.decode("", "")
            }
            activity?.let {
                if (RemoteConfigStore.isLanguageDefault(it)) {
                    EventLogger2.logGroupThree("discount_show_$adPage")
                    EventLogger2.logGroupThree(StringDecoder.decode("", ""))
                }
                if(RemoteConfigStore.isLanguagePrimary(it)){
                    EventLogger2.logGroupThree("discount_show_$adPage")
                    EventLogger2.logGroupThree(StringDecoder.decode("", ""))
                }
            }
        }
    }

    /**
     * Before saving, visible fragments of tabs other than the current one are removed, except plan
     * and library, and their cache slots are cleared.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        val fm = childFragmentManager
        val ft = fm.beginTransaction()
        val fragments = fm.fragments
        for (fragment in fragments) {
            if (fragment != null && fragment.tag != null) {
                val tag = fragment.tag!!
                // A fragment passes only if its tag is a tab tag that is not current and it is
                // still visible.
                if (!isTagCurrentTab(tag) && !fragment.isHidden) {
                    if (fragment.tag != PLAN_TAG && fragment.tag != LIBRARY_TAG) {
                        removeTabFragment(fragment.tag!!)
                        ft.remove(fragment)
                    }
                }
            }
        }
        // commitAllowingStateLoss is used because state saving has already started, when a plain
        // commit may throw.
        ft.commitAllowingStateLoss()
        outState.putInt(StringDecoder.decode("", ""), currentTab)

        // Reads the badge's live position so that a position reached without a drag ending is
        // saved too.
        floatingView?.let {
            floatingX = it.x
            floatingY = it.y

            val rootView = this.view
            val screenW = rootView?.width ?: 0
            if (screenW > 0) {
                // Side test in whole numbers: the badge center is compared with half the root
                // width, and the side is left unchanged while the root has no width.
                isOnLeftHalf = it.x + it.width / 2 < screenW / 2
            }
            
        }
        // Saved under the keys that onCreate reads back, with -1 and true as the defaults there.
        outState.putFloat(StringDecoder.decode("", ""), floatingX)
        outState.putFloat(StringDecoder.decode("", ""), floatingY)
        outState.putBoolean(StringDecoder.decode("", ""), isOnLeftHalf)
    }

    /**
     * The view exists here, so initView can bind views before showTabFragment attaches the current
     * tab.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view)
        showTabFragment()
    }

    /**
     * Tapping the tab that is already selected does nothing, so it does not re-add a fragment or
     * log again.
     */
    override fun onClick(v: View?) {
        val id = v?.id
        when (id) {
            R.id.pan_ll -> {
                if (currentTab != 9) {
                    currentTab = 9
                    refreshTab()
                }
            }

            R.id.library_ll -> {
                if (currentTab != 6) {
                    currentTab = 6
                    refreshTab()
                }
            }

            R.id.report_ll -> {
                if (currentTab != 2) {
                    currentTab = 2
                    refreshTab()
                }
            }

            R.id.me_ll -> {
                if (currentTab != 3) {
                    currentTab = 3
                    refreshTab()
                }
            }

        }
    }

    /**
     * switchTab runs the fragment swap, TabEvent and logging; updateTabViews then restyles the bar
     * and logs the discount exposure.
     */
    private fun refreshTab() {
        switchTab(this.currentTab)
        updateTabViews()
    }

    /**
     * The drag listener and the badge position are set again on every resume.
     */
    override fun onResume() {
        super.onResume()
        if (activity != null) {
            ExposureTracker.init(activity!!)
            LaunchTracker.init(activity!!)
            // 给悬浮按钮加拖拽监听，并恢复位置
            setFloatingTouchListener()
            // Posting waits for layout so the widths are nonzero; snapFloatingView sets the close
            // side from the current x, and placeFloatingView then overrides it with isOnLeftHalf
            // when a saved position exists.
            floatingView?.post(Runnable {
                snapFloatingView()
                placeFloatingView()
            })
        }

    }

    // 根据悬浮窗当前所在半屏调整关闭按钮
    private fun snapFloatingView() {
        // Does nothing while the root width is 0; for example a badge center at 300 with a root
        // width of 1080 anchors the close button to the left.
        floatingView?.let { view ->
            val rootView = this.view
            val screenW = rootView?.width ?: 0
            if (screenW > 0) {
                setDiscountCloseAnchor(view.x + view.width / 2 < screenW / 2)
            }
        }
    }

    // 修改关闭按钮的锚定约束
    private fun setDiscountCloseAnchor(isLeft: Boolean) {
        // Returns quietly if the close image is missing or not inside a ConstraintLayout.
        val closeImg = discountCloseImg ?: return
        val lp = closeImg.layoutParams as? ConstraintLayout.LayoutParams ?: return
        // In ConstraintLayout, -1 is UNSET and 0 is PARENT_ID: the left side pins the close button
        // to the parent start and clears the end constraint, and the right side does the reverse.
        if (isLeft) {
            lp.endToEnd = -1
            lp.startToStart = 0
        } else {
            lp.startToStart = -1
            lp.endToEnd = 0
        }
        closeImg.layoutParams = lp
    }

    private fun setupViews() {

        // Under a large font scale, all four tab labels are forced to the sp_10 dimension so that
        // they still fit.
        if (FontScaleUtils.isLargeFontScale(requireActivity())) {
            planTv?.textSize = DensityUtils.getDimenSp(activity, R.dimen.sp_10)
            libraryTv?.textSize = DensityUtils.getDimenSp(activity, R.dimen.sp_10)
            reportTv?.textSize = DensityUtils.getDimenSp(activity, R.dimen.sp_10)
            meTv?.textSize = DensityUtils.getDimenSp(activity, R.dimen.sp_10)
        }


        // Premium users see neither discount view; otherwise the two remote flags pick which one
        // shows, the second check wins if both pass, and the layout's visibility stays when
        // neither passes.
        if (activity != null) {
            if (BillingPriceHelper.isPremiumUser(activity)) {
                bottomDiscountView?.visibility = View.GONE
                floatingView?.visibility = View.GONE
            } else {
                if (RemoteConfigStore.isLanguageDefault(activity!!)) {
                    floatingView?.visibility = View.VISIBLE
                    this.bottomDiscountView?.visibility = View.GONE
                }
                if (RemoteConfigStore.isLanguagePrimary(activity!!)) {

                    floatingView?.visibility = View.GONE
                    this.bottomDiscountView?.visibility = View.VISIBLE
                }
            }
        }


        // The fragment, not its view, is the lifecycle owner; only a true value changes the views,
        // hiding both discount entries.
        val liveData = BillingPriceHelper.getSubscribedLiveData()
        liveData.observe(this) { vip ->
            onVipChanged(vip)
        }

        // Enlarges the substring 1.3 times within the formatted text; if the substring is not
        // found, discountTv keeps its layout text.
        val full = getString(R.string.for_you_gpt, StringDecoder.decode("", ""))
        val sub = StringDecoder.decode("", "")
        val spannable = SpannableString(full)
        val start = full.indexOf(sub)
        if (start >= 0) {
            spannable.setSpan(
                RelativeSizeSpan(1.3f),
                start,
                start + sub.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            discountTv?.text = spannable
        }

        // Same logging and SubscribeActivity launch as a badge click, with the page name taken
        // from currentTab at click time.
        bottomDiscountView?.setOnClickListener {
            val sourceText = when (currentTab) {
                2 -> StringDecoder.decode("", "")
                6 -> StringDecoder.decode("", "")
                9 -> StringDecoder.decode("", "")
                else -> StringDecoder.decode("", "")
            }
            EventLogger2.logGroupThree("discount_click_$sourceText")
            EventLogger2.logGroupThree(StringDecoder.decode("", ""))

            val ctx = context
            if (ctx != null && ctx is Activity) {
                SubscribeActivity.start(ctx, 99, null, sourceText)
            }
        }
        // On wide screens the banner takes 68% of the display width, for example 1088 px on a 1600
        // px display.
        val wideScreen = ScreenUtils.isWideScreen(context)
        if (wideScreen) {
            val screenWidth =
                (Resources.getSystem().displayMetrics.widthPixels * 0.68).toInt()
            bottomDiscountView?.let {
                it.layoutParams = it.layoutParams?.apply { width = screenWidth }
            }
        }

        // Hides the banner for this view only; nothing stores the dismissal.
        bottomCloseImg?.setOnClickListener { view ->
            bottomDiscountView?.visibility = View.GONE
        }

    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()

    }
    
    /**
     * Safe to call before attach: it returns without changing currentTab; unlike refreshTab it
     * posts no TabEvent and logs no tab event.
     */
    fun selectTabIfReady(tabIndex: Int) {
        // 如果 Fragment 未添加到 Activity 中，不执行任何操作
        if (!isAdded) {
            return
        }
        
        currentTab = tabIndex
        updateTabViews()
        showTabFragment()
    }

    // 处理返回键
    override fun onBackPressed(): Boolean {
        // Back from any other tab returns to plan and consumes the event; back on plan goes to the
        // base class.
        if (currentTab != 9) {
            currentTab = 9
            refreshTab()
            return true
        }
        
        return super.onBackPressed()
    }

    /**
     * Logs one event set per tab code; a code other than the four tab codes logs nothing.
     */
    private fun openTabPrompt() {
        when(currentTab){
            9 -> {
                EventLogger.logLaunchEvent(context)
            }
            2 -> {
                EventLogger.logResumeEvent(context)
                analytics.EventLogger.logEvent(context, StringDecoder.decode("", ""), StringDecoder.decode("", ""))
            }
            3 -> {
                EventLogger.logExitEvent(context)
                analytics.EventLogger.logEvent(context, StringDecoder.decode("", ""), "")
            }
            6 -> {
                analytics.EventLogger.logEvent(context, StringDecoder.decode("", ""), "")
            }
        }
    }

    /**
     * Hides both entries when the user becomes VIP; false leaves the current visibility as it is,
     * so they do not reappear here.
     */
    private fun onVipChanged(vip: Boolean){
        if (vip) {
            bottomDiscountView?.visibility = View.GONE
            floatingView?.visibility = View.GONE
        }
    }

    companion object Factory {
        /**
         * Writes the starting tab code and discount flag into the arguments that onCreate reads.
         */
        fun newInstance(tabIndex: Int, showDiscount: Boolean): HomeFragment {
            val fragment = HomeFragment()
            val args = Bundle().apply {
                putInt(StringDecoder.decode("", ""), tabIndex)
                putBoolean(StringDecoder.decode("", ""), showDiscount)
            }
            fragment.arguments = args
            return fragment
        }
    }
}
