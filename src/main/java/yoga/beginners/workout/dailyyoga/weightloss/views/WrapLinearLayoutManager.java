/*
 * Measures the RecyclerView to fit its items by creating and measuring every item view. In
 * vertical mode it sums their heights; in horizontal mode it sums their widths, caps the total at
 * the spec width and shrinks the height to the tallest item. With no items it uses the default
 * measuring.
 */
package yoga.beginners.workout.dailyyoga.weightloss.views;

import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class WrapLinearLayoutManager extends LinearLayoutManager {
    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        if (state.getItemCount() == 0) {
            super.onMeasure(recycler, state, widthSpec, heightSpec);
            return;
        }
        // 获取最大宽度，高度
        int width = 0;
        int height = 0;
        if (getOrientation() == LinearLayout.VERTICAL) {
            // Every adapter position is bound during measure, so the cost grows with item count.
            // The vertical height is not capped by heightSpec: three 80 px items give 240.
            for (int i = state.getItemCount() - 1; i >= 0; i--) {  // 构建并且获取itemView，同时返回占用的高度
                View view = recycler.getViewForPosition(i);
                if (view != null) {
                    measureChild(view, widthSpec, heightSpec);  // 获取指定子view期望的宽高度
                    height += view.getMeasuredHeight();   // 加上item view的高度
                }
            }
            width = View.MeasureSpec.getSize(widthSpec);  // 最终的测量规格
        } else {
            int maxHeight = 0;
            for (int i = state.getItemCount() - 1; i >= 0; i--) {  // 构建并且获取itemView，同时返回占用的宽度
                View view = recycler.getViewForPosition(i);
                if (view != null) {
                    measureChild(view, widthSpec, heightSpec);  // 获取指定子view期望的宽高度
                    width += view.getMeasuredWidth();   // 加上item view的宽度
                    if (maxHeight < view.getMeasuredHeight()){
                        maxHeight = view.getMeasuredHeight();
                    }
                }
            }
            // Example: items 100 and 150 px wide in a 200 px spec give a width of 200. If every
            // item has zero height, maxHeight stays 0 and the spec height is kept.
            if (width > View.MeasureSpec.getSize(widthSpec)) {
                width = View.MeasureSpec.getSize(widthSpec);
            }
            height = View.MeasureSpec.getSize(heightSpec);
            if (maxHeight != 0 && maxHeight < height) {
                height = maxHeight;
            }
        }
        setMeasuredDimension(width, height);  // 根据获取的总高度与总宽度，设置自己的宽度与高度
    }

    protected WrapLinearLayoutManager() {
        // Passes a null context to the superclass; the constructor is protected, so only
        // subclasses can create an instance.
        super(null);
    }
}
