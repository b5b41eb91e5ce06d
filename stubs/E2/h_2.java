// Stand-in for the chart library's (MPAndroidChart, not served here) marker view: a layout shown over a highlighted entry.
package E2;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import F2.j_2;
import O2.d_2;

public class h_2 extends RelativeLayout {

    public h_2(Context context, int layoutResource) {
        super(context);
        LayoutInflater.from(context).inflate(layoutResource, this);
    }

    /** Shows the entry [e]: lays the marker out again for its new content. */
    public void b(j_2 e, H2.c_2 highlight) {
        measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
    }

    /** Where the marker is drawn, relative to the entry. */
    public d_2 getOffset() {
        return new d_2(0f, 0f);
    }
}
