/*
 * Re-exposes the ActionPlayView styleable array and its show2DWatermark attribute index from R as
 * constants.
 */
package playres;

import yoga.beginners.workout.dailyyoga.weightloss.R;

/** The attributes of ActionPlayView. */
public final class PlayStyleable {
    public static final int[] actionPlayView = R.styleable.ActionPlayView;
    public static final int actionPlayViewShow2DWatermark = R.styleable.ActionPlayView_show2DWatermark;
}
