package app.challenge

import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import app.action.ActionPlayer2
import app.action.FrameImagePlayer
import app.action.LottiePlayer
import challenge.ChallengeSession
import com.google.android.ui.ActionInfoActivity
import com.google.android.ui.CommonDoAction3DActivity
import com.google.gson.avo.ActionFrames
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.EventBusException

/** The session of the player the page [this] is shown in. */
internal fun Fragment.playerSession(): ChallengeSession = (requireActivity() as CommonDoAction3DActivity).workoutPlayer

/** A player for [frames]: Lottie for an animation file, frame by frame for pictures. */
internal fun createActionPlayer(context: Context, frames: ActionFrames?): ActionPlayer2 =
    if (frames?.currentPath.isNullOrEmpty()) FrameImagePlayer(context) else LottiePlayer(context)

/** The pictures of the current exercise. */
internal fun ChallengeSession.currentFrames(): ActionFrames? = workoutVo.actionFramesMap?.get(currentAction().actionId)

/** Subscribes [page] to the player's events; a page that listens to none stays off the bus. */
internal fun registerEvents(page: Any) {
    if (EventBus.getDefault().isRegistered(page)) return
    try {
        EventBus.getDefault().register(page)
    } catch (e: EventBusException) {
        // The page has no @Subscribe method.
    }
}

internal fun unregisterEvents(page: Any) {
    if (EventBus.getDefault().isRegistered(page)) EventBus.getDefault().unregister(page)
}

/** Tells the host the page has handed over. */
internal fun switchPage() {
    EventBus.getDefault().post(events.SwitchFragEvent())
}

/** Opens the details of the session's current exercise. */
internal fun openActionInfo(page: Fragment, session: ChallengeSession) {
    val intent = Intent(page.requireContext(), ActionInfoActivity::class.java)
        .putExtra("action_data", session.currentAction())
        .putExtra("workout_data", session.workoutVo)
    page.startActivity(intent)
}
