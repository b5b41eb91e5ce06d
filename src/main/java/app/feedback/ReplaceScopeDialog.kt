/*
 * Shows two ActionPlayView players, one for the current action frames and one for the replacement,
 * and lets the user choose a replacement scope. onCreateView inflates the layout and sets up both
 * players from the fragment arguments. initData keeps references to the players so onPause and
 * onResume can pause and resume playback. A tap on any of the three options reports a scope code
 * to the hosting activity, which is cast to ScopeListener.
 */
package app.feedback

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.base2.BaseFragment
import app.common.StringDecoder
import com.google.android.ui.widget.play.ActionPlayView
import com.google.gson.avo.ActionFrames
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.utils.TaskFactory

class ReplaceScopeDialog : BaseFragment() {
    private var oldActionView: ActionPlayView? = null
    private var newActionView: ActionPlayView? = null

    interface ScopeListener {
        fun onScopeSelected(scope: Int)
    }

    override fun getLayoutId(): Int = R.layout.fragment_choose_replace_scope_dialog

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // arguments!! throws if the fragment was created without arguments.
        val arguments: Bundle = this.arguments!!

        val rootView: View =
            inflater.inflate(R.layout.fragment_choose_replace_scope_dialog, container, false)
        // The players are set up on the freshly inflated view, before initData looks them up.
        setupPlayers(arguments, rootView)
        return rootView
    }

    override fun initData() {
        newActionView = findViewSafe(R.id.tv_new_action) as ActionPlayView?
        oldActionView = findViewSafe(R.id.tv_old_action) as ActionPlayView?
    }

    override fun onDestroyView() {
        oldActionView?.player?.start2()
        newActionView?.player?.start2()
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
        oldActionView?.pause()
        newActionView?.pause()
    }

    override fun onResume() {
        super.onResume()
        newActionView?.resume()
        oldActionView?.resume()
    }

    override fun initViews() {
        findViewSafe(R.id.replace_once).setOnClickListener(clickListener)
        findViewSafe(R.id.replace_all).setOnClickListener(clickListener)
        findViewSafe(R.id.cancel).setOnClickListener(clickListener)
    }


    /**
     * This is initialized at construction, so it is ready before initViews registers it on the
     * three buttons.
     */
    private val clickListener =
        View.OnClickListener { v: View -> onOptionClicked(this, v) }

    /**
     * Any failure, such as a missing or wrongly typed argument or a null context, is caught and
     * printed. The view is still returned, but one or both players may be left without a task or
     * frames.
     */
    private fun setupPlayers(arguments: Bundle, view: View) {
        try {
            val oldFrames = arguments.getSerializable(StringDecoder.decode("", "")) as ActionFrames
            val newFrames = arguments.getSerializable(StringDecoder.decode("", "")) as ActionFrames

            val sourceId = arguments.getLong(StringDecoder.decode("", ""))
            val oldPlayerView = view.findViewById<ActionPlayView>(R.id.tv_old_action)
            val newPlayerView = view.findViewById<ActionPlayView>(R.id.tv_new_action)

            // Both players get a task from TaskFactory for the same source id; only their frames
            // differ.
            oldPlayerView.player = TaskFactory.createTask(context!!, sourceId)
            newPlayerView.player = TaskFactory.createTask(context!!, sourceId)

            oldPlayerView.setActionFrames(oldFrames)
            newPlayerView.setActionFrames(newFrames)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    companion object {
        /**
         * The scope codes are 10000 for replace_all, 1 for replace_once and 0 for any other view,
         * such as cancel. The nullable cast yields null only when no activity is attached; an
         * activity that does not implement ScopeListener makes it throw. dialog.onDestroy() runs
         * whatever was chosen, even with no listener.
         */
        private fun onOptionClicked(dialog: ReplaceScopeDialog, v: View) {
            val listener = dialog.activity as ScopeListener?

            if (listener != null) {
                val id = v.id
                if (id == R.id.replace_all) listener.onScopeSelected(10000)
                else if (id == R.id.replace_once) listener.onScopeSelected(1)
                else listener.onScopeSelected(0)
            }

            dialog.onDestroy()
        }
    }
}
