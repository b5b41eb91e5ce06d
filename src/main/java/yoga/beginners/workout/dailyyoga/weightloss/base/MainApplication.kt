package yoga.beginners.workout.dailyyoga.weightloss.base

import analytics.AppContextHolder
import android.app.Application
import app.ads.AdsManager
import androidx.lifecycle.MutableLiveData
import app.keepalive.ForegroundKeeper
import app.weight.WeightDataSource
import app.weight.WeightRepository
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
        WeightRepository.dataSource = WeightDataSource()
    }

    companion object {
        @JvmStatic
        lateinit var instance: MainApplication
            private set

        /** Whether the user is signed in (set by LoginManager); the main screen runs its start-up dialogs again on sign-in. */
        @JvmStatic
        val loginState = MutableLiveData<Boolean>()

        private var splashShown = false
        private var indexCreated = false

        /** Whether ads may still show in this process (the rate prompt turns them off). */
        var isAdsEnabled = true

        /** The screen's full height and width in pixels where a screen has measured them; 0 until then (callers use the display's). */
        var dayStreak = 0
        var launchCount = 0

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
