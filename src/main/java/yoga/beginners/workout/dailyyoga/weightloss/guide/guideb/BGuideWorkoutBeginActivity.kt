/*
 * Shows a fixed list of seven workout types and moves on to BGuideCurrentShapeActivity as soon as
 * the adapter reports that a choice is done. readArguments builds the list and pre-selects the
 * entry whose key equals the remembered selection, which comes from saved state or else from
 * UserPreferences.getNickname. initViews hides the Next button and wires the GuideAdapter2
 * listener: onItemSelected stores the key and onSelectionDone calls onNext. onNext and onSkip both
 * log and persist the selection before leaving, and differ only in the flag given to setRateShown.
 * initViews reads the lateinit items, so readArguments must have run first.
 */
package yoga.beginners.workout.dailyyoga.weightloss.guide.guideb

import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import adapter.GuideAdapter2
import app.common.StringDecoder
import app.settings.OnboardingPrefs
import base.GuideRedirectActivity
import spacing.NormalItemConfig
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.data.NewGuideItem
import yoga.beginners.workout.dailyyoga.weightloss.utils.AnalyticsLogger
import yoga.beginners.workout.dailyyoga.weightloss.utils.UserPreferences

// 引导页：选择初始运动类型，选中后直接进入下一页
class BGuideWorkoutBeginActivity : GuideRedirectActivity() {

    private var titleView: TextView? = null
    private var subtitleView: TextView? = null
    private var recyclerView: RecyclerView? = null
    /**
     * Assigned only in initViews; nothing else in this class reads it.
     */
    private lateinit var listAdapter: GuideAdapter2
    /**
     * Filled once by readArguments; the list order defines the adapter positions that
     * onItemSelected maps back to keys.
     */
    private lateinit var items: List<NewGuideItem>
    /**
     * Holds the key of the chosen entry, not an index; readArguments overwrites this initial
     * value.
     */
    private var selectedType = ""
    /**
     * Blocks a second onNext from the selection listener until onResume clears it again.
     */
    private var navigating = false
    /**
     * The same key is used for writing in onSaveInstanceState and for reading in readArguments, so
     * a recreated activity restores the last choice.
     */
    private val stateKey = StringDecoder.decode("", "")

    override fun getLogTag() = StringDecoder.decode("", "")
    override fun getLayoutResId() = R.layout.activity_guide_recyclerview
    override fun getButtonId(): Int? = R.id.next_tv
    override fun getButtonTextId(): Int? = R.string.rp_next

    override fun readArguments(arg: Bundle?) {
        // This value is the fallback when there is no bundle or the bundle lacks the state key,
        // because getString returns the default in that case.
        val currentNickname = UserPreferences.instance.getNickname(this)

        selectedType = currentNickname
        if (arg != null) {
            selectedType = arg.getString(stateKey, currentNickname)
        }

        // An item starts selected only when its key equals selectedType; if no key matches, the
        // list opens with nothing selected.
        val item1 = NewGuideItem(
            key = StringDecoder.decode("", ""),
            imgRes = R.drawable.ic_yogatype_classic,
            title = getString(R.string.classic_yoga_gpt),
            isSelected = selectedType == StringDecoder.decode("", ""),
            alpha = 0.8f,
        )

        val item2 = NewGuideItem(
            key = StringDecoder.decode("", ""),
            imgRes = R.drawable.ic_yogatype_chair,
            title = getString(R.string.chair_yoga_gpt),
            isSelected = selectedType == StringDecoder.decode("", ""),
            alpha = 0.8f,
        )

        val item3 = NewGuideItem(
            key = StringDecoder.decode("", ""),
            imgRes = R.drawable.ic_yogatype_wall,
            title = getString(R.string.wall_pilates_gpt),
            isSelected = selectedType == StringDecoder.decode("", ""),
            alpha = 0.8f,
        )

        val item4 = NewGuideItem(
            key = StringDecoder.decode("", ""),
            imgRes = R.drawable.ic_yogatype_somatic,
            title = getString(R.string.somatic_exercises_gpt),
            isSelected = selectedType == StringDecoder.decode("", ""),
            alpha = 0.8f,
        )

        val item5 = NewGuideItem(
            key = StringDecoder.decode("", ""),
            imgRes = R.drawable.ic_yogatype_pilates,
            title = getString(R.string.pilates),
            isSelected = selectedType == StringDecoder.decode("",""),
            alpha = 0.8f,
        )

        val item6 = NewGuideItem(
            key = StringDecoder.decode("", ""),
            imgRes = R.drawable.ic_yogatype_lazy,
            title = getString(R.string.lazy_yoga_gpt),
            isSelected = selectedType == StringDecoder.decode("", ""),
            alpha = 0.8f,
        )

        val item7 = NewGuideItem(
            key = StringDecoder.decode("", ""),
            imgRes = R.drawable.ic_yogatype_stretching,
            title = getString(R.string.stretching),
            isSelected = selectedType == StringDecoder.decode("", ""),
            alpha = 0.8f,
        )

        // Position 0 is item1 and position 6 is item7; onItemSelected depends on this order.
        items = listOf(
            item1,item2, item3, item4, item5, item6, item7
        )
    }

    override fun initData() {
    }

    override fun isSkipEnabled(): Boolean = true

    override fun onResume() {
        super.onResume()
        // Clears the guard so that a user who comes back to this page can choose again and move
        // forward.
        navigating = false
    }

    override fun saveState(args: Bundle) {
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Stores the key-based choice; saveState is left empty, so this is the only place state is
        // written.
        outState.putString(stateKey, selectedType)
    }

    override fun initViews(savedInstanceState: Bundle?) {
        updateProgressBar(3,21)
        titleView = findViewById(R.id.title_tv)
        subtitleView = findViewById(R.id.subtitle_tv)
        titleView?.text = getString(R.string.workout_to_begin_with_gpt)
        // subtitle不可见
        subtitleView?.visibility =  View.INVISIBLE
        // Next按钮完全隐藏
        mainButton?.visibility = View.GONE
        // 初始化 RecyclerView
        recyclerView = findViewById(R.id.recyclerview)
        recyclerView?.layoutManager = LinearLayoutManager(this)
        val height = resources.getDimensionPixelSize(R.dimen.sp_20)
        val width: Int = resources.getDimensionPixelSize(R.dimen.dp_94)
        // itemHeight gets the dp_94 size, held in the local named width, and titleSize gets the
        // sp_20 size, held in height.
        val config = NormalItemConfig(
            itemHeight = width,
            titleSize = height
        )
        // 初始化 Adapter
        listAdapter = GuideAdapter2(
            config = config
        )
        listAdapter.setSelectionListener(object : GuideAdapter2.SelectionListener {
            override fun onItemSelected(index: Int) {
                // The index comes from the adapter and is used directly on items, which holds
                // because setItems(items) gives the adapter the same list in the same order.
                selectedType = items[index].key
            }

            override fun onSelectionDone() {
                if (navigating) return
                // The flag is set before onNext runs, so a repeated done callback during
                // navigation returns early.
                navigating = true
                onNext()
            }
        })
        // 添加 ItemDecoration
        recyclerView?.addItemDecoration(
            TopSpacingDecoration(),
        )
        // 设置数据
        listAdapter.setItems(items)
        recyclerView?.adapter = listAdapter
    }

    /**
     * Both branches set a top offset of 0, so neither the first item nor any later item gets extra
     * top spacing.
     */
    class TopSpacingDecoration() : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State,
        ) {
            // 检查是否是第一个 item
            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.top = 0
            } else {
                outRect.top = 0
            }
        }
    }

    private fun saveSelection() {
        val logger = AnalyticsLogger.instance
        // The event value is the key with a prefix added, e.g. a selectedType of "abc" is logged
        // as "beginwith_abc".
        logger.logStringEvent(this, StringDecoder.decode("", ""), "beginwith_$selectedType")
        logger.setUserProperty(StringDecoder.decode("", ""), selectedType)

        // The chosen key is also written as the status, which onBackPrepare resets to an empty
        // string.
        UserPreferences.instance.setStatus(this,selectedType)
    }

    override fun needsConfirmation(): Boolean {
        return true
    }

    override fun onBackPrepare() {
        UserPreferences.instance.setStatus(this,"")
    }

    override fun onNext() {
        // The base onNext runs first; afterwards the rate flag is set to false and the choice is
        // saved before the next screen opens.
        super.onNext()

        OnboardingPrefs.instance.setRateShown(false)

        saveSelection()
        jumpToActivity(BGuideCurrentShapeActivity::class.java, null)
    }

    override fun onSkip() {
        super.onSkip()

        // This differs from onNext only in passing true here; the selection is still saved even if
        // the user never picked an entry.
        OnboardingPrefs.instance.setRateShown(true)

        saveSelection()
        jumpToActivity(BGuideCurrentShapeActivity::class.java, null)
    }

    override fun onDoubleOnclick(view: View) {
    }
}
