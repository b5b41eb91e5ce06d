/*
 * Holds one calendar grid cell: the constructor fixes its day, month and year from a timestamp,
 * and the display flags, description and gravity are then set and read by whoever draws the grid.
 * Month and year have no getters and appear only in toString.
 */
package app.calendar;

import android.view.Gravity;

import java.util.Calendar;

public final class CalendarCell {


    private int day;


    private int month;


    private int year;


    private String description;


    private boolean selected;


    /**
     * Defaults to centred content until setGravity changes it.
     */
    private int gravity = Gravity.CENTER;


    private boolean isLong;


    private boolean showNextMonth;

    /**
     * Cells start visible; only setVisible hides one.
     */
    private boolean visible = true;

    /**
     * Reads the fields in the device's default time zone; month is zero-based as Calendar.MONTH
     * gives it, so a March timestamp stores 2.
     */
    public CalendarCell(long millis) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(millis);
        day = cal.get(Calendar.DAY_OF_MONTH);
        month = cal.get(Calendar.MONTH);
        year = cal.get(Calendar.YEAR);
    }


    public final int getDay() {
        return day;
    }

    public final String getDescription() {
        return description;
    }

    public final int getGravity() {
        return gravity;
    }

    public final boolean isShowNextMonth() {
        return showNextMonth;
    }

    public final boolean isLong() {
        return isLong;
    }

    public final boolean isVisible() {
        return visible;
    }

    public final boolean isSelected() {
        return selected;
    }

    public final void setDescription(String description) {
        this.description = description;
    }

    public final void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public final void setLong(boolean isLong) {
        this.isLong = isLong;
    }

    public final void setVisible(boolean visible) {
        this.visible = visible;
    }

    public final void setSelected(boolean selected) {
        this.selected = selected;
    }

    public final void setShowNextMonth(boolean showNextMonth) {
        this.showNextMonth = showNextMonth;
    }

    @Override
    public String toString() {
        return "GuideCalendarCell(day=" + day + ", month=" + month + ", year=" + year + ", des=" + description + ", isSelected=" + selected + ", gravity=" + gravity + ", isLong=" + isLong + ", showNextMonth=" + showNextMonth + ")";
    }
}
