/*
 * Gives the dislike screens a shared lifecycle: onAttach keeps the host in mActivity, onCreateView
 * inflates the layout a subclass names through getLayoutId into rootView, and onActivityCreated
 * then runs readArguments followed by onViewReady. Attach and view creation both happen before
 * onActivityCreated, so both hooks can rely on mActivity and rootView.
 */
package app.player.dislike

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

abstract class BaseDislikeFragment : Fragment() {
    protected lateinit var mActivity: Activity
    lateinit var rootView: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onAttach(activity: android.app.Activity) {
        super.onAttach(activity)
        mActivity = activity
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        readArguments(savedInstanceState)
        onViewReady(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        rootView = inflater.inflate(getLayoutId(), container, false)
        return rootView
    }

    abstract fun getLayoutId(): Int
    open fun readArguments(args: Bundle?) {}
    open fun onViewReady(savedInstanceState: Bundle?) {}
}
