/*
 * Shows a panel of dislike reasons for one item, identified by the id that newInstance puts into
 * its arguments. Each of the four buttons logs an exe_click_dislike_reason event whose value joins
 * the activity title, the id and a reason code, then calls notifyReasonSelected. That method asks
 * whichever dislike host fragment the activity is currently showing to close the panel.
 */
package app.player.dislike

import analytics.EventLogger
import android.os.Bundle
import android.view.View
import app.ui.helpers.getActivityTitle
import com.google.android.ui.CommonDoAction3DActivity

open class DislikeReasonFragment : BaseDislikeFragment() {
    private lateinit var hardTv: View
    private lateinit var dontknowTv: View
    private lateinit var hurtedTv: View
    private lateinit var closeTv: View
    private lateinit var container: View
    private var dislikeId = 0

    override fun getLayoutId(): Int {
        return R.layout.fragment_dislike_reason
    }

    /**
     * 通知当前页面关闭不喜欢反馈
     */
    private fun notifyReasonSelected() {
        // Click listeners can fire after the fragment is detached, so nothing is closed unless it
        // is still added to a live activity. If the current fragment is neither known host, the
        // click only logs.
        if (!isAdded || activity == null) return
        if (mActivity is CommonDoAction3DActivity) {
            val curFrag = (mActivity as CommonDoAction3DActivity).getCurrentFragment()
            if (curFrag is PlayActionFragment) {
                curFrag.closeDislikeFragment()
            } else if (curFrag is DislikeOverlayFragment) {
                curFrag.dismissDislike()
            }
        }
    }

    private fun bindViews() {
        hardTv = rootView.findViewById(R.id.tv_hard)
        dontknowTv = rootView.findViewById(R.id.tv_dontknow)
        hurtedTv = rootView.findViewById(R.id.tv_hurted)
        closeTv = rootView.findViewById(R.id.tv_close)
        container = rootView.findViewById(R.id.container)
    }

    /**
     * The args parameter receives saved state, not the creation arguments, so the id is read from
     * getArguments(); with no arguments dislikeId stays 0.
     */
    override fun readArguments(args: Bundle?) {
        super.readArguments(args)
        val arguments1 = getArguments()
        if (arguments1 != null) {
            dislikeId = arguments1.getInt("id")
        }
    }

    override fun onViewReady(savedInstanceState: Bundle?) {
        super.onViewReady(savedInstanceState)
        bindViews()
        // An empty listener makes the container clickable, so taps on the panel background are
        // consumed instead of reaching views beneath it.
        container.setOnClickListener { }
        // Codes are fixed per button: close 0, hard 1, dontknow 2, hurted 3. For example,
        // newInstance(7) followed by a tap on hard logs "<title>->7->1".
        closeTv.setOnClickListener { v: View? ->
            EventLogger.logEvent(
                mActivity,
                "exe_click_dislike_reason",
                getActivityTitle(this) + "->" + dislikeId + "->0"
            )
            notifyReasonSelected()
        }
        hardTv.setOnClickListener { v: View? ->
            EventLogger.logEvent(
                mActivity,
                "exe_click_dislike_reason",
                getActivityTitle(this) + "->" + dislikeId + "->1"
            )
            notifyReasonSelected()
        }
        dontknowTv.setOnClickListener { v: View? ->
            EventLogger.logEvent(
                mActivity,
                "exe_click_dislike_reason",
                getActivityTitle(this) + "->" + dislikeId + "->2"
            )
            notifyReasonSelected()
        }
        hurtedTv.setOnClickListener { v: View? ->
            EventLogger.logEvent(
                mActivity,
                "exe_click_dislike_reason",
                getActivityTitle(this) + "->" + dislikeId + "->3"
            )
            notifyReasonSelected()
        }
    }

    companion object Factory {
        fun newInstance(id: Int): DislikeReasonFragment {
            val bundle = Bundle()
            bundle.putInt("id", id)
            val fragment = DislikeReasonFragment()
            fragment.setArguments(bundle)
            return fragment
        }
    }
}
