/*
 * A ConstraintLayout that shows a coupon countdown. Construction inflates countdown_view_iap into
 * it and creates a CouponCallback. onFinishInflate then binds and styles the child labels, shows
 * or hides the unit labels by locale, and registers the callback with CountdownManager. Ticks and
 * the finish event reach the labels and the Observer through that callback, and cancelCountdown
 * clears this view's handler and releases the manager.
 */
package yoga.beginners.workout.dailyyoga.weightloss.iap

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.common.StringDecoder
import locale.LocaleHelper
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.utils.CountdownManager

class IapCouponView(context: Context, attrs: AttributeSet?) :
    ConstraintLayout(context, attrs) {
    private var countDown: AppCompatTextView? = null

    /**
     * Internal so CouponCallback can write tick text into these three; countDown0, 2 and 4 are
     * only recolored here.
     */
    internal var countDown1: AppCompatTextView? = null
    internal var countDown3: AppCompatTextView? = null
    internal var countDown5: AppCompatTextView? = null

    private var countDown0: AppCompatTextView? = null
    private var countDown2: AppCompatTextView? = null
    private var countDown4: AppCompatTextView? = null

    private var hourText: AppCompatTextView? = null
    private var minText: AppCompatTextView? = null
    private var secText: AppCompatTextView? = null
    private var csText: AppCompatTextView? = null

    private val countdownMsg = 111
    /**
     * Read by CouponCallback when the countdown finishes; null means nobody is told.
     */
    internal var observer: Observer? = null
    private val handler: Handler =
        Handler(Looper.getMainLooper(), Handler.Callback { msg: Message -> handleMessage(msg) })
    /**
     * Assigned in the init block during construction, so it is set before onFinishInflate
     * registers it.
     */
    private val callback: CouponCallback

    interface Observer {
        fun onFinished()
    }

    private fun registerCallback() {
        CountdownManager.getInstance(context).addObserver(callback)
    }

    private fun init() {
    }

    private fun handleMessage(msg: Message): Boolean {
        when (msg.what) {
            countdownMsg -> {
            }
        }
        return false
    }

    /**
     * Clears every pending message and Runnable on this view's handler (a null token matches all),
     * then calls release on the CountdownManager.
     */
    fun cancelCountdown() {
        handler.removeCallbacksAndMessages(null)
        CountdownManager.getInstance(context).release()
    }

    /**
     * Runs once the view's own inflation is finished. Each lookup is nullable, so a missing id
     * leaves its field null and the later safe calls skip it.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        countDown = findViewById(R.id.tv_coupon_count_down)

        countDown1 = findViewById(R.id.tv_coupon_count_down_1)
        countDown3 = findViewById(R.id.tv_coupon_count_down_3)
        countDown5 = findViewById(R.id.tv_coupon_count_down_5)

        countDown0 = findViewById(R.id.tv_coupon_count_down_0)
        countDown2 = findViewById(R.id.tv_coupon_count_down_2)
        countDown4 = findViewById(R.id.tv_coupon_count_down_4)

        hourText = findViewById(R.id.tv_hour)
        minText = findViewById(R.id.tv_min)
        secText = findViewById(R.id.tv_sec)
        csText = findViewById(R.id.tv_cs)

        // Unit labels are VISIBLE only when the current locale's language equals the decoded
        // constant; otherwise GONE removes them from the layout so they take no space.
        if (LocaleHelper.getLocale().language == StringDecoder.decode("", "")) {
            hourText?.visibility = View.VISIBLE
            minText?.visibility = View.VISIBLE
            secText?.visibility = View.VISIBLE
            csText?.visibility = View.VISIBLE
        } else {
            hourText?.visibility = View.GONE
            minText?.visibility = View.GONE
            secText?.visibility = View.GONE
            csText?.visibility = View.GONE
        }

        countDown?.let {
            it.setBackgroundResource(R.drawable.bg_coupon_count_down)
        }

        countDown1?.let {
            it.setBackgroundResource(R.drawable.bg_coupon_count_down)
        }

        countDown3?.let {
            it.setBackgroundResource(R.drawable.bg_coupon_count_down)
        }

        countDown5?.let {
            it.setBackgroundResource(R.drawable.bg_coupon_count_down)
        }

        // Color.parseColor throws IllegalArgumentException for a string it can't parse, so each
        // decoded value must be a valid color string.
        countDown?.setTextColor(Color.parseColor(StringDecoder.decode("", "")))
        countDown1?.setTextColor(Color.parseColor(StringDecoder.decode("", "")))
        countDown3?.setTextColor(Color.parseColor(StringDecoder.decode("", "")))
        countDown5?.setTextColor(Color.parseColor(StringDecoder.decode("", "")))
        hourText?.setTextColor(Color.parseColor(StringDecoder.decode("", "")))
        minText?.setTextColor(Color.parseColor(StringDecoder.decode("", "")))
        secText?.setTextColor(Color.parseColor(StringDecoder.decode("", "")))
        csText?.setTextColor(Color.parseColor(StringDecoder.decode("", "")))
        countDown0?.setTextColor(Color.parseColor(StringDecoder.decode("", "")))
        countDown2?.setTextColor(Color.parseColor(StringDecoder.decode("", "")))
        countDown4?.setTextColor(Color.parseColor(StringDecoder.decode("", "")))

        // Registration comes last, after the labels are bound, because the callback's ticks write
        // into countDown1, 3 and 5.
        registerCallback()
    }

    fun setObserver(observer: Observer?) {
        this.observer = observer
    }

    /**
     * Inflating with this as root attaches the layout's views as children before onFinishInflate
     * looks them up.
     */
    init {
        LayoutInflater.from(getContext())
            .inflate(R.layout.countdown_view_iap, this)
        callback = CouponCallback(this)
        init()
    }
}
