/*
 * Turns a millisecond timestamp into year, month and day, read in the device's default time zone
 * and joined by decoded separators; the month is Calendar's zero-based value, e.g. March gives 2.
 */
package yoga.beginners.workout.dailyyoga.weightloss.utils;

import app.common.StringDecoder;

import java.util.Calendar;

public class DateFormatter {
    
    public static String formatDate(long distance) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(distance);
        
        int day = calendar.get(Calendar.DATE);
        int month = calendar.get(Calendar.MONTH);
        int year = calendar.get(Calendar.YEAR);
        
        return year + StringDecoder.decode("", "") + 
               month + StringDecoder.decode("", "") + 
               day;
    }
}
