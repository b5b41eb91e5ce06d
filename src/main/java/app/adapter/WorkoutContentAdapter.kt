/*
 * Renders WorkoutData items as workout rows with a rounded icon, a name and a minutes-plus-level
 * summary, and forwards row taps with the adapter position to an optional listener. The adapter
 * keeps the session id, display mode and listener, and passes them into every bind. Binding also
 * logs analytics events keyed by session and workout id, so each rebind during scrolling logs
 * again.
 */
package app.adapter

import analytics.EventLogger
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.base.BaseListAdapter
import app.callback3.RecyclerItemListener
import click.ClickListener
import com.google.gson.avo.module.WorkoutData
import app.common.StringDecoder
import app.settings.MathUtils
import app.state.AppState
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.data.CourseRecommender
import yoga.beginners.workout.dailyyoga.weightloss.utils.ExploreImageHelper
import yoga.beginners.workout.dailyyoga.weightloss.views.GlideCoverView
import yoga.beginners.workout.dailyyoga.weightloss.views.GlideIconView

class WorkoutContentAdapter(
    private val sessionId: Long,
    private val showFullInfo: Boolean,
    private val clickListener: RecyclerItemListener<WorkoutData>?
) : BaseListAdapter<WorkoutData, WorkoutContentAdapter.WorkoutContentViewHolder>() {
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): WorkoutContentViewHolder {
        val view: View = inflater.inflate(R.layout.item_workoutlist_content, parent, false)
        return WorkoutContentViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: WorkoutContentViewHolder, data: WorkoutData) {
        viewHolder.bind(sessionId, data, showFullInfo, clickListener)
    }

    class WorkoutContentViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The radius is set once per holder at creation, so recycled rows keep it without
         * repeating the call in bind.
         */
        init {
            val iconView: GlideIconView = itemView.findViewById(R.id.icon_iv)
            iconView.setRadius(itemView.getResources().getDimension(R.dimen.dp_18))
        }

        fun bind(sessionId: Long, data: WorkoutData, showFullInfo: Boolean, clickListener: RecyclerItemListener<WorkoutData>?) {
            // The icon is looked up as GlideIconView but held as its supertype GlideCoverView,
            // whose API is enough for the gradient and image calls below.
            val iconView: GlideCoverView = itemView.findViewById<GlideIconView>(R.id.icon_iv)
            val nameTv = itemView.findViewById<TextView>(R.id.name_tv)
            val contentTv = itemView.findViewById<TextView>(R.id.content_tv)
            val exploreTag = itemView.findViewById<TextView>(R.id.explore_tag)
            var times = 0
            // Full mode shows the name and prefers the recommender's duration over the item's own
            // times; short mode puts the level string in the name field and uses only the item's
            // times.
            if (showFullInfo) {
                nameTv.setText(data.getName())
                // Durations are divided by 60 as floats before MathUtils.floatToInt converts them;
                // when neither source is positive, times stays 0 and the x_mins string receives
                // "0".
                if (CourseRecommender.getDuration(data.getId()) > 0) {
                    times = MathUtils.floatToInt(CourseRecommender.getDuration(data.getId()) / 60f)
                } else if (data.getTimes() > 0) {
                    times = MathUtils.floatToInt(data.getTimes() / 60f)
                }
                var content = itemView.context.getString(R.string.x_mins, times.toString() + "")
                // The level string is appended directly after the minutes text with no separator,
                // and it is skipped when null or empty.
                if (!TextUtils.isEmpty(data.getLevelString())) {
                    content = content + "" + data.getLevelString()
                }
                contentTv.setText(content)
            } else {
                nameTv.setText(data.getLevelString())
                if (data.getTimes() > 0) {
                    times = MathUtils.floatToInt(data.getTimes() / 60f)
                }
                val content = itemView.context.getString(R.string.x_mins, times.toString() + "")
                contentTv.setText(content)
            }
            data.getTag()
            exploreTag.visibility = View.INVISIBLE
            // Without a background color the gradient call is skipped, so a recycled holder keeps
            // whatever gradient it last received.
            if (data.getIconbgColor() != null) {
                iconView.setGradient(data.getIconbgColor())
            }
            val icon = data.getIcon()
            iconView.setImage(ExploreImageHelper.buildExploreImageUrl(icon))
            // One event is logged on every bind with a label such as 7_12 for session 7 and
            // workout 12; at most one more follows, and first-launch state is checked before intro
            // state.
            EventLogger.logEvent(
                itemView.context,
                StringDecoder.decode("", ""),
                sessionId.toString() + "_" + data.getId()
            )
            if (AppState.getInstance().isFirstLaunch) {
                EventLogger.logEvent(
                    itemView.context,
                    StringDecoder.decode("", ""),
                    sessionId.toString() + "_" + data.getId()
                )
            } else if (AppState.getInstance().hasShownIntro) {
                EventLogger.logEvent(
                    itemView.context,
                    StringDecoder.decode("", ""),
                    sessionId.toString() + "_" + data.getId()
                )
            }
            itemView.setOnClickListener(WorkoutItemClickListener(clickListener, data, this))
        }

        class WorkoutItemClickListener(
            private val callback: RecyclerItemListener<WorkoutData>?,
            private val data: WorkoutData,
            private val holder: WorkoutContentViewHolder
        ) : ClickListener() {
            override fun onClick(view: View?) {
                // The position is read at click time, so it reflects the row's current adapter
                // position rather than its position at bind time.
                callback?.onItemLongClick(data, holder.getAdapterPosition())
            }
        }
    }
}
