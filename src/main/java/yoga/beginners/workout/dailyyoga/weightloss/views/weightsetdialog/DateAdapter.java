package yoga.beginners.workout.dailyyoga.weightloss.views.weightsetdialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import yoga.beginners.workout.dailyyoga.weightloss.R;

/**
 * The days from a start date to an end date, one item a day. One day is selected; days after the max
 * date are shown dimmed. By default the days of the last year up to today, today selected and the max.
 */
public class DateAdapter extends RecyclerView.Adapter<DateAdapter.DateViewHolder> {

    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    /** Hears which day is selected. */
    public interface OnDateSelectedListener {
        void onDateSelected(Date date);
    }

    private final Context context;
    private Date startDate;
    private Date endDate;
    private Date maxDate;
    private Date selectedDate;
    private OnDateSelectedListener onDateSelectedListener;

    public DateAdapter(Context context) {
        this.context = context;
        Date today = startOfDay(new Date());
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(today);
        calendar.add(Calendar.YEAR, -1);
        this.startDate = calendar.getTime();
        this.endDate = today;
        this.maxDate = today;
        this.selectedDate = today;
    }

    public void setStartDate(Date date) {
        startDate = startOfDay(date);
    }

    public void setEndDate(Date date) {
        endDate = startOfDay(date);
    }

    public void setMaxDate(Date date) {
        maxDate = date;
    }

    public Date getSelectedDate() {
        return selectedDate;
    }

    /** Selects the day of {@code date} and tells the listener. */
    public void setSelectedDate(Date date) {
        selectedDate = startOfDay(date);
        notifyDataSetChanged();
        if (onDateSelectedListener != null) {
            onDateSelectedListener.onDateSelected(selectedDate);
        }
    }

    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        onDateSelectedListener = listener;
    }

    /** The day at {@code position}. */
    public Date getItem(int position) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(startDate);
        calendar.add(Calendar.DAY_OF_MONTH, position);
        return calendar.getTime();
    }

    /** The position of the day of {@code date}, kept within the list. */
    public int getPosition(Date date) {
        int position = daysBetween(startDate, startOfDay(date));
        return Math.max(0, Math.min(position, getItemCount() - 1));
    }

    @Override
    public int getItemCount() {
        return Math.max(0, daysBetween(startDate, endDate) + 1);
    }

    @NonNull
    @Override
    public DateViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_date_picker, parent, false);
        return new DateViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull DateViewHolder holder, int position) {
        Date date = getItem(position);
        holder.weekText.setText(new SimpleDateFormat("EEE", Locale.getDefault()).format(date));
        holder.dayText.setText(new SimpleDateFormat("d", Locale.getDefault()).format(date));
        holder.itemView.setSelected(date.equals(selectedDate));
        boolean selectable = maxDate == null || !date.after(maxDate);
        holder.itemView.setEnabled(selectable);
        holder.itemView.setAlpha(selectable ? 1f : 0.3f);
    }

    /** Whole days from {@code from} to {@code to}, both taken at the start of their day. */
    private static int daysBetween(Date from, Date to) {
        Calendar a = Calendar.getInstance();
        a.setTime(from);
        Calendar b = Calendar.getInstance();
        b.setTime(to);
        // the zone offsets keep a day of daylight saving time change whole
        long fromMillis = a.getTimeInMillis() + a.get(Calendar.ZONE_OFFSET) + a.get(Calendar.DST_OFFSET);
        long toMillis = b.getTimeInMillis() + b.get(Calendar.ZONE_OFFSET) + b.get(Calendar.DST_OFFSET);
        return (int) Math.floorDiv(toMillis - fromMillis, DAY_MILLIS);
    }

    private static Date startOfDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    static class DateViewHolder extends RecyclerView.ViewHolder {
        final TextView weekText;
        final TextView dayText;

        DateViewHolder(View itemView) {
            super(itemView);
            weekText = itemView.findViewById(R.id.date_week_tv);
            dayText = itemView.findViewById(R.id.date_day_tv);
        }
    }
}
