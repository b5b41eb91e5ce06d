/*
 * Shows a bounded integer picker with a title, the current number, a unit, minus and plus buttons,
 * and cancel and set buttons. configure must run before the view is created, because
 * setupListeners copies title, unit and currentValue into the views only once. onSaveInstanceState
 * and onCreate carry the six settings across recreation. A tap moves currentValue by one within
 * minValue..maxValue and reports it. A long press starts repeatHandler, which keeps stepping until
 * the finger lifts; the ACTION_UP handler then stops it and reports the final value. The show*Icon
 * helpers swap the button images when a bound is reached or left.
 */
package app.feedback;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.common.StringDecoder;
import logging.Logger;
import yoga.beginners.workout.dailyyoga.weightloss.R;

public class NumberPickerFragment extends Fragment {

    public static final String TAG = StringDecoder.decode("", "");

    private String title;
    private String unit;
    private int minValue;
    private int maxValue;
    /**
     * This is the value shown and reported. Button steps keep it within minValue..maxValue, but
     * configure and state restore store it without clamping.
     */
    private int currentValue;
    private int initialValue;

    private TextView titleView;
    private TextView numberView;
    private TextView unitView;
    private TextView cancelButton;
    private TextView setButton;
    private ImageButton subButton;
    private ImageButton addButton;

    /**
     * The listener is optional; every report is guarded by a null check, so with no listener the
     * notifications are simply dropped.
     */
    private NumberChangeListener listener;
    /**
     * These are message codes for repeatHandler; the handler re-posts the same code, so a held
     * button keeps stepping in one direction.
     */
    private final int MSG_INCREASE = 0;
    private final int MSG_DECREASE = 1;
    // Repeats the step every 100 ms while a button is held down
    private Handler repeatHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // At a bound the value stays put but the message is still re-posted, so the loop keeps
            // running until ACTION_UP clears it.
            if (msg.what == MSG_INCREASE && currentValue < maxValue) {
                currentValue++;
            } else if (msg.what == MSG_DECREASE && currentValue > minValue) {
                currentValue--;
            }
            // The enabled icons are set before the disabled ones, so at an exact bound the
            // disabled image wins. With max 10, reaching 10 leaves the plus button showing its
            // disabled image.
            showAddEnabledIcon();
            showSubEnabledIcon();
            showAddDisabledIcon();
            showSubDisabledIcon();
            numberView.setText(currentValue + "");
            // The handler reschedules itself and notifies no listener; a held press is reported
            // only on release.
            repeatHandler.sendEmptyMessageDelayed(msg.what, 100);
        }
    };

    public void setListener(NumberChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.log(StringDecoder.decode("", ""));
        // Restores the six fields written in onSaveInstanceState; the keys must match those on the
        // save side pair by pair.
        if (savedInstanceState != null) {
            title = savedInstanceState.getString(StringDecoder.decode("", ""));
            unit = savedInstanceState.getString(StringDecoder.decode("", ""));
            minValue = savedInstanceState.getInt(StringDecoder.decode("", ""));
            maxValue = savedInstanceState.getInt(StringDecoder.decode("", ""));
            currentValue = savedInstanceState.getInt(StringDecoder.decode("", ""));
            initialValue = savedInstanceState.getInt(StringDecoder.decode("", ""));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so nothing is attached to container here; the fragment
        // framework adds the returned view.
        View rootView = inflater.inflate(R.layout.view_set_number, null);
        // Order matters: the views must be bound before setupListeners writes texts into them and
        // attaches handlers.
        bindViews(rootView);
        initOptional();
        setupListeners();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.log(StringDecoder.decode("", ""));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            outState.putString(StringDecoder.decode("", ""), title);
            outState.putString(StringDecoder.decode("", ""), unit);
            outState.putInt(StringDecoder.decode("", ""), minValue);
            outState.putInt(StringDecoder.decode("", ""), maxValue);
            outState.putInt(StringDecoder.decode("", ""), currentValue);
            outState.putInt(StringDecoder.decode("", ""), initialValue);
        }
    }

    /**
     * Stores the settings without checking them. For example, current 12 with max 10 displays 12,
     * and plus taps then do nothing because 12 < 10 fails.
     */
    public void configure(
            String title,
            String unit,
            int min,
            int max,
            int current,
            int initial
    ) {
        this.title = title;
        this.unit = unit;
        this.minValue = min;
        this.maxValue = max;
        this.currentValue = current;
        this.initialValue = initial;
    }

    private void bindViews(View rootView) {
        titleView = rootView.findViewById(com.airbnb.lottie.R.id.title);
        numberView = rootView.findViewById(R.id.number);
        unitView = rootView.findViewById(R.id.unit);
        cancelButton = rootView.findViewById(R.id.btn_cancel);
        setButton = rootView.findViewById(R.id.btn_set);
        subButton = rootView.findViewById(R.id.btn_sub);
        addButton = rootView.findViewById(R.id.btn_add);
    }

    private void initOptional() {
    }

    private void setupListeners() {
        titleView.setText(title);
        numberView.setText(currentValue + "");
        unitView.setText(unit);

        // On a single tap, the plus icon is re-enabled before the decrement because stepping down
        // leaves the max. The minus icon turns disabled only when the new value equals minValue;
        // for example, with min 0, stepping from 1 to 0 shows the disabled minus image.
        subButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentValue > minValue) {
                    showAddEnabledIcon();
                    currentValue--;
                    numberView.setText(currentValue + "");
                    if (listener != null) listener.onValueChanged(currentValue);
                    showSubDisabledIcon();
                }
            }
        });

        // Returning false leaves the long press unconsumed, so Android still delivers the click on
        // release, which adds one more step after the repeat stops.
        subButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (repeatHandler != null) repeatHandler.sendEmptyMessage(MSG_DECREASE);
                return false;
            }
        });

        // On release, this clears every pending repeat message of either code and reports the
        // value reached. Returning false lets the button's normal click and long-click handling
        // continue.
        subButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (repeatHandler != null) repeatHandler.removeCallbacksAndMessages(null);
                    if (listener != null) listener.onValueChanged(currentValue);
                }
                return false;
            }
        });

        // Mirrors the minus tap: the minus icon is re-enabled first, and the plus icon turns
        // disabled only on reaching maxValue.
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentValue < maxValue) {
                    showSubEnabledIcon();
                    currentValue++;
                    numberView.setText(currentValue + "");
                    if (listener != null) listener.onValueChanged(currentValue);
                    showAddDisabledIcon();
                }
            }
        });

        addButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (repeatHandler != null) repeatHandler.sendEmptyMessage(MSG_INCREASE);
                return false;
            }
        });

        addButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (repeatHandler != null) repeatHandler.removeCallbacksAndMessages(null);
                    if (listener != null) listener.onValueChanged(currentValue);
                }
                return false;
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // Reports the current value again as the confirmed choice; each step has already reported
        // it once.
        setButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onValueChanged(currentValue);
            }
        });
    }

    /**
     * The >= and <= tests hold for any in-range value, so the enabled helpers reset the image on
     * every call in normal use.
     */
    private void showSubEnabledIcon() {
        if (currentValue >= minValue)
            subButton.setImageResource(R.drawable.ic_rest_time_mius);
    }

    /**
     * The disabled helpers fire only at an exact bound, so a value pushed past a bound by
     * configure never gets a disabled image.
     */
    private void showSubDisabledIcon() {
        if (currentValue == minValue) {
            subButton.setImageResource(R.drawable.un_click_ic_rest_time_mius);
        }
    }

    private void showAddEnabledIcon() {
        if (currentValue <= maxValue) {
            addButton.setImageResource(R.drawable.ic_rest_time_add);
        }
    }

    private void showAddDisabledIcon() {
        if (currentValue == maxValue) {
            addButton.setImageResource(R.drawable.un_click_ic_rest_time_add);
        }
    }

    public interface NumberChangeListener {
        void onValueChanged(int newValue);
    }

}
