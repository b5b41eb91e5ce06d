package app.keepalive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import app.common.StringDecoder;

import yoga.beginners.workout.dailyyoga.weightloss.utils.AppContextUtils;
import yoga.beginners.workout.dailyyoga.weightloss.utils.DebugLog;

public class InvisibleActivity extends AppCompatActivity {
    private static final String TAG = StringDecoder.decode("", "");
    BroadcastReceiver receiver;

    public static void launch(Context context) {

        Intent myIntent = new Intent(context, InvisibleActivity.class);
        myIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_NO_ANIMATION);

        try {
            context.startActivity(myIntent);
        } catch (Exception e) {
            DebugLog.logDebugMessage(TAG, StringDecoder.decode("", "") + e.getMessage());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DebugLog.logDebugMessage(TAG, StringDecoder.decode("", ""));
        Window window = getWindow();
        window.setGravity(Gravity.LEFT | Gravity.TOP);
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_FULLSCREEN);
        WindowManager.LayoutParams params = window.getAttributes();
        params.x = 0;
        params.y = 0;
        params.height = 1;
        params.width = 1;
        window.setAttributes(params);
        if (receiver == null) {
            receiver = new FinishReceiver();
            IntentFilter intentFilter = new IntentFilter(StringDecoder.decode("", ""));
            AppContextUtils.registerReceiverCompat(this, receiver, intentFilter, Context.RECEIVER_EXPORTED);
        }

        // 设置透明背景
        View content = window.getDecorView();
        if (content != null) {
            content.setBackgroundColor(0x00000000);
            content.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    finishSelf();
                    return false;
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DebugLog.logDebugMessage(TAG, StringDecoder.decode("", ""));
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    @Override
    protected void onResume() {
        try {
            super.onResume();
        } catch (Throwable t) {
            t.printStackTrace();
        }
        // 屏幕亮着时关闭
        DebugLog.logDebugMessage(TAG, StringDecoder.decode("", ""));
        PowerManager powerManager = (PowerManager) getSystemService(StringDecoder.decode("", ""));
        boolean isScreenOn = true;
        try {
            isScreenOn = powerManager.isScreenOn();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (powerManager == null || isScreenOn) {
            finishSelf();
        }
    }

    private void finishSelf() {
        try {
            finishAndRemoveTask();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    class FinishReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!isFinishing()) {
                finishSelf();
            }
        }
    }

}
