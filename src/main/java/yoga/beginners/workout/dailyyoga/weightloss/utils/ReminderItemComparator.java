/*
 * Orders reminder items by hour, then minute, earliest first.
 */
package yoga.beginners.workout.dailyyoga.weightloss.utils;

import java.util.Comparator;

import yoga.beginners.workout.dailyyoga.weightloss.utils.reminder.ReminderItem;

public class ReminderItemComparator implements Comparator<ReminderItem> {

    @Override
    public int compare(ReminderItem o1, ReminderItem o2) {
        int hour1 = o1.hour;
        int hour2 = o2.hour;

        // Never returns 0: equal times give -1 in either order.
        return (hour1 > hour2 || hour1 == hour2 && o1.minute > o2.minute) ? 1 : -1;
    }

}
