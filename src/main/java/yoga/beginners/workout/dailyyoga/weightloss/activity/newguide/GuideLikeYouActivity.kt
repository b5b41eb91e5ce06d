/*
 * Shows a guide step with a title, a styled percentage line and a carousel of six user avatars,
 * then moves on to GuideRewardActivity. This step asks for no input, so Next is enabled as soon as
 * the views are set up. The carousel gets its drawables in initViews and is released in onDestroy
 * before the base class tears down.
 */
package yoga.beginners.workout.dailyyoga.weightloss.activity.newguide

import android.os.Bundle
import android.view.View
import android.widget.TextView
import sl.TextStyler
import app.common.StringDecoder
import yh.CollectionUtils
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.views.LeftUserFakeCarouselView
import zj.BaseActivity

class GuideLikeYouActivity : BaseActivity() {

    companion object {

    }

    private var titleTv: TextView? = null
    private var userCarouselView: LeftUserFakeCarouselView? = null
    private var percentUsersTv: TextView? = null

    /**
     * Nothing is selected on this step, so there is nothing to clear.
     */
    override fun clearReasons() {
    }

    /**
     * Both goToNext and the Next button lead to GuideRewardActivity with no extras.
     */
    override fun goToNext() {
        super.goToNext()
        goTo(GuideRewardActivity::class.java, null)
    }

    override fun onNextClicked() {
        super.onNextClicked()
        goTo(GuideRewardActivity::class.java, null)
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_guide_like_you
    }

    override fun getNextButtonId(): Int? {
        return R.id.next_tv
    }

    override fun getToolbarTitleRes(): Int? {
        return 2131821297
    }

    override fun getAnalyticsName(): String {
        return StringDecoder.decode("", "")
    }

    override fun onPreCreate(savedInstanceState: Bundle?) {

    }

    override fun onPrepare() {
    }

    override fun initViews(savedInstanceState: Bundle?) {
        val title = resources.getString(2131821731)
        setProgress(4, 4, 11, 13, title)

        this.titleTv = findViewById<TextView>(R.id.title_tv)
        titleTv?.setText(getString(2131821030))
        this.percentUsersTv = findViewById<TextView>(R.id.percent_users_tv)
        // Passes a colour, a bold font and a 1.2f factor to the base class helper getStyledText.
        percentUsersTv?.setText(getStyledText(2131821178, R.color.color_7240FF, R.font.asap_bold, 1.2f))
        this.userCarouselView = findViewById<LeftUserFakeCarouselView>(R.id.anim_user_view)
        userCarouselView?.setUsers(CollectionUtils.listOf(
            R.drawable.ic_like_user1,
            R.drawable.ic_like_user2,
            R.drawable.ic_like_user3,
            R.drawable.ic_like_user4,
            R.drawable.ic_like_user5,
            R.drawable.ic_like_user6,
        ))

        TextStyler.applyTitleStyle(titleTv, resources)
        setNextEnabled(true)
    }

    override fun isImmersive(): Boolean {
        return true
    }

    override fun isTranslucent(): Boolean {
        return true
    }

    /**
     * No screen state needs saving, because initViews rebuilds the carousel and texts.
     */
    override fun onSaveState(outState: Bundle) {
    }

    override fun onDestroy() {
        // Releases the carousel before the base class runs its own destroy steps.
        userCarouselView?.release()
        super.onDestroy()
    }

    override fun onDoubleOnclick(v: View) {
    }

    override fun isBackEnabled(): Boolean {
        return true
    }
}
