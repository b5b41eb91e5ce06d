/*
 * Hosts a debug settings screen. initData builds a DebugMenu, points it at the debug_content view,
 * and fills the ContainerView returned by getContainerView with the menu's groups and colours. It
 * also installs a player factory in WorkoutCache that builds LottiePlayer instances for this
 * activity. The home button in the action bar closes the page.
 */
package yoga.beginners.workout.dailyyoga.weightloss.activity

import android.content.Context
import android.content.Intent
import android.view.MenuItem
import androidx.core.content.ContextCompat
import app.action.ActionPlayer2
import app.action.LottiePlayer
import app.base2.BaseActivity
import com.google.android.ui.widget.setting.view.ContainerView
import app.debug.DebugMenu
import app.common.StringDecoder
import menu.ContainerHost
import session.SessionTracker as PageTracker
import starttracking.StartTracker
import cache.PlayerFactory
import cache.WorkoutCache
import yoga.beginners.workout.dailyyoga.weightloss.R

class DebugActivity : BaseActivity(), ContainerHost {

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, DebugActivity::class.java))
        }
    }

    private var settingsAdapter: DebugMenu? = null

    override fun initViews() {
    }

    override fun getLayoutId(): Int = R.layout.activity_debug

    override fun getPageName(): String = StringDecoder.decode("", "")

    /**
     * The !! calls require the theme to supply a support action bar; without one they throw
     * NullPointerException.
     */
    override fun initData() {
        StartTracker.track(this)
        PageTracker.track(this)
        supportActionBar!!.setTitle(StringDecoder.decode("", ""))
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        val settingsAdapter =
            DebugMenu(this, this)
        this.settingsAdapter = settingsAdapter
        settingsAdapter.setContentView(findViewById(R.id.debug_content))
        // getContainerView looks the view up by id on every call, so each of these lines acts on
        // the same debug_container view.
        getContainerView().setGroups(settingsAdapter.getMenuItems(), null)
        getContainerView().setHeaderColor(R.color.colorAccent)
        getContainerView().setDividerColor(R.color.divider_color)
        getContainerView().setRightTextColor(R.color.colorAccent)
        getContainerView().setBackgroundColor(ContextCompat.getColor(this, R.color.lw_bg_gray))
        getContainerView().show()

        // Each create() call returns a new LottiePlayer holding this activity, and the factory
        // keeps that reference for as long as WorkoutCache keeps the factory.
        WorkoutCache.setPlayerFactory(object : PlayerFactory {
            override fun create(): ActionPlayer2 {
                return LottiePlayer(this@DebugActivity)
            }
        })
    }
    override fun initListeners(){}

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun getContainerView(): ContainerView {
        return findViewById(R.id.debug_container)
    }
}
