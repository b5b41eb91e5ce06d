/*
 * Lists weight records in a LinearLayout, one text row each showing the date, then the weight and
 * unit, with an empty view when there are none. setupChart runs from onViewCreated and again
 * through refreshChart. It reads the records from WeightRepository, picks the unit from AppPrefs,
 * rebuilds every row and then tells the listener. setMode and setWeightUpdateListener only store
 * values, so a new mode shows only after the next redraw.
 */
package app.feedback;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

import app.settings.AppPrefs;
import app.settings.MathUtils2;
import app.weight.WeightRepository;
import weight.WeightRecord;
import yoga.beginners.workout.dailyyoga.weightloss.R;

/**
 * The weight chart of the report's weight page: the recorded weights by day, newest last, in the
 * user's weight unit. Mode 0 shows the last 30 days, any other mode every record.
 */
public class WeightChartFragment extends Fragment {

    /** Hears that the weights shown changed. */
    public interface WeightUpdateListener {
        void onWeightChanged();
    }

    /**
     * This is 30 days in milliseconds, 2,592,000,000. The 30L keeps the product in long, because
     * the result would overflow int's range of about 2.1 billion.
     */
    private static final long DAYS_30 = 30L * 24 * 60 * 60 * 1000;

    private int mode;
    private WeightUpdateListener listener;
    private LinearLayout rows;
    private TextView emptyView;

    public static WeightChartFragment newInstance() {
        return new WeightChartFragment();
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setWeightUpdateListener(WeightUpdateListener listener) {
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_weight_chart, container, false);
        rows = view.findViewById(R.id.weight_chart_rows);
        emptyView = view.findViewById(R.id.weight_chart_empty);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupChart();
    }

    /** Reloads the records and redraws the chart. */
    public void refreshChart() {
        setupChart();
    }

    /** Draws the chart from the stored records. */
    public void setupChart() {
        // Before onCreateView, rows is null, and a detached fragment has no context. In either
        // case nothing is drawn and the listener is not called.
        if (rows == null || getContext() == null) {
            return;
        }
        List<WeightRecord> records;
        // mode defaults to 0, so the 30-day window applies unless setMode chose otherwise. The
        // window ends now and starts 30 days earlier.
        if (mode == 0) {
            long now = System.currentTimeMillis();
            records = WeightRepository.INSTANCE.getRecordsInRange(getContext(), now - DAYS_30, now);
        } else {
            records = WeightRepository.INSTANCE.loadRecords(getContext());
        }
        boolean kg = AppPrefs.getWeightUnit(getContext()) == 1;
        String unit = getString(kg ? R.string.rp_kg : R.string.rp_lb);
        DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);
        // The old rows are cleared first, so a redraw replaces the list rather than adding to it.
        rows.removeAllViews();
        for (WeightRecord record : records) {
            // When the unit preference is 1, each stored weight goes through lbToKg; otherwise it
            // is shown as stored.
            double weight = kg ? MathUtils2.lbToKg(record.getWeight(), 1) : record.getWeight();
            TextView row = (TextView) getLayoutInflater().inflate(R.layout.item_weight_chart_row, rows, false);
            row.setText(dateFormat.format(new Date(record.getDate())) + "   " + weight + " " + unit);
            rows.addView(row);
        }
        emptyView.setVisibility(records.isEmpty() ? View.VISIBLE : View.GONE);
        if (listener != null) {
            listener.onWeightChanged();
        }
    }
}
