/*
 * Adds space below the first RecyclerView item only.
 */
package app.obralix;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpacingDecoration extends RecyclerView.ItemDecoration {

    private float spacing;

    public SpacingDecoration(float spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect,
                               View view,
                               RecyclerView parent,
                               RecyclerView.State state) {

        super.getItemOffsets(outRect, view, parent, state);

        // A view with no adapter position yields -1 here and gets no offset; super has already
        // zeroed outRect, and the int cast truncates fractional pixels, e.g. 27.5 becomes 27.
        int position = parent.getChildAdapterPosition(view);

        // Only the first item gets spacing below it
        if (position == 0) {
            outRect.bottom = (int) spacing;
        }
    }
}
