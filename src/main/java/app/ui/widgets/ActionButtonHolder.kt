/*
 * Inflates a start, download or premium button block into a given group. Which controls show
 * depends on a state code and on a completion percentage fixed at construction. setState first
 * resets the widgets that all states share, then applies the chosen state. Only the default state
 * goes on to updateButtons, which picks a single start button or the restart and continue pair
 * from progress. Taps on the start button reach the listener according to the current state, and
 * setProgress feeds the bar shown while downloading.
 */
package app.ui.widgets

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.utils.RemoteConfigStore

class ActionButtonHolder(
    private val context: Context,
    private val progress: Int,
    group: ViewGroup,
    private val listener: ActionListener?
) : View.OnClickListener {
    /**
     * All views are looked up in init and later used with !!, so they must exist in the inflated
     * layout.
     */
    private var iconView: ImageView? = null
    private var startText: TextView? = null
    private var startButton: TextView? = null
    private var progressBar: ProgressBar? = null
    private var restartButton: TextView? = null
    private var continueButton: View? = null
    private var completeProgressText: TextView? = null
    private var startLabel: TextView? = null

    /**
     * Begins as not-downloaded (1), but no view reflects that until setState is called; init only
     * sets backgrounds.
     */
    private var state = 1

    companion object {
        private const val STATE_DEFAULT = 0
        private const val STATE_NOT_DOWNLOADED = 1
        private const val STATE_DOWNLOADING = 2
        private const val STATE_PREMIUM = 3
    }

    interface ActionListener {
        fun start()
        fun onDownload()
        fun onPremium()
        fun onRestart()
        fun onContinue()
    }

    private fun updateButtons() {
        progressBar!!.max = 100
        progressBar!!.visibility = View.GONE
        startButton!!.setBackgroundResource(R.drawable.bg_start_btn_introduce_action)
        // Example: progress 100 shows start with the restart label; 40 shows restart and continue
        // with the text "40%"; 0 or below shows start alone.
        if (progress == 100) {
            startButton!!.visibility = View.VISIBLE
            restartButton!!.visibility = View.GONE
            continueButton!!.visibility = View.GONE
            // startLabel is the same text_start view as startText, so this replaces the "start"
            // text that setState just wrote.
            startLabel!!.text = context.getString(R.string.rp_end_restart_1)
        } else if (1 <= progress && progress < 100) {
            startButton!!.visibility = View.GONE
            restartButton!!.visibility = View.VISIBLE
            continueButton!!.visibility = View.VISIBLE
            // Wired here rather than in init, so restart and continue respond only after a
            // default-state setState with partial progress.
            restartButton!!.setOnClickListener { onRestartClicked(it) }
            continueButton!!.setOnClickListener { onContinueClicked(it) }
            completeProgressText!!.text = context.getString(R.string.complete_percent, "$progress%")
        } else {
            startButton!!.visibility = View.VISIBLE
            restartButton!!.visibility = View.GONE
            continueButton!!.visibility = View.GONE
        }
    }

    private fun onRestartClicked(view: View?) {
        listener?.onRestart()
    }

    private fun onContinueClicked(view: View?) {
        listener?.onContinue()
    }

    val isDownloading: Boolean
        get() = this.state == STATE_DOWNLOADING

    fun setProgress(value: Int) {
        // Does nothing when the layout has no progress bar.
        progressBar?.progress = value
    }

    fun setState(t: Int) {
        // Resets what the states share (hidden bar, restart and continue, no side drawable,
        // standard background) so no look carries over from the previous state.
        progressBar!!.visibility = View.GONE
        restartButton!!.visibility = View.GONE
        continueButton!!.visibility = View.GONE
        startText!!.setCompoundDrawables(null, null, null, null)
        startButton!!.setBackgroundResource(R.drawable.bg_start_btn_introduce_action)
        this.state = t
        // Any exception while updating views is printed and swallowed, which can leave the block
        // partly updated.
        try {
            when (state) {
                STATE_DEFAULT -> {
                    iconView!!.visibility = View.GONE
                    startText!!.text = context.getString(R.string.start)
                    updateButtons()
                }

                STATE_NOT_DOWNLOADED -> {
                    iconView!!.visibility = View.VISIBLE
                    startText!!.text = context.getString(R.string.action_download)
                    iconView!!.setImageResource(R.drawable.icon_download)
                    startButton!!.visibility = View.VISIBLE
                }

                STATE_DOWNLOADING -> {
                    // Every entry into downloading restarts the bar at 0.
                    progressBar!!.visibility = View.VISIBLE
                    progressBar!!.progress = 0
                    iconView!!.visibility = View.GONE
                    startText!!.text = context.getString(R.string.downloading)
                }

                STATE_PREMIUM -> {
                    if (RemoteConfigStore.isSessionPrimary(context)) {
                        iconView!!.visibility = View.GONE
                        startText!!.text = context.getString(R.string.go_premium)
                        val drawable = ContextCompat.getDrawable(context, R.drawable.ic_premium)
                        // Bounds are set to the intrinsic size because setCompoundDrawables,
                        // unlike the WithIntrinsicBounds variant, draws nothing without bounds.
                        drawable?.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
                        startText!!.setCompoundDrawables(drawable, null, null, null)
                        startButton!!.setBackgroundResource(R.drawable.bg_go_premium_new)
                    } else {
                        iconView!!.visibility = View.GONE
                        startText!!.text = context.getString(R.string.start)
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onClick(v: View) {
        // Without a listener taps are ignored, and downloading has no branch, so taps during a
        // download do nothing.
        listener ?: return
        if (v.id == R.id.btn_start) {
            when (state) {
                STATE_DEFAULT -> listener.start()
                STATE_NOT_DOWNLOADED -> listener.onDownload()
                STATE_PREMIUM -> listener.onPremium()
            }
        }
    }

    init {
        // Inflated with attachToRoot false, then added to the group only after every view is found
        // and wired.
        val layout = LayoutInflater.from(group.context).inflate(R.layout.activity_action_intro_button, group, false)
        startText = layout.findViewById<TextView>(R.id.text_start)
        iconView = layout.findViewById<ImageView>(R.id.icon_iv)
        progressBar = layout.findViewById<ProgressBar>(R.id.progress_bar)
        startButton = layout.findViewById<TextView>(R.id.btn_start)
        continueButton = layout.findViewById<View>(R.id.continue_button)
        restartButton = layout.findViewById<TextView>(R.id.restart_button)
        startLabel = layout.findViewById<TextView>(R.id.text_start)
        completeProgressText = layout.findViewById<TextView>(R.id.complete_progress_text)
        startButton!!.setBackgroundResource(R.drawable.bg_start_btn_introduce_action)
        continueButton!!.setBackgroundResource(R.drawable.bg_continue_btn_action_introduce)
        restartButton!!.setBackgroundResource(R.drawable.bg_restart_btn_action_introduce)
        startButton!!.setOnClickListener(this)
        group.addView(layout)
    }
}
