package adservice;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The ad plug-in's service that fetches its server settings into ServerConfig. That server is not
 * reachable here, so the service stops at once and the stored settings stay as they are.
 */
public class ConfigUpdateService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
