package app.keepalive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import app.common.StringDecoder;

import yoga.beginners.workout.dailyyoga.weightloss.utils.ActivityTracker;
import yoga.beginners.workout.dailyyoga.weightloss.utils.AppContextUtils;
import yoga.beginners.workout.dailyyoga.weightloss.utils.DebugLog;

public class ForegroundKeeper extends BroadcastReceiver {
    private static ForegroundKeeper instance;
    private static Handler handler;

    public static synchronized void start(Context context) {
        if (instance != null) {
            return;
        }

        if (Build.MANUFACTURER.equalsIgnoreCase("samsung") && Build.VERSION.SDK_INT == Build.VERSION_CODES.P && Build.MODEL.startsWith("SM-N97")) {
            return;
        }
        String version = Build.VERSION.RELEASE;
        if (version.startsWith("7.") || version.startsWith("8.")) {
            return;
        }
        HandlerThread thread = new HandlerThread("ForegroundKeepReceiver");
        thread.start();
        handler = new Handler(thread.getLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                instance = new ForegroundKeeper();
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(StringDecoder.decode("", ""));
                AppContextUtils.registerReceiverCompat(context, instance, intentFilter, Context.RECEIVER_EXPORTED);
            }
        });
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (null != intent && TextUtils.equals(intent.getAction(), Intent.ACTION_SCREEN_OFF)) {
            DebugLog.logDebugMessage("ForegroundKeepReceiver", "start foreground activity");
            if (ActivityTracker.INSTANCE.isForeground()) {
                DebugLog.logDebugMessage("ForegroundKeepReceiver", "app is foreground");
                return;
            }
            InvisibleActivity.launch(context);
        }
    }
}
