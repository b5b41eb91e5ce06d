package welvabex

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

/**
 * Base fragment that auto-inflates a layout and binds views.
 *
 * Subclasses override:
 * - getLayoutId(): layout resource to inflate
 * - onInit(): setup (called in onActivityCreated)
 * - bindViews(): find views, set data, bind click listeners (called in onActivityCreated, after onInit)
 */
abstract class LayoutFragment : Fragment() {

    /**
     * Set in onAttach. Reading it before attach throws.
     */
    protected lateinit var hostActivity: Activity
    lateinit var rootView: View

    open fun onInit() {}
    open fun bindViews() {}

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        this.hostActivity = activity
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // onInit always runs before bindViews. Both run after onCreateView, so rootView is already
        // set.
        onInit()
        bindViews()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager adds the view to the container
        // itself.
        rootView = inflater.inflate(getLayoutId(), container, false)
        return rootView
    }

    abstract fun getLayoutId(): Int
}
