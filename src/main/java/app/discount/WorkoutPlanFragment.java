package app.discount;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.google.gson.avo.DayVo;
import com.google.gson.avo.module.WorkoutData;
import com.google.gson.avo.module.WorkoutListData;

import app.calendar.PlanItem;
import app.common.StringDecoder;
import app.settings.UiResources;
import app.settings.WorkoutProgressUtils;
import app.state.ExerciseUtils;
import analytics.EventLogger;
import explore.CoverImageLoader;
import session.SessionTracker;
import session.SessionInitializer;
import workout.WorkoutManager;
import plan.PlanUtils;

import java.util.List;

import yoga.beginners.workout.dailyyoga.weightloss.R;
import yoga.beginners.workout.dailyyoga.weightloss.activity.LWActionIntroActivity;
import yoga.beginners.workout.dailyyoga.weightloss.activity.LWActionIntroRestActivity;
import yoga.beginners.workout.dailyyoga.weightloss.activity.PlanActivity;
import yoga.beginners.workout.dailyyoga.weightloss.data.CourseRecommender;
import yoga.beginners.workout.dailyyoga.weightloss.utils.WorkoutUtils;
import yoga.beginners.workout.dailyyoga.weightloss.utils.WorkoutCardHelper;
import yoga.beginners.workout.dailyyoga.weightloss.utils.EventLogger2;

/**
 * Fragment that displays a single workout plan card.
 *
 * <p>Each subclass represents one level (0/1/2) and provides its own {@link PlanItem}
 * via {@link #createPlan()}.</p>
 */
public abstract class WorkoutPlanFragment extends Fragment {

  /** Root view returned from the fragment layout. */
  private View rootView;
  /** Clickable card area that opens the plan page. */
  private View actionContainer;
  /** Icon used in the plan card. */
  private ImageView iconImage;
  /** Text showing how many days are left. */
  private TextView daysLeftText;
  /** Title text for the plan. */
  private TextView titleText;
  /** Start button container. */
  private View startButton;
  /** Start button label. */
  private TextView startText;
  /** Progress bar for current plan completion. */
  private ProgressBar progressBar;

  /** Current plan bound to the fragment. */
  private PlanItem plan;

  /**
   * Creates the {@link PlanItem} for this fragment's level.
   */
  abstract PlanItem createPlan();

  /**
   * Binds all view references from the inflated layout.
   */
  private void bindViews() {
    actionContainer = rootView.findViewById(R.id.native_workout);
    iconImage = rootView.findViewById(R.id.icon_workout);
    daysLeftText = rootView.findViewById(R.id.daysLeftTextView);
    titleText = rootView.findViewById(R.id.titleTextView);
    startButton = rootView.findViewById(R.id.btn_start);
    startText = rootView.findViewById(R.id.tv_start);
    progressBar = rootView.findViewById(R.id.progress);
    progressBar.setProgressDrawable(UiResources.INSTANCE.getProgressBarDrawable());
  }

  /**
   * Refreshes the UI once plan data is loaded.
   */
  private void refreshUi() {
    setupViews();
  }

  /**
   * Loads plan data from the background and updates UI on the UI thread.
   */
  private void loadPlan() {
    if (!isAdded()) {
      return;
    }
    plan = createPlan();
    FragmentActivity activity = getActivity();
    if (activity != null) {
      activity.runOnUiThread(this::refreshUi);
    }
  }

  /**
   * Handles the "continue" click to open the plan activity.
   */
  private void onContinueClick(View view) {
    EventLogger2.INSTANCE.logGroupEleven(StringDecoder.decode("", ""));
    Activity activity = getActivity();
    openPlanActivity(activity, plan.getLevel());
  }

  /**
   * Handles the "start" click to continue or launch a day workout.
   */
  private void onStartClick(View view) {
    if (plan == null) {
      return;
    }
    EventLogger2.INSTANCE.logGroupEleven(StringDecoder.decode("", ""));
    Activity activity = getActivity();
    if (plan.getCurrentDay() != -1) {
      openDayActivity(activity, plan.getLevel(), plan.getCurrentDay());
      return;
    }
    openPlanActivity(activity, plan.getLevel());
  }

  /**
   * Opens the relevant plan activity based on the plan level.
   */
  private void openPlanActivity(Activity activity, int level) {
    logLevelEvent(activity, level);
    Intent intent = new Intent(activity, PlanActivity.class);
    intent.putExtra(StringDecoder.decode("", ""), level);
    intent.putExtra(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
    intent.putExtra(StringDecoder.decode("", ""), 1);
    activity.startActivity(intent);
  }

  /**
   * Opens a specific day workout for the given plan and day.
   */
  private void openDayActivity(Activity activity, int planLevel, int progress) {
    logLevelEvent(activity, planLevel);
    long workoutId = PlanUtils.getCourseId(activity, planLevel);
    List<DayVo> dayList = WorkoutManager.getInstance().getDays(getContext(), workoutId);
    if (dayList == null || dayList.isEmpty()) {
      return;
    }
    if (progress < 0 || progress >= dayList.size()) {
      return;
    }
    DayVo dayVo = dayList.get(progress);
    if (dayVo.dayList.isEmpty()) {
      // No actions for the day, treat as rest day.
      WorkoutProgressUtils.saveProgressCode(getContext(), progress);
      WorkoutData workoutData = new WorkoutData();
      workoutData.setId(workoutId);
      workoutData.setDay(progress);
      LWActionIntroRestActivity.Companion.launch(getContext(), workoutData, 1);
      return;
    }
    WorkoutData workoutData = new WorkoutData();
    workoutData.setId(workoutId);
    workoutData.setDay(progress);
    workoutData.setVideoLockType(0);
    workoutData.setContent(getContext().getString(
        CourseRecommender.INSTANCE.getDescriptionRes(workoutId)
    ));
    workoutData.setName(CourseRecommender.INSTANCE.getDayString(getContext(), progress));
    workoutData.setCoverImage(CoverImageLoader.getCover(getContext(),
        ExerciseUtils.getLevelImageRes(WorkoutProgressUtils.isMale(getContext()), planLevel)));
    WorkoutListData workoutListData = new WorkoutListData();
    workoutListData.workoutDataList.add(workoutData);
    LWActionIntroActivity.startWithExtras(
        (Activity) getContext(),
        0,
        workoutListData,
        4,
        StringDecoder.decode("", ""),
        StringDecoder.decode("", ""),
        1
    );
  }

  /**
   * Logs the start event based on the plan level.
   */
  private void logLevelEvent(Activity activity, int level) {
    String levelName;
    if (level == 0) {
      levelName = StringDecoder.decode("", "");
    } else if (level == 1) {
      levelName = StringDecoder.decode("", "");
    } else if (level == 2) {
      levelName = StringDecoder.decode("", "");
    } else {
      levelName = "";
    }
    if (TextUtils.isEmpty(levelName)) {
      return;
    }
    EventLogger.log(activity,
        StringDecoder.decode("", ""),
        levelName + StringDecoder.decode("", ""));
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    if (getActivity() != null) {
      SessionTracker.init(getActivity());
      SessionInitializer.init(getActivity());
    }
    bindViews();
    startLoading();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.fragment_workout_plan, container, false);
    return rootView;
  }

  @Override
  public void onResume() {
    super.onResume();
    setupViews();
  }

  /**
   * Starts loading plan data in the background.
   */
  public void startLoading() {
    new Thread(this::loadPlan).start();
  }

  /**
   * Updates the progress bar visibility and value for the plan.
   */
  public void updateProgress() {
    if (!isAdded()) {
      return;
    }
    if (plan.getProgress() <= 0) {
      progressBar.setVisibility(View.INVISIBLE);
    } else {
      progressBar.setVisibility(View.VISIBLE);
      progressBar.setProgress((int) plan.getProgress());
    }
  }

  /**
   * Updates the start button label based on whether a plan or day is active.
   */
  public void updateStartButton() {
    if (!isAdded()) {
      return;
    }
    if (plan.getCurrentDay() == -1) {
      WorkoutProgressUtils.setTextOrEmpty(startText, getContext().getString(R.string.finish));
    } else if (plan.getCompletedDays() == 0) {
      startText.setText(R.string.start);
    } else {
      WorkoutProgressUtils.setTextOrEmpty(startText, WorkoutProgressUtils.getDayLabel(getContext(), plan.getCurrentDay()));
    }
  }

  /**
   * Binds click listeners and updates all plan-related UI elements.
   */
  public void setupViews() {
    if (!isAdded()) {
      return;
    }
    if (plan == null) {
      return;
    }
    actionContainer.setOnClickListener(this::onContinueClick);
    startButton.setOnClickListener(this::onStartClick);
    WorkoutUtils.setTextOrEmpty(daysLeftText, plan.getDaysLeftText());
    updateProgress();
    String levelTitle = ExerciseUtils.getLevelTitle(getContext(), plan.getLevel());
    WorkoutUtils.setTextOrEmpty(titleText, levelTitle);
    updateStartButton();
    Glide.with(requireActivity())
        .load(WorkoutCardHelper.INSTANCE.getLevelImageRes(getContext(), plan.getLevel()))
        .into(iconImage);
  }
}
