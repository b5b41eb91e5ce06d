/*
 * Shows a guide screen with a title, a user-count line, a scrolling row of user images and a
 * styled claim text, then moves on to GuideRewardActivity. initViews looks up the views, fills
 * them from string resources and calls setUserClaimText, which builds the spans for the claim.
 * Next and skip both open the same following screen, and onDestroy halts the carousel's auto
 * scroll. The empty overrides give those base-class hooks no work on this screen.
 */
package yoga.beginners.workout.dailyyoga.weightloss.guide.guidea

import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.view.View
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import app.common.StringDecoder
import base.BaseActivity
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.utils.TextFormatter
import yoga.beginners.workout.dailyyoga.weightloss.views.CustomTypefaceSpan
import yoga.beginners.workout.dailyyoga.weightloss.views.LeftUserFakeCarouselView

class GuideLikeYouActivity : BaseActivity() {
    /**
     * These view fields stay null until initViews assigns them, and every use goes through a
     * null-checked call, so a missing view is skipped rather than dereferenced.
     */
    private var titleTv: TextView? = null
    private var animUserView: LeftUserFakeCarouselView? = null
    private var userClaimTv: TextView? = null
    private var usersNumberTv: TextView? = null

    override fun getPageTag(): String {
        return StringDecoder.decode("", "")
    }

    override fun onPreInit(savedInstanceState: Bundle?) {

    }

    override fun onPostInit() {

    }

    override fun isSkipAllowed(): Boolean {
        return true
    }

    override fun getNextViewId(): Int {
        return R.id.next_tv
    }

    override fun getNextTextResId(): Int {
        return R.string.rp_next
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_guide_like_you
    }

    /**
     * Next and skip behave alike: the base handler runs first, then GuideRewardActivity starts
     * with no extras.
     */
    override fun onNextClicked() {
        super.onNextClicked()
        startNextActivity(GuideRewardActivity::class.java, null)
    }

    override fun onSkipClicked() {
        super.onSkipClicked()
        startNextActivity(GuideRewardActivity::class.java, null)
    }

    override fun onDestroy() {
        // Auto scroll is stopped before the base teardown; the null-checked call also covers a
        // destroy that comes before initViews has assigned the view.
        animUserView?.stopAutoScroll()
        super.onDestroy()
    }

    override fun onFirstResume() {

    }

    override fun initViews(savedInstanceState: Bundle?) {
        val title = resources.getString(R.string.fitness_assessment)
        // The header gets the fitness assessment string in title case; the four numbers are passed
        // to the base class as they stand.
        initProgressHeader(4, 4, 10, 13, TextFormatter.toTitleCaseWords(title))

        titleTv = findViewById<TextView?>(R.id.title_tv)
        userClaimTv = findViewById<TextView?>(R.id.user_claim_tv)
        usersNumberTv = findViewById<TextView?>(R.id.users_number_tv)
        animUserView = findViewById<LeftUserFakeCarouselView?>(R.id.anim_user_view)

        titleTv?.let { it.text = getString(R.string.our_app_for_you_gpt) }
        usersNumberTv?.let { it.text = getString(R.string.xx_users_gpt, StringDecoder.decode("", "")) }
        // The carousel receives these six drawables in this order.
        animUserView?.let { it.setImages(listOf(
            R.drawable.ic_like_user1,
            R.drawable.ic_like_user2,
            R.drawable.ic_like_user3,
            R.drawable.ic_like_user4,
            R.drawable.ic_like_user5,
            R.drawable.ic_like_user6)) }
        setUserClaimText()

        // Next is enabled at once, since this screen takes no input from the user.
        setNextEnabled(true)
    }



    override fun isBackEnabled(): Boolean {
        return true
    }

    override fun onDoubleOnclick(view: View) {
    }

    override fun saveState(outState: Bundle) {

    }

    companion object {

    }

    /**
     * Formats the claim resource with claimXX, styles the text before the first line break and the
     * first occurrence of claimXX, then shows the result in userClaimTv.
     */
    private fun setUserClaimText() {
        var claimXX = StringDecoder.decode("", "")
        var text = getString(R.string.user_claim_gpt, claimXX)
        val spannable = SpannableString(text)

        // indexOfNextLine ends the first-line spans, and anchorStart to xxStart covers claimXX, so
        // with claimXX at index 20 and length 3 the highlight spans 20 to 23.
        val indexOfNextLine = text.indexOf("\n")
        val anchorStart = text.indexOf(claimXX)
        val xxStart = anchorStart + claimXX.length

        //Font for first text before next line
        spannable.setSpan(
            CustomTypefaceSpan(
                StringDecoder.decode("", ""),
                ResourcesCompat.getFont(
                    this,
                    R.font.asap_bold
                )
            ), 0, indexOfNextLine, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        //Color for first text before next line
        spannable.setSpan(
            ForegroundColorSpan(getColor(R.color.black)),
            0,
            indexOfNextLine,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        // The first line is drawn at 1.3 times the base size, on top of the bold font and black
        // color set above.
        spannable.setSpan(
            RelativeSizeSpan(1.3f),
            0,
            indexOfNextLine,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        //Color and size for xx
        spannable.setSpan(
            ForegroundColorSpan(getColor(R.color.guide_highlight_color)),
            anchorStart,
            xxStart,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        // The claimXX range is drawn at 1.6 times size; EXCLUSIVE_EXCLUSIVE keeps each span from
        // growing when text is inserted at its edges.
        spannable.setSpan(
            RelativeSizeSpan(1.6f),
            anchorStart,
            xxStart,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        // The styled text is assigned only after all five spans are in place.
        userClaimTv?.text = spannable

    }
}
