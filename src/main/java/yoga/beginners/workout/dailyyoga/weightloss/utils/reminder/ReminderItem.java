/*
 * Holds one reminder: a time of day, an on/off flag and a seven-day repeat mask, read from and
 * written to JSON. shouldShowInTime matches a timestamp against these fields to the minute.
 */
package yoga.beginners.workout.dailyyoga.weightloss.utils.reminder;

import android.content.Context;

import app.common.StringDecoder;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReminderItem {
    /**
     * -1 marks hour and minute as unset until parsed; optInt gives 0, not -1, for a missing key.
     */
    public int     hour    = -1;
    public int     minute  = -1;
    public boolean isSelected;
    /**
     * Indexed by Calendar.DAY_OF_WEEK minus 1, so Sunday is 0 and Saturday 6.
     */
    public boolean[] repeat= new boolean[7];

    public ReminderItem() {

    }

    public void getJsonData(JSONObject data) {
        if (data != null) {
            try {
                this.hour = data.optInt(StringDecoder.decode("", ""));
                this.minute = data.optInt(StringDecoder.decode("", ""));
                this.isSelected = data.optBoolean(StringDecoder.decode("", ""));

                JSONArray array = data.optJSONArray(StringDecoder.decode("", ""));
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        // getBoolean throws on a non-boolean entry; the catch keeps entries
                        // already copied and stops there.
                        boolean val = array.getBoolean(i);
                        this.repeat[i] = val;
                    }
                }
            } catch (JSONException exp) {
                exp.printStackTrace();
            }
        }
    }

    public boolean hasRepeat() {
        try {
            for (int i = 0; i < this.repeat.length; i++) {
                if (this.repeat[i]) {
                    return true;
                }
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        }
        return false;
    }

    public boolean shouldShowInTime(Context context, long timeInMillis) {
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(timeInMillis);
            // E.g. Monday 07:30 gives index 1, so it matches only if selected, hour 7, minute 30
            // and repeat[1] all hold; seconds are ignored.
            int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK) - 1;
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);
            return this.isSelected && this.hour == hour && this.minute == minute && this.repeat[dayOfWeek];
        } catch (Exception exp) {
            exp.printStackTrace();
        }
        return false;
    }

    public ReminderItem(JSONObject data) {
        getJsonData(data);
    }

    public JSONObject toJson() {
        JSONObject data = new JSONObject();
        try {
            data.put(StringDecoder.decode("", ""), hour);
            data.put(StringDecoder.decode("", ""), minute);
            data.put(StringDecoder.decode("", ""), isSelected);

            JSONArray array = new JSONArray();

            // Writes all seven repeat flags in index order, the order getJsonData reads them back
            // into.
            for (boolean l : this.repeat) {
                array.put(l);
            }

            data.put(StringDecoder.decode("", ""),array);
        }catch (JSONException exp) {
            exp.printStackTrace();
        }

        return data;
    }
}
