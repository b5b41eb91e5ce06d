/*
 * Shows the user's most recent workout as a card in a list. initViews creates a fresh Job and
 * launches a coroutine on the main thread, tied to that Job. The coroutine loads recent workouts
 * on the IO dispatcher and hides the item when none convert. Otherwise it fills the name, image
 * and text for the first workout and then notifies the listener. Both click targets log events and
 * open RecentActivity, and unbind cancels the Job so a pending load stops.
 */
package recent

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import app.common.StringDecoder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.settings.WorkoutProgressUtils
import app.state.TdWorkoutReporter
import app.ui.widgets.BaseViewHolder2
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.activity.RecentActivity
import yoga.beginners.workout.dailyyoga.weightloss.data.CourseRecommender
import yoga.beginners.workout.dailyyoga.weightloss.utils.EventLogger2
import yoga.beginners.workout.dailyyoga.weightloss.utils.ExploreImageHelper
import yoga.beginners.workout.dailyyoga.weightloss.utils.WorkoutCardHelper
import yoga.beginners.workout.dailyyoga.weightloss.utils.toWorkoutData
import yoga.beginners.workout.dailyyoga.weightloss.views.GlideIconView
import kotlin.coroutines.CoroutineContext
import kotlin.math.roundToInt

/**
 * The coroutine scope comes from coroutineContext, which reads job, so initJob must run before any
 * launch.
 */
class RecentCardViewHandler(view: View?, val listener: RecentCardListener) : BaseViewHolder2(view), CoroutineScope {


    /**
     * This is lateinit, so calling unbind before initViews throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var job: Job

    /**
     * Each view lookup yields null when the holder's view is null, and later steps skip through
     * the safe calls.
     */
    private val viewAllView: TextView? = view?.findViewById(R.id.view_all)
    val nameView: TextView? = view?.findViewById(R.id.name_tv)
    val contentView: TextView? = view?.findViewById(R.id.content_tv)
    val iconView: AppCompatImageView? = view?.findViewById(R.id.icon_iv)
    val discountIconView: GlideIconView? = view?.findViewById(R.id.dis_icon_iv)
    val cardLayout: ConstraintLayout? = view?.findViewById(R.id.cl_card)

    override fun unbind() {
        job.cancel()
        super.unbind()
    }

    /**
     * Each call makes a new Job, so a Job cancelled by unbind does not block a later load.
     */
    override fun initJob() {
        job = Job()
    }

    override fun initViews() {
        initJob()
        launch {
            // Without a context nothing is loaded and the item keeps its current visibility.
            val ctx = context ?: return@launch
            val tdWorkouts = withContext(Dispatchers.IO) {
                // Conversion runs off the main thread, and mapNotNull drops workouts that
                // toWorkoutData cannot convert.
                TdWorkoutReporter.getRecentWorkouts(ctx)!!.mapNotNull { tdWorkout ->
                    toWorkoutData(ctx, tdWorkout!!) }
            }

            // The whole item is hidden rather than showing an empty card, and the listener is not
            // notified.
            if (tdWorkouts.isEmpty()) {
                itemView.visibility = View.GONE
                return@launch
            }

            // Only the latest workout is shown on the card
            val recentTdWorkouts = if (tdWorkouts.size > 1) tdWorkouts.subList(0, 1) else tdWorkouts

            itemView.visibility = View.VISIBLE

            viewAllView?.setOnClickListener { onViewAllClick(it) }
            cardLayout?.setOnClickListener { onRecentCardClick(it) }

            val tdWorkout = recentTdWorkouts[0]
            this@RecentCardViewHandler.nameView?.text = CourseRecommender.getDisplayName(tdWorkout)
            val id: Long = tdWorkout.id
            // Workouts with a local icon show a bundled drawable, chosen by icon index and the
            // male setting, along with the short content.
            if (CourseRecommender.hasLocalIcon(tdWorkout.id)) {
                contentView?.text = tdWorkout.shortContent
                iconView?.setImageResource(CourseRecommender.getIconRes(CourseRecommender.getIconIndex(tdWorkout.id), WorkoutProgressUtils.isMale(itemView.context)))
                iconView?.visibility = View.VISIBLE
                discountIconView?.visibility = View.INVISIBLE
            } else {
                // Remote images are tried in order: the card thumb when usesCardThumb is true,
                // else thumbnail, then icon, then mod image, each tagged with the workout id.
                if (CourseRecommender.usesCardThumb(tdWorkout.id)) {
                    WorkoutCardHelper.getThumbUrl(tdWorkout)?.also { url ->
                        if (!TextUtils.isEmpty(url)) {
                            discountIconView?.loadImageWithTag(ExploreImageHelper.buildExploreImageUrl(url), false, id)
                        }
                    }
                } else {
                    if (!tdWorkout.getThumbnail().isNullOrEmpty()) {
                        discountIconView?.loadImageWithTag(ExploreImageHelper.buildExploreImageUrl(tdWorkout.getThumbnail()), false, id)
                    } else if (!tdWorkout.getIcon().isNullOrEmpty()) {
                        discountIconView?.loadImageWithTag(ExploreImageHelper.buildExploreImageUrl(tdWorkout.getIcon()), false, id)
                    } else {
                        discountIconView?.loadImageWithTag(ExploreImageHelper.buildExploreImageUrl(tdWorkout.getModImage()), false, id)
                    }
                }
                discountIconView?.visibility = View.VISIBLE
                iconView?.visibility = View.INVISIBLE
                val times: Int = tdWorkout.times
                // Minutes are the rounded quotient of times by 60; for example 89 gives 1 and 150
                // gives 3, while zero or negative gives 0.
                val min: Int = if (times > 0) (times / 60.0f).roundToInt() else 0
                contentView?.text = itemView.context.getString(R.string.x_mins, "$min")
            }
            // This is reached only after the card has been filled.
            listener.onDataLoaded()
        }
    }

    /**
     * Logs two events before opening the list screen.
     */
    private fun onViewAllClick(v: View?) {
        EventLogger2.logGroupTwelve(StringDecoder.decode("", ""))
        EventLogger2.logGroupTwelve(StringDecoder.decode("", ""))
        openRecentActivity()
    }

    /**
     * Uses the same logging and navigation as the view-all link.
     */
    private fun onRecentCardClick(v: View?) {
        EventLogger2.logGroupTwelve(StringDecoder.decode("", ""))
        EventLogger2.logGroupTwelve(StringDecoder.decode("", ""))
        openRecentActivity()
    }

    /**
     * Passes an integer extra of 2, and the slide transition applies only when the context is an
     * Activity.
     */
    private fun openRecentActivity() {
        context.startActivity(Intent(context, RecentActivity::class.java).apply {
            putExtra(StringDecoder.decode("", ""), 2)
        })
        (context as? Activity)?.apply {
            overridePendingTransition(R.anim.td_slide_in_right, R.anim.td_slide_out_left)
        }
    }

    /**
     * Reloads by rerunning initViews, which creates a new Job and queries again.
     */
    fun refreshViews() {
        initViews()
    }

    interface RecentCardListener {
        fun onDataLoaded()
    }

    /**
     * Main dispatcher work lets the coroutine touch views directly, and cancelling job cancels
     * every coroutine launched here.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job
}
