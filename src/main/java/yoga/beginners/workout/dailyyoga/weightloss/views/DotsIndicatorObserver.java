/*
 * A DataSetObserver subclass that holds the DotsIndicator it was created for.
 */
package yoga.beginners.workout.dailyyoga.weightloss.views;

import android.database.DataSetObserver;

public final class DotsIndicatorObserver extends DataSetObserver {

    final DotsIndicator indicator;

    DotsIndicatorObserver(DotsIndicator indicator) {
        super();
        this.indicator = indicator;
    }

}
