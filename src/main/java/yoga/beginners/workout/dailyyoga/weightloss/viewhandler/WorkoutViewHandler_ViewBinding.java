/*
 * Butter Knife binding for WorkoutViewHandler. The constructor fills the four view fields with
 * required lookups and wires the back button to onBack through a debouncing click listener. unbind
 * clears those fields and the listener, and a second unbind throws because target is already null.
 */
package yoga.beginners.workout.dailyyoga.weightloss.viewhandler;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.common.StringDecoder;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import yoga.beginners.workout.dailyyoga.weightloss.R;

public class WorkoutViewHandler_ViewBinding implements Unbinder {
  private WorkoutViewHandler target;

  private View backButton1;
  
  public WorkoutViewHandler_ViewBinding(final WorkoutViewHandler target, View view) {
    this.target = target;

    target.workoutImageView = Utils.findRequiredViewAsType(view, R.id.image_workout, StringDecoder.decode("", ""), ImageView.class);
    target.titleTextView = Utils.findRequiredViewAsType(view, R.id.titleTextView, StringDecoder.decode("", ""), TextView.class);
    target.progressBar = Utils.findRequiredViewAsType(view, R.id.progress, StringDecoder.decode("", ""), ProgressBar.class);
    target.daysLeftTextView = Utils.findRequiredViewAsType(view, R.id.daysLeftTextView, StringDecoder.decode("", ""), TextView.class);

    // Reuses the view parameter for the back button, which is kept in a field so unbind can detach
    // its listener.
    view = Utils.findRequiredView(view, R.id.back_btn, StringDecoder.decode("", ""));
    backButton1 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onBack();
      }
    });
  }

  @Override
  public void unbind() {
    final WorkoutViewHandler target = this.target;
    if (target == null) throw new IllegalStateException(StringDecoder.decode("", ""));
    // Clearing target first makes any later unbind fail at the null check above instead of
    // touching fields that are already cleared.
    this.target = null;

    target.workoutImageView = null;
    target.titleTextView = null;
    target.progressBar = null;
    target.daysLeftTextView = null;

    backButton1.setOnClickListener(null);
    backButton1 = null;
  }
}
