/*
 * Shows dates in a horizontal RecyclerView backed by a DateAdapter and lets the user pick one by
 * clicking or by scrolling. When scrolling stops, the middle visible item is chosen and clamped to
 * the max date's position. That item is then scrolled to a fixed offset and marked selected in the
 * adapter. Clicks on dates after the max date are ignored. The public setters pass the range, max
 * date and listener into the adapter, which holds the selected date; the max date is also kept
 * here for the clamp and click checks.
 */
package yoga.beginners.workout.dailyyoga.weightloss.views.weightsetdialog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Date;

import utils.DensityUtils;
import yoga.beginners.workout.dailyyoga.weightloss.R;

public class HorizontalDatePicker extends LinearLayout {
    /**
     * Latest selectable date; starts as the current time and is replaced only by setMaxDate.
     */
    private Date maxDate;
    private RecyclerView recyclerView;
    /**
     * Kept in a field so centerItem can detach and reattach this same listener instance.
     */
    private RecyclerView.OnScrollListener scrollListener;

    public HorizontalDatePicker(Context context, AttributeSet set) {
        super(context, set);
        this.maxDate = new Date();
        initView();
    }

    /**
     * Scrolls position i so its start sits half of 250dp from the list's left edge. The snap
     * listener is detached during the jump so this programmatic scroll is not treated as a user
     * scroll.
     */
    private void centerItem(RecyclerView recyclerView2, int i) {
        int dpToPx = DensityUtils.dpToPx(getContext(), 250.0f);
        recyclerView.removeOnScrollListener(this.scrollListener);
        ((LinearLayoutManager) recyclerView2.getLayoutManager()).scrollToPositionWithOffset(i, dpToPx / 2);
        recyclerView.addOnScrollListener(this.scrollListener);
    }

    // Snaps to the middle visible item, but never past the max date.
    private void onScrollSettled(RecyclerView recyclerView2) {
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView2.getLayoutManager();
        DateAdapter dateAdapter = (DateAdapter) recyclerView2.getAdapter();
        int firstVisible = linearLayoutManager.findFirstVisibleItemPosition();
        // Span between the first and last visible positions, rounded down to an even number. For
        // example, first 10 and last 15 give 5, then 4, so the middle is 10 + 2 = 12.
        int findLastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition() - firstVisible;
        if ((findLastVisibleItemPosition & 1) != 0) {
            findLastVisibleItemPosition--;
        }
        int findFirstVisibleItemPosition = (findLastVisibleItemPosition / 2) + firstVisible;
        int position = dateAdapter.getPosition(maxDate);
        if (findFirstVisibleItemPosition > position) {
            findFirstVisibleItemPosition = position;
        }
        centerItem(recyclerView2, findFirstVisibleItemPosition);
        // The selection is stored in the adapter, not in this view.
        dateAdapter.setSelectedDate(dateAdapter.getItem(findFirstVisibleItemPosition));
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.horizontal_date_picker, this, true);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view_1);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        DateAdapter dateAdapter = new DateAdapter(getContext());
        recyclerView.setAdapter(dateAdapter);
        // Opens the list at the adapter's current selected date.
        linearLayoutManager.scrollToPositionWithOffset(dateAdapter.getPosition(dateAdapter.getSelectedDate()), recyclerView.getMeasuredWidth() / 2);
        this.scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // State 1 (dragging) is skipped and only 0 (idle) runs the snap, so the snap waits
                // until all motion has stopped.
                if (newState != 1) {
                    if (newState == 0) {
                        HorizontalDatePicker.this.onScrollSettled(recyclerView);
                    }
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int i, int i2) {
                super.onScrolled(recyclerView, i, i2);
            }
        };
        recyclerView.addOnScrollListener(this.scrollListener);
        ItemClickSupport.addTo(recyclerView).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int i, View view) {
                DateAdapter dateAdapter = (DateAdapter) recyclerView.getAdapter();
                // Dates later than maxDate are not selectable, and the list stays where it is.
                if (!dateAdapter.getItem(i).after(maxDate)) {
                    dateAdapter.setSelectedDate(dateAdapter.getItem(i));
                    recyclerView.removeOnScrollListener(scrollListener);
                    centerItem(recyclerView, i);
                }
            }
        });
    }

    /**
     * Each range setter refreshes the whole adapter with notifyDataSetChanged.
     */
    public void setDateRange(Date date, Date date2) {
        DateAdapter dateAdapter = (DateAdapter) recyclerView.getAdapter();
        dateAdapter.setStartDate(date);
        dateAdapter.setEndDate(date2);
        dateAdapter.notifyDataSetChanged();
    }

    public void setEndDate(Date date) {
        DateAdapter dateAdapter = (DateAdapter) recyclerView.getAdapter();
        dateAdapter.setEndDate(date);
        dateAdapter.notifyDataSetChanged();
    }

    public void setMaxDate(Date date) {
        // The local copy drives the snap clamp and the click check; the adapter gets its own copy.
        maxDate = date;
        DateAdapter dateAdapter = (DateAdapter) recyclerView.getAdapter();
        dateAdapter.setMaxDate(date);
        dateAdapter.notifyDataSetChanged();
    }

    public void setSelectedDate(Date date) {
        DateAdapter dateAdapter = (DateAdapter) recyclerView.getAdapter();
        dateAdapter.setSelectedDate(date);
        // Reads the selected date back from the adapter to center it, without notifying a data
        // change.
        centerItem(recyclerView, dateAdapter.getPosition(dateAdapter.getSelectedDate()));
    }

    public void setSelectedDateChangeListener(DateAdapter.OnDateSelectedListener onDateSelectedListener) {
        ((DateAdapter) recyclerView.getAdapter()).setOnDateSelectedListener(onDateSelectedListener);
    }

    public void setStartDate(Date date) {
        DateAdapter dateAdapter = (DateAdapter) recyclerView.getAdapter();
        dateAdapter.setStartDate(date);
        dateAdapter.notifyDataSetChanged();
    }
}
