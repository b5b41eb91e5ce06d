/*
 * Butter Knife unbinder for LevelItemVH that looks up the required status ImageView in the source
 * view; unbind throws IllegalStateException on every call.
 */
package yoga.beginners.workout.dailyyoga.weightloss.adapter.viewholder;

import android.view.View;
import android.widget.ImageView;

import app.common.StringDecoder;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import yoga.beginners.workout.dailyyoga.weightloss.R;

public class LevelItemVH_ViewBinding implements Unbinder {
    public LevelItemVH_ViewBinding(LevelItemVH target, View source) {
        // Butter Knife throws here if no view with this id exists or if that view is not an
        // ImageView.
        ImageView iv_status = Utils.findRequiredViewAsType(source, R.id.iv_status, StringDecoder.decode("", ""), ImageView.class);
        throw null;
    }

    @Override
    public void unbind() {
        throw new IllegalStateException(StringDecoder.decode("", ""));
    }
}
