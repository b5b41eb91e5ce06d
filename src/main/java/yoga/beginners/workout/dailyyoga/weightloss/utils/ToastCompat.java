/*
 * Shows toasts through one reused Toast per instance and guards the toast's internal message
 * handler. The first call creates the toast with the given duration and gravity. Later calls only
 * replace the text, so their context, duration and gravity are ignored. Before every show,
 * hookToastHandler uses reflection to replace a Handler inside the toast with a SafeHandler that
 * catches exceptions raised while handling messages.
 */
package yoga.beginners.workout.dailyyoga.weightloss.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.lang.reflect.Field;

import app.common.StringDecoder;

public class ToastCompat {
    private Toast toast;

    public ToastCompat() {
    }

    public void show(Context c, CharSequence message, int duration) {
        this.showWithGravity(c, message, duration, 0);
    }

    public void showWithGravity(Context c, CharSequence message, int duration, int gravity) {
        if (toast == null) {
            toast = Toast.makeText(c, message, duration);
            // Gravity 0 keeps the default position; the offsets are always 0.
            if (gravity != 0) {
                toast.setGravity(gravity, 0, 0);
            }
        } else {
            toast.setText(message);
        }
        // Runs before show so the wrapper is in place by the time the toast's messages are
        // handled.
        ToastCompat.hookToastHandler(toast);
        toast.show();
    }

    // Wraps the toast's internal handler so exceptions while handling messages are caught
    public static void hookToastHandler(Toast toast) {
        try {
            Field innerField = Toast.class.getDeclaredField(StringDecoder.decode("", ""));
            innerField.setAccessible(true);
            Object innerObject = innerField.get(toast);

            // A null inner object leaves nothing to wrap.
            if (innerObject == null) {
                return;
            }
            Field handlerField = innerObject.getClass().getDeclaredField(StringDecoder.decode("", ""));
            handlerField.setAccessible(true);
            Handler handler = (Handler) handlerField.get(innerObject);
            handlerField.set(innerObject, new SafeHandler(handler));
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

    }

    public static class SafeHandler extends Handler {
        private Handler wrappedHandler;

        public SafeHandler(Handler handler) {
            this.wrappedHandler = handler;
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                // Calls handleMessage on the wrapped handler rather than dispatchMessage; any
                // Exception it throws is printed and dropped.
                this.wrappedHandler.handleMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
