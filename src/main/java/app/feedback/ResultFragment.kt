/*
 * Shows the end-of-workout results screen as one RecyclerView driven by a MultiTypeAdapter, with a
 * summary header, a reminder row, a feeling row and a weight row. onCreate reads the ActionData
 * that create() put in the arguments and takes the current workout from RemoteConfig. initViews
 * registers with EventBus and binds the adapter and its item binders, and onLoadData then builds
 * the item list. Row clicks come back through listener objects to private handlers, which log
 * analytics events and then open reminder settings, feedback mail, the weight dialog, the action
 * intro or sharing. References to the reminder and weight items are kept so that those rows can be
 * updated in place and only their positions notified.
 */
package app.feedback

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import window.WindowHelper
import base.BaseFragment
import app.settings.AppPrefs
import app.settings.DateUtils
import app.settings.FeedbackHelper
import app.settings.MathUtils2
import config.RemoteConfig
import app.bmi.BmiSelectDialog
import app.bmi.BottomSheetDialog
import event.DismissEvent
import com.drakeet.multitype.MultiTypeAdapter
import logging.Logger
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import screen.ScreenHelper
import app.reminder.ReminderUtils
import app.common.StringDecoder
import analytics.EventLogger
import model.ActionData
import app.weight.WeightRepository
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.activity.ExerciseResultActivity
import yoga.beginners.workout.dailyyoga.weightloss.activity.LWActionIntroActivity
import yoga.beginners.workout.dailyyoga.weightloss.activity.ReminderSettingActivity
import yoga.beginners.workout.dailyyoga.weightloss.data.CourseRecommender
import yoga.beginners.workout.dailyyoga.weightloss.utils.ReminderPref
import yoga.beginners.workout.dailyyoga.weightloss.workout.vo.TdWorkout

class ResultFragment : BaseFragment() {

    private var progressDialog: ProgressDialog? = null
    /**
     * Set in onCreate from the fragment arguments; handlers that read it with !! expect the
     * fragment to have been built through create().
     */
    private var backData: ActionData? = null
    /**
     * Assigned in onCreate, so buildItems, which reads it, must run after onCreate.
     */
    private lateinit var workout: TdWorkout
    /**
     * The header, reminder and weight items are cached so later updates can locate them in
     * adapter.items with indexOf and refresh just that row.
     */
    private var summaryItem: ResultHeaderItem? = null
    private var reminderItem: ReminderModel? = null
    private var ratingItem: ExerciseRecord? = null
    /**
     * Held so onDestroy can dismiss a dialog that is still showing.
     */
    private var feedbackDialog: BmiSelectDialog? = null

    private val adapter: MultiTypeAdapter = MultiTypeAdapter()

    /**
     * True once the fragment is detached or has no host, and checked before calls that need
     * requireActivity.
     */
    private val isInvalid: Boolean
        get() = !isAdded || activity == null

    /**
     * Rebuilds the whole list and replaces adapter.items, always with the header first and the
     * weight row last.
     */
    private fun buildItems() {
        val items = mutableListOf<Any>()

        summaryItem = ResultHeaderItem(
            subtitle,
            workout.calories,
            workout.during,
            workout.totalExerciseCount
        )
        items.add(summaryItem!!)

        reminderItem = ReminderModel(
            ReminderUtils.getInstance().getReminderSummary(context)
        )

        // With saved reminders the feeling row comes before the reminder row; with none, the
        // reminder row comes first. The -1 value is what onResultItemClick tests to skip its
        // per-value logging.
        if (ReminderPref.reminderItems.isNotEmpty()) {
            items.add(IntValueHolder(-1))
            items.add(reminderItem!!)
        } else {
            items.add(reminderItem!!)
            items.add(IntValueHolder(-1))
        }

        // Starts from the latest stored weight and the current weight unit preference.
        ratingItem = ExerciseRecord(
            WeightRepository.getLatestWeight(requireActivity()),
            AppPrefs.getWeightUnit(activity)
        )
        items.add(ratingItem!!)

        adapter.items = items
    }

    /**
     * Does nothing when backData is null; otherwise it logs the course id and opens
     * ReminderSettingActivity.
     */
    private fun openReminderSettings() {
        if (isAdded) {
            val a = backData ?: return
            // Checks run in order, so a course that is both an advanced plan and a stretch course
            // takes the advanced branch.
            val originPage: String? = when {
                CourseRecommender.isAdvancedPlanCourse(a.id) -> StringDecoder.decode("", "")
                CourseRecommender.isStretchCourse(a.id) -> StringDecoder.decode("", "")
                else -> StringDecoder.decode("", "")
            }
            EventLogger.logEvent(context, originPage, a.id.toString())

            val intent = Intent(activity, ReminderSettingActivity::class.java)
            intent.putExtra(StringDecoder.decode("", ""), 2049)
            intent.putExtra(StringDecoder.decode("", ""), false)
            requireActivity().startActivity(intent)
        }
    }

    private fun openFeedbackPage() {
        if (!isAdded) {
            return
        }
        FeedbackHelper.sendFeedbackEmail(activity, "")
    }

    /**
     * Logs the course, logs the chosen value unless it is -1, then closes the host when it is an
     * ExerciseResultActivity. For example, with id 5 on an advanced plan, subIndex 2, count 4 and
     * value 3, the labels are "5_2", key "4-2" with value "3", and "3/4-2".
     */
    private fun onResultItemClick(itemValue: IntValueHolder) {
        if (!isAdded) return

        val a = backData ?: return
        val originPage: String? = when {
            CourseRecommender.isAdvancedPlanCourse(a.id) -> StringDecoder.decode("", "")
            CourseRecommender.isStretchCourse(a.id) -> StringDecoder.decode("", "")
            else -> StringDecoder.decode("", "")
        }
        // Advanced plan courses add the day index to the label so that different days of the same
        // course stay apart.
        if (CourseRecommender.isAdvancedPlanCourse(a.id)) {
            EventLogger.logEvent(context, originPage, a.id.toString() + "_" + a.subIndex)
        } else {
            EventLogger.logEvent(context, originPage, a.id.toString())
        }

        if (itemValue.value != -1) {
            EventLogger.logKeyValueEvent(activity, a.count.toString() + "-" + a.subIndex, itemValue.value.toString())

            EventLogger.logEvent(
                activity,
                StringDecoder.decode("", ""),
                itemValue.value.toString() + "/" + a.count + "-" + a.subIndex
            )
        }

        if (activity is ExerciseResultActivity) {
            (activity as ExerciseResultActivity).exitActivity()
        }
    }

    /**
     * Called from the weight row with the selected position, which is stored as the weight unit;
     * position 0 sets height unit 3 and any other position sets 0.
     */
    private fun setReminderState(position: Int) {
        val heightUnit = if (position == 0) 3 else 0
        AppPrefs.setWeightUnit(context, position)
        AppPrefs.setHeightUnit(context, heightUnit)
    }

    /**
     * Runs on onResume and on a REMINDER DismissEvent. It recomputes the summary text and notifies
     * only when it changed, so an unchanged row is not redrawn.
     */
    private fun refreshCalendarItem() {
        val item = reminderItem
        if (isAdded && item != null) {
            val summary = ReminderUtils.getInstance().getReminderSummary(context)
            if (!TextUtils.equals(item.value, summary)) {
                item.value = summary
                val items = adapter.items
                adapter.notifyItemChanged(items.indexOf(item))
            }
        }
    }

    /**
     * Handles the weight dialog result; when the unit extra is missing, the -1 default leaves all
     * stored values unchanged.
     */
    private fun handleResultIntent(data: Intent?) {
        if (!isAdded || data == null) {
            return
        }
        val weightUnit = data.getIntExtra(StringDecoder.decode("", ""), -1)
        if (weightUnit == -1) {
            return
        }

        val weight: Float
        var unit = 0
        // Unit 0 keeps the weight as given, with weight unit 0 and height unit 3; any other unit
        // passes it through MathUtils2.roundTo with 1, with weight unit 1 and height unit 0. This
        // is the same pairing setReminderState uses.
        val mode: Int = if (weightUnit == 0) {
            weight = data.getFloatExtra(StringDecoder.decode("", ""), 0f)
            3
        } else {
            weight = MathUtils2.roundTo(data.getFloatExtra(StringDecoder.decode("", ""), 0f), 1).toFloat()
            unit = 1
            0
        }

        // The weight is saved both as a preference and as a record keyed to the start of today,
        // carrying the last entered height and the current time.
        AppPrefs.setWeight(context!!, weight)
        WeightRepository.updateRecord(
            context!!,
            DateUtils.startOfDayMillis(System.currentTimeMillis()),
            weight.toDouble(),
            AppPrefs.getLastInputHeight(context).toDouble(),
            System.currentTimeMillis()
        )

        AppPrefs.setWeightUnit(context, unit)
        AppPrefs.setHeightUnit(context!!, mode)

        // Updates the cached row and notifies only its position, instead of rebuilding the list.
        ratingItem!!.setWeight(weight.toDouble())
        ratingItem!!.setReps(unit)

        val items = adapter.items
        adapter.notifyItemChanged(items.indexOf(ratingItem!!))
    }

    /**
     * Creates a new dialog on each call and replaces the stored reference; only onResult acts, and
     * cancel and dismiss are ignored.
     */
    private fun showShareDialog() {
        if (!isAdded) return

        feedbackDialog = BmiSelectDialog(requireContext(), 0).also {
            it.setListener(object : BottomSheetDialog.Listener {
                override fun onCancel(data: Intent?) {

                }

                override fun onResult(data: Intent?) {
                    handleResultIntent(data)
                }

                override fun onDismiss() {

                }
            })
        }
        feedbackDialog?.show()
    }

    /**
     * Reached from the header's reset action. After logging, it starts LWActionIntroActivity with
     * the workout index, data and group from backData, then finishes the host activity.
     */
    fun openActionIntro() {
        if (isInvalid) {
            return
        }
        val a = backData!!
        val originPage: String?
        when {
            CourseRecommender.isAdvancedPlanCourse(a.id) -> originPage = StringDecoder.decode("", "")
            CourseRecommender.isStretchCourse(a.id) -> originPage = StringDecoder.decode("", "")
            else -> originPage = StringDecoder.decode("", "")
        }
        if (CourseRecommender.isAdvancedPlanCourse(a.id)) {
            EventLogger.logEvent(context, originPage, a.id.toString() + "_" + a.subIndex)
        } else {
            EventLogger.logEvent(context, originPage, a.id.toString())
        }

        LWActionIntroActivity.startWithExtras(
            requireActivity(), a.workoutIndex, a.workoutData,
            a.groupIndex, StringDecoder.decode("", "")
        )
        requireActivity().finish()
    }

    /**
     * On an advanced plan the day number is subIndex + 1 followed by a space, so subIndex 0 gives
     * "1 " inside R.string.dayx, with rp_complete appended; other courses use their title. It
     * returns an empty string when the fragment is invalid.
     */
    private val subtitle: String
        get() {
            if (isInvalid) {
                return ""
            }
            val a = backData!!
            if (CourseRecommender.isAdvancedPlanCourse(a.id)) {
                val dayName = (a.subIndex + 1).toString() + " "
                return getString(R.string.dayx, dayName) + getString(R.string.rp_complete)
            }
            return CourseRecommender.getCourseTitle(requireActivity(), a.id)
        }

    /**
     * Has no isInvalid guard of its own; shareResult reads it only after checking that guard.
     */
    private val titleText: String
        get() {
            val a = backData!!
            if (CourseRecommender.isAdvancedPlanCourse(a.id)) {
                val courseIndex = CourseRecommender.getCourseIndex(a.id)
                return CourseRecommender.formatDayTitle(requireActivity(), courseIndex, a.subIndex)
            }
            return CourseRecommender.getCourseTitle(requireActivity(), a.id)
        }

    override fun getLayoutId(): Int {
        return R.layout.rp_result_fragment
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (arguments != null) {
            backData = arguments!!.getSerializable(StringDecoder.decode("", "")) as ActionData
        }

        // The workout shown in the header comes from RemoteConfig, not from backData.
        workout = RemoteConfig.getInstance(activity).currentWorkout
        Logger.log("result=$workout")
        EventLogger.logEvent(
            context,
            StringDecoder.decode("", ""),
            workout.toString()
        )
    }

    /**
     * Dismissing here keeps the dialogs from outliving the fragment's window.
     */
    override fun onDestroy() {
        progressDialog?.dismiss()
        feedbackDialog?.dismiss()
        super.onDestroy()
    }

    /**
     * Pairs with the register call in initViews, so each created view holds exactly one EventBus
     * subscription.
     */
    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    /**
     * Picks up reminder changes made in ReminderSettingActivity while this screen was in the
     * background.
     */
    override fun onResume() {
        super.onResume()
        refreshCalendarItem()
    }

    override fun initViews() {
        if (activity != null) {
            WindowHelper.apply(requireActivity())
            ScreenHelper.apply(requireActivity())
        }

        EventBus.getDefault().register(this)

        setupRecycler()
    }

    fun onPreload() {
    }

    /**
     * Delivered on the main thread because the handler touches the adapter.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: DismissEvent) {
        if (isAdded && event.type == DismissEvent.DismissType.REMINDER) {
            refreshCalendarItem()
        }
    }

    override fun onLoadData() {
        buildItems()
    }

    fun onPageHide() {

    }

    /**
     * The view may be null, so each step is a safe call. With addDuration set to 0, inserted rows
     * appear without animation; each item class gets its own binder, whose callbacks lead to the
     * handlers above.
     */
    private fun setupRecycler() {
        val recyclerView = view?.findViewById<RecyclerView>(R.id.recycler_view_1)
        recyclerView?.layoutManager = LinearLayoutManager(context)
        recyclerView?.adapter = adapter
        recyclerView?.itemAnimator?.addDuration = 0

        adapter.register(ReminderModel::class.java, ReminderAdapter { item -> openReminderSettings() })
        adapter.register(IntValueHolder::class.java, FeelAdapter(object : SelectionListener {
            override fun onSelected(item: IntValueHolder) {
                onResultItemClick(item)
            }

            override fun onCancel() {
                openFeedbackPage()
            }
        }))

        adapter.register(ExerciseRecord::class.java, WeightResultAdapter(object : ValueListener {
            override fun onValueChanged(value: Int) {
                setReminderState(value)
            }

            override fun onComplete() {
                showShareDialog()
            }
        }))

        adapter.register(ResultHeaderItem::class.java, ResultHeaderAdapter(object : ResetListener {
            override fun onReset() {
                openActionIntro()
            }

            override fun onFinish() {
                shareResult()
            }
        }))
    }

    /**
     * Logs two events and hands titleText to RemoteConfig for sharing; any exception is caught and
     * printed, so a failed share leaves the screen as it was.
     */
    fun shareResult() {
        if (isInvalid) {
            return
        }
        try {
            EventLogger.logEvent(
                activity,
                StringDecoder.decode("", ""),
                StringDecoder.decode("", "")
            )
            EventLogger.logEvent(
                activity,
                StringDecoder.decode("", ""),
                StringDecoder.decode("", "")
            )

            RemoteConfig.getInstance(activity).share(activity, titleText)

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    companion object {
        /**
         * Stores backDataVo in the arguments under the key that onCreate reads, so it is restored
         * when the system recreates the fragment.
         */
        fun create(backDataVo: ActionData): ResultFragment {
            val fragment = ResultFragment()
            val args = Bundle()
            args.putSerializable(StringDecoder.decode("", ""), backDataVo)
            fragment.arguments = args
            return fragment
        }
    }
}
