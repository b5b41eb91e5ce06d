/*
 * Shows workout cards whose layout and some binding rules depend on a single type value fixed when
 * the adapter is created. onCreateViewHolder inflates the face-yoga layout for that one type and
 * the getting-started layout for every other value, and the holder keeps the type for bindCard.
 * bindCard sets the title, a cover from a locally stored path or a remote URL, a duration in
 * minutes, a debug-only workout id and a "new" tag. A tap clears the new mark for that workout
 * before forwarding the item to onItemLongClick. The type values come from the companion's
 * getters, whose results do not all match their names.
 */
package app.adapter

import app.base.BaseListAdapter
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import app.callback3.RecyclerItemListener
import app.common.StringDecoder
import app.settings.AppPrefs
import app.settings.Prefs
import app.settings.WorkoutProgressUtils
import com.google.gson.avo.module.WorkoutData
import java.util.Locale
import locale.LocaleHelper
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.data.CourseRecommender
import yoga.beginners.workout.dailyyoga.weightloss.utils.ExploreImageHelper
import yoga.beginners.workout.dailyyoga.weightloss.utils.InstallationTokenLogger
import yoga.beginners.workout.dailyyoga.weightloss.utils.RemoteConfigStore
import yoga.beginners.workout.dailyyoga.weightloss.utils.TextFormatter
import yoga.beginners.workout.dailyyoga.weightloss.views.GlideCoverView

/**
 * The same type applies to every row, so one adapter never mixes the two layouts.
 */
class WorkoutCardAdapter(
    private val clickListener: RecyclerItemListener<WorkoutData>?,
    private val type: Int
) :
    BaseListAdapter<WorkoutData, WorkoutCardAdapter.WorkoutCardViewHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): WorkoutCardViewHolder {
        // Compares against the private values 0 and 2; any other value, including those returned
        // by most companion getters, falls through to item_getting_started.
        if (type == TYPE_GETTING_STARTED) {
            val view = inflater.inflate(R.layout.item_getting_started, parent, false)
            return WorkoutCardViewHolder(view, type)
        } else if (type == TYPE_FACE_YOGA) {
            val view = inflater.inflate(R.layout.item_face_yoga, parent, false)
            return WorkoutCardViewHolder(view, type)
        } else {
            val view = inflater.inflate(R.layout.item_getting_started, parent, false)
            return WorkoutCardViewHolder(view, type)
        }
    }

    override fun onBindViewHolder(holder: WorkoutCardViewHolder, item: WorkoutData) {
        holder.bind(item, clickListener)
    }

    class WorkoutCardViewHolder(itemView: View, private val viewType: Int) :
        RecyclerView.ViewHolder(itemView) {

        fun bind(wkmodel: WorkoutData, clickListener: RecyclerItemListener<WorkoutData>?) {
            bindCard(this, wkmodel, clickListener, itemView)
        }

        private fun bindCard(
            holder: WorkoutCardViewHolder, workoutData: WorkoutData, clickListener: RecyclerItemListener<WorkoutData>?, itemView: View
        ) {
            val nameTv = itemView.findViewById<TextView>(R.id.name_tv)
            val cardView = itemView.findViewById<GlideCoverView>(R.id.cardview)
            val workoutIdTv = itemView.findViewById<TextView>(R.id.tv_workout_id)
            applyLineSpacing(nameTv!!)
            nameTv.setTextColor(itemView.context.resources.getColor(R.color.black87))

            // A locally stored path keyed by workout id takes priority over the remote modImage
            // URL; the map is loaded again on every bind.
            val map = WorkoutProgressUtils.loadImagePaths()
            if (map.containsKey(workoutData.id)) {
                cardView.loadImage(map[workoutData.id], false)
            } else {
                cardView.loadImage(ExploreImageHelper.buildExploreImageUrl(workoutData.modImage), false)
            }
            cardView.setRadius(
                itemView.context.resources.getDimension(R.dimen.dp_12)
            )
            val sec = CourseRecommender.getCalorieCount(workoutData.id)
            // Math.round on seconds divided by 60, e.g. 90 gives 1.5, then 2; 0 or a negative
            // count gives 0.
            val minute = if (sec > 0) Math.round(sec * 1.0f / 60.0f) else 0
            val timeTextView = itemView.findViewById<TextView>(R.id.time_tv)
            // When this remote setting is on, the title is title-cased, the time uses the medium
            // font and is always shown; otherwise the title is used as is and the time is
            // lowercased with Locale.ROOT.
            if (RemoteConfigStore.isSessionPrimary(itemView.context)) {
                nameTv.text = TextFormatter.toTitleCase(
                    CourseRecommender.getDisplayName(
                        workoutData
                    )
                )
                timeTextView?.setTypeface(ResourcesCompat.getFont(itemView.context, R.font.asap_medium))
                timeTextView?.text =
                    itemView.context.getString(R.string.x_mins, "" + minute)
                timeTextView?.visibility = View.VISIBLE
            } else {
                nameTv.text = CourseRecommender.getDisplayName(workoutData)
                timeTextView?.setTypeface(ResourcesCompat.getFont(itemView.context, R.font.asap_regular))
                timeTextView?.text = itemView.context
                    .getString(R.string.x_mins, "" + minute).lowercase(Locale.ROOT)
                // Here the time is forced visible only for types 4 and 5, the values these getters
                // return; for other types its visibility is left as the layout or an earlier bind
                // set it.
                if (holder.viewType == getGettingStartedType() || holder.viewType == getFourType())
                    timeTextView?.visibility = View.VISIBLE
            }

            // The workout id is shown only when both the build-level debug flag and the stored
            // debug preference are on.
            if (InstallationTokenLogger.debugEnabled && AppPrefs.isDebugEnabled(itemView.context)) {
                workoutIdTv.visibility = View.VISIBLE
                workoutIdTv.text = workoutData.id.toString()
            } else {
                workoutIdTv.visibility = View.GONE
            }

            val newTagLayout = itemView.findViewById<View>(R.id.new_tag_layout)
            // The tag also shows for any workout when both debug flags are on and the app is
            // marked as rated.
            if (AppPrefs.isNewWorkout(itemView.context, workoutData.id) ||
                (InstallationTokenLogger.debugEnabled && AppPrefs.isDebugEnabled(itemView.context) && Prefs.isRated(itemView.context))
            ) {
                newTagLayout.visibility = View.VISIBLE
            } else {
                // For the face-yoga type the tag is removed with GONE and the name gets a 16dp top
                // margin to fill the space; other types keep the tag's space with INVISIBLE.
                if (holder.viewType == getFaceYogaType()) {
                    newTagLayout.visibility = View.GONE
                    val layoutParams = nameTv.layoutParams as ViewGroup.MarginLayoutParams
                    layoutParams.topMargin =
                        itemView.resources.getDimension(R.dimen.dp_16).toInt()
                    nameTv.layoutParams = layoutParams
                } else {
                    newTagLayout.visibility = View.INVISIBLE
                }
            }

            // The new mark is cleared only if the tag is visible at tap time, and the tag is then
            // hidden with INVISIBLE for every type, before the item and current adapter position
            // are forwarded.
            holder.itemView.setOnClickListener {
                if (newTagLayout.visibility == View.VISIBLE) {
                    AppPrefs.removeNewWorkout(itemView.context, workoutData.id)
                    newTagLayout.visibility = View.INVISIBLE
                }
                clickListener?.onItemLongClick(workoutData, holder.adapterPosition)
            }

        }

        // Tighter line spacing for some languages
        private fun applyLineSpacing(nameTv: TextView) {
            // Compares the current language code with four decoded values; on a match the line
            // spacing is reduced by 4 pixels with the multiplier left at 1.0, and other languages
            // keep the layout's spacing.
            val languageCode = LocaleHelper.getCurrentLocale(nameTv.context).languageCode
            if (TextUtils.equals(StringDecoder.decode("", ""), languageCode)) {
                nameTv.setLineSpacing(-4f, 1.0f)
            } else if (TextUtils.equals(StringDecoder.decode("", ""), languageCode)) {
                nameTv.setLineSpacing(-4f, 1.0f)
            } else if (TextUtils.equals(
                    StringDecoder.decode("", ""),
                    languageCode
                )
            ) {
                nameTv.setLineSpacing(-4f, 1.0f)
            } else if (TextUtils.equals(
                    StringDecoder.decode("", ""),
                    languageCode
                )
            ) {
                nameTv.setLineSpacing(-4f, 1.0f)
            }
        }
    }

    /**
     * The constants are private, so other code gets type values only through these getters, each
     * of which returns the value shown in its body.
     */
    companion object CardTypeCompanion {
        private const val TYPE_GETTING_STARTED = 0
        private const val TYPE_WORKOUT_LIST = 1
        private const val TYPE_FACE_YOGA = 2
        private const val TYPE_THREE = 3
        private const val TYPE_FOUR = 4
        private const val TYPE_FIVE = 5

        /**
         * Returns 4, which onCreateViewHolder treats as a default (getting-started layout) and
         * bindCard checks when deciding whether to show the time.
         */
        fun getGettingStartedType(): Int {
            return TYPE_FOUR
        }

        fun getFaceYogaType(): Int {
            return TYPE_FACE_YOGA
        }

        fun getThreeType(): Int {
            return TYPE_THREE
        }

        /**
         * Returns 0, the one value onCreateViewHolder maps explicitly to the getting-started
         * layout; bindCard does not force the time visible for it.
         */
        fun getWorkoutListType(): Int {
            return TYPE_GETTING_STARTED
        }

        /**
         * Returns 5, the second type for which bindCard forces the time visible when the remote
         * setting is off.
         */
        fun getFourType(): Int {
            return TYPE_FIVE
        }

        fun getFiveType(): Int {
            return TYPE_WORKOUT_LIST
        }
    }

}
