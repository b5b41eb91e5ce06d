/*
 * Builds the level 1 plan card by asking WorkoutCardHelper for progress card 1 with this context.
 */
package app.discount;

import app.calendar.PlanItem;
import yoga.beginners.workout.dailyyoga.weightloss.utils.WorkoutCardHelper;

public class Level1PlanFragment extends WorkoutPlanFragment {

  @Override
  PlanItem createPlan() {
    return WorkoutCardHelper.INSTANCE.getProgressCard(getContext(), 1);
  }
}
