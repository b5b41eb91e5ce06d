package fragmentutils

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import yoga.beginners.workout.dailyyoga.weightloss.R

/** Puts one page of the workout player in place of another. */
object FragmentSwitcher {

    /** Shows [to] where [from] is (in the player's page container when nothing shows yet); [animate] slides it in. */
    @JvmStatic
    fun switchFragment(manager: FragmentManager, from: Fragment?, to: Fragment, animate: Boolean) {
        val containerId = from?.id?.takeIf { it != 0 } ?: R.id.action_container
        val transaction = manager.beginTransaction()
        if (animate) {
            transaction.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_left_out)
        }
        transaction.replace(containerId, to).commitAllowingStateLoss()
    }
}
