package yoga.beginners.workout.dailyyoga.weightloss.base

import analytics.AppContextHolder
import android.app.Application
import app.ads.AdsManager
import androidx.lifecycle.MutableLiveData
import app.keepalive.ForegroundKeeper
import com.chibatching.kotpref.Kotpref
import yoga.beginners.workout.dailyyoga.weightloss.utils.ActivityTracker

/** The app's Application class, named in the manifest. */
class MainApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this
        AppContextHolder.init(this)
        // KotprefInitProvider does this on a device; Robolectric starts no manifest provider by itself
        Kotpref.init(this)
        ActivityTracker.register(this)
        ForegroundKeeper.start(this)
        // The ad plug-in asks for its init here, before any screen initialises its ads
        AdsManager.init(this)
    }

    companion object {
        @JvmStatic
        lateinit var instance: MainApplication
            private set

        /** Observed by the main screen: true once the user may see the start-up dialogs. */
        @JvmStatic
        val loginState = MutableLiveData<Boolean>()

        private var splashShown = false
        private var indexCreated = false

        /** Whether ads may still show in this process (the rate prompt turns them off). */
        var isAdsEnabled = true

        @JvmStatic
        fun isSplashShown() = splashShown

        @JvmStatic
        fun setSplashShown(shown: Boolean) {
            splashShown = shown
        }

        fun isIndexCreated() = indexCreated

        fun setIndexCreated(created: Boolean) {
            indexCreated = created
        }

        fun isDebug(): Boolean = instance.applicationInfo.flags and android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE != 0
    }
}
