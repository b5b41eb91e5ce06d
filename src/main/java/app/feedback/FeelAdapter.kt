/*
 * Binds one row of a MultiType list in which the user picks one of three feelings (hard, right or
 * easy), then submits it or leaves feedback. FeelAdapter inflates the row and hands each
 * IntValueHolder to FeelViewHolder.bind, which draws the stored choice and wires the click
 * handlers. The holder's value is the selection: 0, 1 or 2 for a choice and -1 for none. The icon
 * handlers change that value in place, so a later submit passes the current value to the listener.
 * A per-holder answered flag ignores further taps until the bounce animation started by a tap has
 * ended.
 */
package app.feedback

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.common.StringDecoder
import app.settings.Prefs
import com.drakeet.multitype.ItemViewBinder
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import yoga.beginners.workout.dailyyoga.weightloss.R

/**
 * The listener is shared by every bound row, and rows only ever call onSelected or onCancel on it.
 */
class FeelAdapter(
    private val listener: SelectionListener
) : ItemViewBinder<IntValueHolder, FeelAdapter.FeelViewHolder>() {

    override fun onCreateViewHolder(
        inflater: LayoutInflater,
        parent: ViewGroup
    ): FeelViewHolder {
        // attachToRoot is false because RecyclerView attaches the row itself.
        val view: View = inflater.inflate(R.layout.rp_result_feel, parent, false)
        return FeelViewHolder(view)
    }

    /**
     * Binding only forwards the adapter's listener to the holder; all row behaviour lives in
     * FeelViewHolder.
     */
    override fun onBindViewHolder(holder: FeelViewHolder, item: IntValueHolder) {
        holder.bind(item, listener)
    }

    class FeelViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val hardIcon = itemView.findViewById<ImageView>(R.id.iv_feel_hard)
        private val rightIcon = itemView.findViewById<ImageView>(R.id.iv_feel_right)
        private val hardText = itemView.findViewById<TextView>(R.id.tv_feel_hard)
        private val rightText = itemView.findViewById<TextView>(R.id.tv_feel_right)
        private val easyIcon = itemView.findViewById<ImageView>(R.id.iv_feel_easy)
        private val easyText = itemView.findViewById<TextView>(R.id.tv_feel_easy)
        private val submitBtn = itemView.findViewById<TextView>(R.id.btn_feel_submit)
        private val feedbackBtn = itemView.findViewById<TextView>(R.id.btn_feel_feedback)

        /**
         * Starts false. Each icon handler sets it, and only the end callback of the animator built
         * in animateBounce clears it, so each bounce accepts at most one icon tap.
         */
        private var answered = false

        /**
         * The handlers capture this item, so taps change this holder's value. Only the icon of the
         * stored choice gets its selected drawable and black text. A value outside 0..2, such as
         * -1, leaves every icon and label as it is.
         */
        fun bind(item: IntValueHolder, listener: SelectionListener?) {
            hardIcon.setOnClickListener { onHardClicked(item) }
            rightIcon.setOnClickListener { onRightClicked(item) }
            easyIcon.setOnClickListener { onEasyClicked(item) }

            when (item.value) {
                0 -> {
                    hardIcon.setImageResource(R.drawable.icon_exefin_feel01_b)
                    hardText.setTextColor(ContextCompat.getColor(itemView.context, R.color.black))
                }
                1 -> {
                    rightIcon.setImageResource(R.drawable.icon_exefin_feel02_b)
                    rightText.setTextColor(ContextCompat.getColor(itemView.context, R.color.black))
                }
                2 -> {
                    easyIcon.setImageResource(R.drawable.icon_exefin_feel03_b)
                    easyText.setTextColor(ContextCompat.getColor(itemView.context, R.color.black))
                }
                else -> {}
            }

            submitBtn.setOnClickListener { onSubmitClicked(listener, item) }
            feedbackBtn.setOnClickListener { onFeedbackClicked(listener) }

            // Assigning flags replaces every existing paint flag with underline alone, so
            // anti-aliasing has to be switched on again afterwards.
            val p = feedbackBtn.paint
            p.flags = Paint.UNDERLINE_TEXT_FLAG
            p.isAntiAlias = true
        }

        /**
         * Tapping the feeling that is already chosen clears it. For example, value 0 becomes -1,
         * and the hard icon goes back to its plain drawable and gray text. Tapping it while
         * another feeling or none is chosen makes it the choice, unhighlights the others through
         * resetState and writes stored values through Prefs.
         */
        private fun onHardClicked(item: IntValueHolder) {
            if (answered) {
                return
            }

            if (item.value == 0) {
                hardIcon.setImageResource(R.drawable.icon_exefin_feel01_a)
                hardText.setTextColor(
                    ContextCompat.getColor(
                        itemView.context,
                        R.color.gray_80
                    )
                )
                animateBounce(hardIcon).start()
                answered = true
                item.value = -1
            } else {
                item.value = 0

                // resetState must run before the highlight, because otherwise it would overwrite
                // the new choice's drawable and text color.
                resetState()
                hardIcon.setImageResource(R.drawable.icon_exefin_feel01_b)
                animateBounce(hardIcon).start()

                answered = true
                hardText.setTextColor(
                    ContextCompat.getColor(
                        itemView.context,
                        R.color.black
                    )
                )

                // Reads a stored count through Prefs.getInt3 with default 0 and writes it back one
                // higher (for example 3 becomes 4). It then sets another stored int to 0 and a
                // stored boolean to true.
                val hardCount = Prefs.getInt3(itemView.context, StringDecoder.decode("",
                    ""), 0)
                    Prefs.putInt2(itemView.context, StringDecoder.decode("", ""), hardCount + 1)
                Prefs.putInt2(itemView.context, StringDecoder.decode("", ""), 0)
                Prefs.putBoolean2(itemView.context,
                    StringDecoder.decode("", ""), true)
            }
        }

        /**
         * Uses the same toggle as onHardClicked, but for value 1. Unlike the other two choices, it
         * keeps no count and only writes 0 to two stored ints.
         */
        private fun onRightClicked(item: IntValueHolder) {
            if (answered) {
                return
            }

            if (item.value == 1) {
                rightIcon.setImageResource(R.drawable.icon_exefin_feel02_a)
                rightText.setTextColor(
                    ContextCompat.getColor(
                        itemView.context,
                        R.color.gray_80
                    )
                )
                animateBounce(rightIcon).start()
                answered = true
                item.value = -1
            } else {
                item.value = 1

                resetState()
                rightIcon.setImageResource(R.drawable.icon_exefin_feel02_b)
                animateBounce(rightIcon).start()

                answered = true
                rightText.setTextColor(
                    ContextCompat.getColor(
                        itemView.context,
                        R.color.black
                    )
                )

                Prefs.putInt2(itemView.context, StringDecoder.decode("", ""), 0)
                Prefs.putInt2(itemView.context, StringDecoder.decode("", ""), 0)
            }
        }

        /**
         * Uses the same toggle as onHardClicked, but for value 2. It raises its own stored count
         * by one and makes the same follow-up writes of 0 and true.
         */
        private fun onEasyClicked(item: IntValueHolder) {
            if (answered) {
                return
            }

            if (item.value == 2) {
                easyIcon.setImageResource(R.drawable.icon_exefin_feel03_a)
                easyText.setTextColor(
                    ContextCompat.getColor(
                        itemView.context,
                        R.color.gray_80
                    )
                )
                animateBounce(easyIcon).start()
                answered = true
                item.value = -1
            } else {
                item.value = 2

                resetState()
                easyIcon.setImageResource(R.drawable.icon_exefin_feel03_b)
                animateBounce(easyIcon).start()
                answered = true
                easyText.setTextColor(
                    ContextCompat.getColor(
                        itemView.context,
                        R.color.black
                    )
                )

                val easyCount = Prefs.getInt3(itemView.context, StringDecoder.decode("",
                    ""), 0)
                    Prefs.putInt2(itemView.context, StringDecoder.decode("", ""), easyCount + 1)
                Prefs.putInt2(itemView.context, StringDecoder.decode("", ""), 0)
                Prefs.putBoolean2(itemView.context,
                    StringDecoder.decode("",
                        ""), true)
            }
        }

        /**
         * Passes the holder with its current value, which is -1 if the user cleared the choice.
         * With no listener the tap does nothing.
         */
        private fun onSubmitClicked(listener: SelectionListener?, item: IntValueHolder) {
            if (listener != null) {
                listener.onSelected(item)
            }
        }

        /**
         * The feedback link reports onCancel rather than a selection and leaves the item
         * unchanged.
         */
        private fun onFeedbackClicked(listener: SelectionListener?) {
            if (listener != null) {
                listener.onCancel()
            }
        }

        /**
         * Puts all three icons into the unchosen look (plain drawable, scale 1 and gray text), so
         * the caller only has to highlight the new choice.
         */
        private fun resetState() {
            hardIcon.setImageResource(R.drawable.icon_exefin_feel01_a)
            rightIcon.setImageResource(R.drawable.icon_exefin_feel02_a)
            easyIcon.setImageResource(R.drawable.icon_exefin_feel03_a)

            hardIcon.scaleX = 1f
            hardIcon.scaleY = 1f
            rightIcon.scaleX = 1f
            rightIcon.scaleY = 1f
            easyIcon.scaleX = 1f
            easyIcon.scaleY = 1f

            val color = ContextCompat.getColor(itemView.context, R.color.gray_80)
            hardText.setTextColor(color)
            rightText.setTextColor(color)
            easyText.setTextColor(color)
        }

        /**
         * Builds the animator without starting it, since callers start it. Two float properties
         * each go 1 → 1.2 → 1 over 200 ms on a fast-out-slow-in curve. When the animation ends,
         * answered is cleared so the row accepts taps again.
         */
        private fun animateBounce(view: View): ObjectAnimator {
            val animator = ObjectAnimator.ofPropertyValuesHolder(
                view,
                PropertyValuesHolder.ofFloat(StringDecoder.decode("", ""), 1f, 1.2f, 1f),
                PropertyValuesHolder.ofFloat(StringDecoder.decode("", ""), 1f, 1.2f, 1f)
            )
            animator.setDuration(200)
            animator.setInterpolator(FastOutSlowInInterpolator())
            animator.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    answered = false
                }
            })
            return animator
        }
    }
}
