package yoga.beginners.workout.dailyyoga.weightloss.guide.view

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.MotionEvent
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import display.ScreenUtils
import kotlin.math.abs

class ScrollTextView(context: Context, attrs: AttributeSet? = null) : RecyclerView(context, attrs) {
    private var scrollToTop = false

    //加上弹簧动画效果
    var hasSpringAnim = true

    //弹簧动画幅度
    var offset = 50

    private val handler = Handler(Looper.getMainLooper())
    private var lastScrollState = -1
    private var targetPosition = RecyclerView.NO_POSITION

    init {
        layoutManager = LinearLayoutManager(context)

        addOnScrollListener(object : OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (newState != lastScrollState) {
                    if (lastScrollState == RecyclerView.SCROLL_STATE_SETTLING && newState == RecyclerView.SCROLL_STATE_IDLE) {
                        startSpringAnim()
                        hasSpringAnim = false
                    }
                    lastScrollState = newState
                }
            }
        })
    }

    private fun startSpringAnim() {
        if (hasSpringAnim) {
            if (scrollToTop) {
                offset = -abs(offset)
            } else {
                offset = abs(offset)
            }

            smoothScrollBy(0, offset, LinearInterpolator(), 100)
            handler.postDelayed({
                smoothScrollBy(0, -offset, LinearInterpolator(), 100)
            }, 100)

            if (targetPosition != RecyclerView.NO_POSITION) {
                handler.postDelayed({ scrollToPosition(targetPosition) }, 200)
            }
        }
    }

    fun setScrollToTop(scrollToTop: Boolean) {
        this.scrollToTop = scrollToTop
    }

    fun setItems(originTv: AppCompatTextView, list: List<String>, hasSpringAnim: Boolean = true, hasSpringPadding: Boolean = true) {
        val adapter = ScrollTextAdapter(originTv)
        this.scrollToTop = hasSpringAnim
        this.hasSpringAnim = hasSpringPadding
        (layoutManager as LinearLayoutManager).reverseLayout = hasSpringAnim
        val dataList: MutableList<String> = mutableListOf()
        if (scrollToTop) {
            dataList.add("")
            dataList.addAll(list)
        } else {
            dataList.addAll(list)
            dataList.add("")
        }
        this.adapter = adapter
        if (hasSpringPadding) {
            adapter.setData(dataList)
        } else {
            adapter.setData(list)
        }
    }

    fun startScroll(speed: Float) {
        startSmoothScroll(speed, adapter!!.itemCount - 1, 0)
    }

    /**
     * 平滑滚动到 targetPosition，speed 为每英寸滚动的毫秒数
     */
    fun startSmoothScroll(speed: Float = 10f, targetPosition: Int, snapMode: Int = 0) {
        val linearLayoutManager = layoutManager as LinearLayoutManager
        val linearSmoothScroller: SpringScroller =
                SpringScroller(context, linearLayoutManager, speed, scrollToTop, snapMode)
        this.targetPosition = targetPosition
        linearSmoothScroller.targetPosition = targetPosition
        layoutManager?.startSmoothScroll((linearSmoothScroller))
    }

    override fun onInterceptTouchEvent(e: MotionEvent): Boolean {
        return false
    }

    override fun onTouchEvent(e: MotionEvent): Boolean {
        return false
    }

    companion object

    private class ScrollTextAdapter(private val textView: AppCompatTextView) : Adapter<ScrollTextAdapter.TextViewHolder>() {
        private val items: ArrayList<String> = ArrayList()

        class TextViewHolder(val textView: TextView) : ViewHolder(textView)

        private fun copyTextView(context: Context, tv: AppCompatTextView): AppCompatTextView {
            val textView = AppCompatTextView(context)
            textView.text = tv.text
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, tv.textSize)
            textView.setTextColor(tv.currentTextColor)
            textView.typeface = tv.typeface
            textView.layoutParams = tv.layoutParams
            textView.includeFontPadding = tv.includeFontPadding
            textView.gravity = tv.gravity
            textView.maxLines = tv.maxLines
            textView.background = tv.background
            return textView
        }

        override fun onBindViewHolder(holder: TextViewHolder, position: Int) {
            val tv = holder.textView

            //不超过两项时给第一项加底部间距
            if (items.size <= 2) {
                if (position == 0) {
                    tv.setPadding(0, 0, 0, ScreenUtils.dpToPx(tv.context, 2F))
                }
            }

            tv.text = items[position]
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TextViewHolder {
            val context = parent.context
            val textView = copyTextView(context, this.textView)
            return TextViewHolder(textView)
        }

        fun setData(list: List<String>) {
            this.items.clear()
            this.items.addAll(list)
            notifyDataSetChanged()
        }

        override fun getItemCount(): Int {
            return items.size
        }
    }

    private class SpringScroller(
            context: Context,
            private val linearLayoutManager: LinearLayoutManager,
            private val speed: Float,
            private val scrollToTop: Boolean,
            private val snapMode: Int
            ) : LinearSmoothScroller(context) {

        override fun getVerticalSnapPreference(): Int {
            return if (scrollToTop) SNAP_TO_START else SNAP_TO_END
        }

        //每个滚动的时间
        override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics?): Float {
            //densityDpi是一英寸有多少像素
            val densityDpi = displayMetrics?.densityDpi ?: 1
            return if (snapMode == 1) {
                // 滚动到指定位置的总时长
                100f / abs(
                        targetPosition - (if (scrollToTop) linearLayoutManager.findFirstVisibleItemPosition() else linearLayoutManager.findLastVisibleItemPosition())
                ) * speed / densityDpi
            } else {
                speed / densityDpi
            }
        }
    }
}
