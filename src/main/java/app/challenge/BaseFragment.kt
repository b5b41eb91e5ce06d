package app.challenge

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import challenge.ChallengeSession
import com.google.android.ui.widget.play.ActionPlayView
import com.google.gson.avo.ActionFrames

/**
 * Base of the workout player's exercise-details page, laid over the player: the exercise playing
 * as a preview ([playMode] 0) or as a video ([playMode] 1), with its name and count. Back or the
 * close view takes it away ([onBackPressed]).
 */
abstract class BaseFragment : Fragment() {

    /** Plays the exercise's video for the page. */
    interface PlayListener {
        fun startPlay()
        fun stopPlay()
    }

    /** The session the page shows; the player's unless the host hands the page its own. */
    var session: ChallengeSession? = null

    val challengeSession: ChallengeSession
        get() = session ?: playerSession()

    /** The title the page shows; the exercise's name unless [onInit] sets another. */
    var workoutTitle: String = ""

    /** 0 while the preview shows, 1 while the video does. */
    var playMode = 0

    var playListener: PlayListener? = null

    protected lateinit var actionPlayView: ActionPlayView
    protected lateinit var videoContainer: ViewGroup
    protected lateinit var closeView: View
    protected lateinit var titleTv: TextView
    protected lateinit var subTitleTv: TextView
    protected lateinit var timeTv: TextView
    protected lateinit var controlsLayout: ViewGroup
    protected var progressView: View? = null
    protected lateinit var rootLayout: ConstraintLayout

    /** The pictures of the exercise shown. */
    val actionFrames: ActionFrames?
        get() = challengeSession.currentFrames()

    /** The exercise shown and its video. */
    val actionId: Int
        get() = challengeSession.currentExercise().id
    val videoUrl: String?
        get() = challengeSession.currentExercise().videoUrl

    /** Whether the exercise is done once, for a time, rather than repeated. */
    val singleRepeat: Boolean
        get() = challengeSession.currentAction().unit == "s"

    abstract fun getLayoutId(): Int

    /** Finds the page's views. */
    abstract fun bindViews()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(getLayoutId(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindViews()
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() = onBackPressed()
        })
        initViews(savedInstanceState)
    }

    open fun initViews(bundle: Bundle?) {
        onInit(bundle)
        val exercise = challengeSession.currentExercise()
        titleTv.text = workoutTitle.ifEmpty { exercise.name }
        subTitleTv.text = exercise.introduce ?: ""
        val action = challengeSession.currentAction()
        timeTv.text = if (singleRepeat) action.time.toString() + " s" else "x " + action.time
        attachPlayer()
        closeView.setOnClickListener { onBackPressed() }
        onDetailInflated(view as? ViewGroup)
    }

    /** Runs first as the views are filled, with the page's saved state. */
    open fun onInit(bundle: Bundle?) {}

    /** Gives the preview its player and the exercise's pictures. */
    open fun attachPlayer() {
        actionPlayView.player = createPlayer(actionFrames)
        actionPlayView.setActionFrames(actionFrames)
    }

    open fun createPlayer(frames: ActionFrames?) = createActionPlayer(requireContext(), frames)

    fun findView(id: Int): View = requireView().findViewById(id)

    protected open fun onDetailInflated(detailView: ViewGroup?) {}

    protected open fun onPreviewSelected() {}

    protected open fun onVideoSelected() {}

    /** Plays the exercise's video from its start. */
    fun restartPlay() {
        initPlayer()
    }

    /** Starts the exercise's video. */
    open fun initPlayer() {
        playListener?.startPlay()
    }

    /** The video is ready: it shows in place of the loading view. */
    fun showPlayer() {
        progressView?.visibility = View.GONE
        videoContainer.visibility = View.VISIBLE
    }

    /** Stops the page's own video. */
    fun releaseResources() {
        playListener?.stopPlay()
    }

    /** Holds the preview while another page covers this one. */
    fun setFragmentVisible(visible: Boolean) {
        if (visible) actionPlayView.play() else actionPlayView.pause()
    }

    /** Takes the page away. */
    open fun onBackPressed() {
        parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
    }

    override fun onStart() {
        super.onStart()
        registerEvents(this)
    }

    override fun onStop() {
        unregisterEvents(this)
        super.onStop()
    }

    override fun onDestroyView() {
        playListener?.stopPlay()
        actionPlayView.player?.start2()
        super.onDestroyView()
    }
}
