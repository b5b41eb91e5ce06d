package config;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import analytics.AppContextHolder;
import app.state.TdWorkoutReporter;
import yoga.beginners.workout.dailyyoga.weightloss.workout.vo.TdWorkout;

/** The app's remote settings (Firebase Remote Config), the workout just finished, and sharing a result. */
public class RemoteConfig {

    private static final String KEY_AD_ENABLED = "ad_enabled";
    private static RemoteConfig instance;

    private final Context context;

    /** Whether ads may show: yes, unless the remote settings say "false". */
    public boolean adEnabled;

    private RemoteConfig(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        adEnabled = !"false".equals(getString(KEY_AD_ENABLED));
    }

    public static synchronized RemoteConfig getInstance(Context context) {
        if (instance == null) {
            instance = new RemoteConfig(context != null ? context : AppContextHolder.getContext());
        }
        return instance;
    }

    public static RemoteConfig getInstance() {
        return getInstance(null);
    }

    public static RemoteConfig get(Context context) {
        return getInstance(context);
    }

    public String getString(String key) {
        return FirebaseRemoteConfig.getInstance().getString(key);
    }

    /** Fetches the remote settings anew; they apply once fetched. */
    public void fetch() {
        FirebaseRemoteConfig.getInstance().fetchAndActivate()
                .addOnSuccessListener(ok -> adEnabled = !"false".equals(getString(KEY_AD_ENABLED)));
    }

    /** The workout the user finished last (an empty one before the first). */
    public TdWorkout getCurrentWorkout() {
        TdWorkout workout = TdWorkoutReporter.getLastWorkout(context);
        return workout != null ? workout : new TdWorkout();
    }

    /** Offers [text] to the apps that share plain text. */
    public void share(Activity activity, String text) {
        if (activity == null) return;
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        try {
            activity.startActivity(Intent.createChooser(intent, null));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
