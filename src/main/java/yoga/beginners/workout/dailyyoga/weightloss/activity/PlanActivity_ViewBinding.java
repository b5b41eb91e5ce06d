/*
 * Fills PlanActivity's recycler view, view stub and app bar fields from the views found by id
 * under source when constructed, and clears them again in unbind. unbind works once, because it
 * nulls target; a second call throws IllegalStateException.
 */
package yoga.beginners.workout.dailyyoga.weightloss.activity;

import android.view.View;
import android.view.ViewStub;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.appbar.AppBarLayout;

import app.common.StringDecoder;

import yoga.beginners.workout.dailyyoga.weightloss.R;

public class PlanActivity_ViewBinding implements Unbinder {
  private PlanActivity target;

  public PlanActivity_ViewBinding(PlanActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if source has no view with this id or the view is not the
    // requested type, so the layout must contain all three views.
    target.planRecyclerView = Utils.findRequiredViewAsType(source, R.id.planRecycleView, StringDecoder.decode("", ""), RecyclerView.class);
    target.viewStub = Utils.findRequiredViewAsType(source, R.id.viewStub, StringDecoder.decode("", ""), ViewStub.class);
    target.appBarLayout = Utils.findRequiredViewAsType(source, R.id.appBarLayout, StringDecoder.decode("", ""), AppBarLayout.class);
  }

  @Override
  public void unbind() {
    PlanActivity target = this.target;
    if (target == null) throw new IllegalStateException(StringDecoder.decode("", ""));
    // Cleared before the fields are reset, so any later unbind call fails at the check above.
    this.target = null;

    target.planRecyclerView = null;
    target.viewStub = null;
    target.appBarLayout = null;
  }
}
