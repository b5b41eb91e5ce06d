/*
 * Forwards CountdownManager events to an IapCouponView. Each tick writes the three strings into
 * countDown1, countDown3 and countDown5. On finish those labels get decoded constants, then the
 * view's observer is notified if one is set.
 */
package yoga.beginners.workout.dailyyoga.weightloss.iap

import app.common.StringDecoder
import yoga.beginners.workout.dailyyoga.weightloss.utils.CountdownManager

internal class CouponCallback(private val owner: IapCouponView) : CountdownManager.TimerListener {
    override fun onFinished() {
        owner.countDown1?.text = StringDecoder.decode("", "")
        owner.countDown3?.text = StringDecoder.decode("", "")
        owner.countDown5?.text = StringDecoder.decode("", "")

        owner.observer?.onFinished()
    }

    override fun onTick(t1: String, t3: String, t5: String) {
        owner.countDown1?.text = t1
        owner.countDown3?.text = t3
        owner.countDown5?.text = t5
    }
}
