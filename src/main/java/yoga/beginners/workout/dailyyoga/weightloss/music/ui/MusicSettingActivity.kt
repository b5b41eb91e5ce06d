/*
 * Shows a bottom popup over a dimmed full-screen activity. In mode 1 the popup lets the user pick,
 * download and play background music and set its volume; in any other mode it lists recommended
 * apps to launch or find in the store. Music items come lazily from MusicDataManager, tagged with
 * a download status, and MusicDownloader callbacks update those items and refresh the adapter.
 * Playback goes through the MusicPlayer singleton, and the chosen track, volume and playback flags
 * are kept in SettingsStore. To close, a first back press animates the popup out, and the end of
 * that animation calls onBackPressed again to really finish.
 */
package yoga.beginners.workout.dailyyoga.weightloss.music.ui

import analytics.EventLogger
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.view.WindowCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.music.MusicApp
import base.BaseActivity
import app.common.StringDecoder
import locale.LocaleHelper
import logging.Logger
import music.MusicConfig
import app.music2.LogUtils
import app.music2.MusicDownloader
import app.music2.MusicPreferences
import app.music2.SettingsStore
import app.music2.WindowInsetsHelper
import playback.PlaybackListener
import res.DimensionIds
import res.IconIds
import res.LayoutIds
import res.ResourceIds
import res.StringIds
import track.MusicTrack
import yoga.beginners.workout.dailyyoga.weightloss.music.data.MusicDataManager
import yoga.beginners.workout.dailyyoga.weightloss.music.model.MusicData
import yoga.beginners.workout.dailyyoga.weightloss.music.player.MusicPlayer

/**
 * 音频控制面板
 * 
 * 多模式音频播放控制面板，支持两种模式：
 * 1. 音乐选择模式：下载和切换本地音乐
 * 2. 推荐模式：展示推荐应用列表
 * 
 * 管理音频播放、推荐应用跳转、音量控制等功能。
 */
class MusicSettingActivity : BaseActivity(), MusicDownloader.DownloadListener, PlaybackListener {

    // UI组件
    private lateinit var backButton: TextView
    private lateinit var closeButton: ImageView
    private lateinit var dismissArea: View
    private lateinit var dimOverlay: ViewGroup
    private lateinit var popupContainer: ViewGroup
    private lateinit var titleText: TextView
    private lateinit var musicListView: RecyclerView
    private lateinit var contentGroup: Group
    private lateinit var hintText: TextView
    private lateinit var volumeBar: SeekBar

    // 状态常量
    private val stateDefault: Int = 0  // 默认状态
    private val stateClosing: Int = 1  // 关闭中
    private val stateDone: Int = 2  // 完成
    /**
     * Moves only forward: it stays at stateDefault until hidePopup sets stateClosing, then becomes
     * stateDone when the slide-out animation ends.
     */
    private var state: Int = this.stateDefault  // 当前状态

    // 运行时状态
    private var currentMusicId: String = ""  // 当前音乐ID
    /**
     * Set in initViews to the music path at opening time, so onBackPressed can report the route
     * from the first selection to the final one.
     */
    private var analyticsPath: String = StringDecoder.decode("", "")  // 分析路径

    /**
     * 初始化播放功能
     * 
     * 播放策略：未保存选中音乐时播放第一首已下载的音乐（没有则下载列表第一首），否则播放保存的音乐
     * @param firstRun 是否为界面初始化时调用
     */
    private fun initPlayback(firstRun: Boolean) {
        // selectedLanguage in SettingsStore holds the selected music id here; an empty value means
        // nothing has been chosen yet.
        val selectedId = SettingsStore.selectedLanguage
        if (selectedId.isEmpty()) {
            // 未保存选中音乐，尝试播放本地第一个已下载的音乐
            val downloadedMusicList = musicList.filter { it.status == 1 }
            // Status 1 marks a downloaded track, as set by loadMusicList or onComplete.
            if (downloadedMusicList.isNotEmpty()) {
                // 有已下载的音乐，播放第一个
                val firstAudioId = downloadedMusicList[0].music
                MusicPlayer.getInstance().playMusicById(this, firstAudioId)
                musicAdapter.notifyDataSetChanged()
                SettingsStore.selectedLanguage = firstAudioId
            } else {
                // 没有已下载的音乐，下载列表第一首
                val firstMusicData = musicList[0]
                val firstMusicId = firstMusicData.music
                
                // Playback for this case starts later: onComplete sees that currentMusicId matches
                // and calls initPlayback(false), which then takes the saved-id branch.
                MusicDownloader.downloadMusic(this, firstMusicId, this)
                currentMusicId = firstMusicId
                SettingsStore.selectedLanguage = currentMusicId
            }
            recordSwitchTime()
        } else {
            // 已有保存的音乐，按状态播放
            if (SettingsStore.isDarkMode && !SettingsStore.isAnalyticsEnabled) {
                // On the first run, a track that is already playing is left alone, so opening the
                // panel does not restart it; after a download completes (firstRun false), the
                // saved track is always started.
                if (!firstRun || !MusicPlayer.getInstance().isPlaying()) {
                    val savedId = SettingsStore.selectedLanguage
                    MusicPlayer.getInstance().playMusicById(this, savedId)
                }
            }
            musicAdapter.notifyDataSetChanged()
        }
        
        // 下载和播放初始化完成
        onSetupComplete()
    }

    /**
     * 获取弹窗偏移量
     * @return 偏移像素值，根据屏幕方向返回屏幕高度或宽度
     */
    fun getPopupOffset(): Int {
        // Configuration orientation 1 is portrait. Example: a portrait 1080x2340 screen gives
        // 2340, so the popup can start a full screen height below its laid-out place; in landscape
        // the width is used instead.
        val offset: Int
        val dm = resources
        // 检查当前屏幕方向（横屏/竖屏）
        if (dm.configuration.orientation == 1) {
            // 竖屏：屏幕显示高度
            offset = dm.displayMetrics.heightPixels
        } else {
            // 横屏：屏幕显示宽度
            offset = dm.displayMetrics.widthPixels
        }
        return offset
    }

    /**
     * 安全打开商店
     * @param context Context对象
     * @param url 用于打开商店的url
     */
    fun openStoreUrl(context: Context, url: String) {
        // If no activity can handle the intent, the error is caught and printed, and the tap does
        // nothing.
        try {
            // 创建Intent并设置链接
            val url2 = Intent(StringDecoder.decode("", ""))
            url2.setData(Uri.parse(url))
            // 如果Context不是Activity实例，则必须使用FLAG_ACTIVITY_NEW_TASK标志
            url2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // 可用时指定应用包名打开链接
            if (isStoreAppAvailable(context)) {
                // The package is pinned only when isStoreAppAvailable returns true; otherwise the
                // system resolves the link to any app that matches.
                url2.setPackage(StringDecoder.decode("", ""))
            }
            context.startActivity(url2)
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
        }
    }

    override fun getLayoutResId(): Int = LayoutIds.activity_music_setting

    // 配置视图和点击事件
    override fun initViews() {
        // 初始化UI视图
        backButton = findViewById(ResourceIds.tv_back)
        closeButton = findViewById(ResourceIds.iv_close)
        volumeBar = findViewById(ResourceIds.seek_bar)
        musicListView = findViewById(ResourceIds.rv_music_list)
        dimOverlay = findViewById(ResourceIds.dim_overlay)
        popupContainer = findViewById(ResourceIds.popup_container)
        titleText = findViewById(ResourceIds.tv_title)
        contentGroup = findViewById(ResourceIds.group_content)
        hintText = findViewById(ResourceIds.tv_hint_rtl)
        dismissArea = findViewById(ResourceIds.touch_dismiss_area)

        // 应用主题资源
        backButton.setBackgroundResource(MusicConfig.getMinItems())
        volumeBar.progressDrawable = resources.getDrawable(MusicConfig.getStartIndex())
        volumeBar.thumb = resources.getDrawable(MusicConfig.getEndIndex())

        // 播放弹窗动画
        showPopup()

        // 配置点击监听器并设置UI
        setupClickListeners()
        setupRecyclerView()
        // initPlayback runs in both modes, so the saved or first track is prepared even when the
        // recommended-app list is shown.
        initPlayback(true)
        setupVolumeBar()
        setupDisplayCutout()

        // The hint text aligns to the end side for right-to-left locales and to the start side
        // otherwise.
        hintText.gravity = if (LocaleHelper.isRtl(this)) Gravity.END else Gravity.START
        analyticsPath = currentMusicPath
        if (source == 1) StringDecoder.decode("", "") else StringDecoder.decode("", "")

        // 添加播放监听器
        MusicPlayer.getInstance().addListener(this)

        // 设置布局
        if (mode == 1) {
            contentGroup.visibility = View.VISIBLE
            hintText.visibility = View.GONE
            titleText.text = getString(StringIds.music_setting)
            EventLogger.logEvent(this, StringDecoder.decode("", ""), "")
            return
        }
        EventLogger.logEvent(this, StringDecoder.decode("", ""), "")
        contentGroup.visibility = View.GONE
        hintText.visibility = View.VISIBLE
        titleText.text = getString(StringIds.recommended_apps)
        if (resources.configuration.orientation == 1) {
            // 竖屏时收起点击关闭区域，弹窗和列表改为自适应高度
            val dismissParams = dismissArea.layoutParams
            // Zero height removes the tap-to-dismiss strip, and topToBottom set to -1
            // (ConstraintLayout UNSET) detaches the popup from that strip, so the popup sizes to
            // its content. constrainedHeight keeps the wrap-content list within its constraints
            // instead of letting it grow past them.
            dismissParams.height = 0
            dismissArea.layoutParams = dismissParams
            val popupParams = popupContainer.layoutParams as ConstraintLayout.LayoutParams
            popupParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            popupParams.topToBottom = -1
            popupContainer.layoutParams = popupParams
            val listParams = musicListView.layoutParams as ConstraintLayout.LayoutParams
            listParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            listParams.constrainedHeight = true
            musicListView.layoutParams = listParams
        }
    }

    override fun initStatusBar() {
        // Sets dark icons on light navigation bars and turns off light status bars, then pads the
        // content by the system-bar insets.
        val controller = WindowCompat.getInsetsController(window, window.decorView)
        controller.isAppearanceLightNavigationBars = true
        with(WindowInsetsHelper) { setLightStatusBars(false) }
        with(WindowInsetsHelper) { applyPaddingToContent(WindowInsetsHelper.SYSTEM_BARS_INSETS, false) }
        // popupContainer is looked up here as well, so the lateinit field is set whichever of this
        // method and initViews runs first.
        popupContainer = findViewById(ResourceIds.popup_container)
        // IME inset padding on the popup keeps its content clear of the soft keyboard.
        WindowInsetsHelper.applyInsetPadding(popupContainer, WindowInsetsHelper.IME_INSETS, false)
    }

    private fun setupClickListeners() {
        // All three exits go through onBackPressed, so they share the animated close.
        backButton.setOnClickListener { onBackPressed() }
        dismissArea.setOnClickListener { onBackPressed() }
        closeButton.setOnClickListener { onBackPressed() }
    }

    private fun setupDisplayCutout() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            val decorView = window?.decorView
            decorView?.post(Runnable {
                val rootInsets = decorView.rootWindowInsets
                if (rootInsets != null) {
                    // 仅读取刘海屏信息
                    rootInsets.displayCutout
                }
            })
        }
    }

    private fun setupRecyclerView() {
        // The layout manager is set in both modes; only the adapter and the click handling differ.
        setupLayoutManager()
        if (mode == 1) {
            musicListView.adapter = musicAdapter
            musicAdapter.setOnItemClickListener { adapter, _, position ->
                val music = musicList[position]
                if (music != null) {
                    // The event value is the 1-based position, so the third row logs "3".
                    EventLogger.logEvent(this, StringDecoder.decode("", ""), (position + 1).toString())

                    // The selection is saved at once, before it is known whether the file is
                    // present, so a later initPlayback(false) plays this track.
                    MusicDownloader.downloadMusic(this, music.music, this)
                    SettingsStore.selectedLanguage = music.music
                    recordSwitchTime()
                    if (MusicPreferences.isMusicDownloaded(this, music.music)) {

                        // Each flag change is paired with a timestamp. The resulting pair,
                        // isDarkMode true and isAnalyticsEnabled false, is what initPlayback
                        // requires before it plays a saved track.
                        recordStartTime()
                        SettingsStore.isDarkMode = true
                        recordResumeTime()
                        SettingsStore.isAnalyticsEnabled = false
                        recordStopTime()
                        MusicPlayer.getInstance().playMusicById(this, music.music)
                        adapter.notifyDataSetChanged()
                    } else {
                        // For a track not yet downloaded, the id is remembered so onComplete
                        // starts playback when this id finishes. A later click on another pending
                        // track replaces it.
                        currentMusicId = music.music

                    }

                }
            }
            musicListView.isNestedScrollingEnabled = false
            onSetupComplete()
        } else {
            setupAppList()
        }
    }

    private fun setupLayoutManager() {
        // Portrait uses a single column with the fling listener cleared; landscape uses a
        // two-column grid.
        if (resources.configuration.orientation == 1) {
            musicListView.onFlingListener = null
            musicListView.layoutManager = LinearLayoutManager(this)
        } else {
            musicListView.layoutManager = GridLayoutManager(this, 2)
            musicListView.addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(rect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                    // Even positions (the left column) get right padding and odd positions get
                    // left padding. If dimen_ui_size_2 resolves to d pixels, the gap between the
                    // columns is 2d and the outer edges get none.
                    when (parent.getChildAdapterPosition(view) % 2) {
                        0 -> rect.right = resources.getDimensionPixelSize(DimensionIds.dimen_ui_size_2)
                        else -> rect.left = resources.getDimensionPixelSize(DimensionIds.dimen_ui_size_2)
                    }
                }
            })
        }
    }

    private fun setupAppList() {
        musicListView.adapter = appAdapter
        appAdapter.setOnItemClickListener { adapter, _, position ->
            try {
                // Any exception in this handler is caught and printed rather than passed on,
                // including one from a bad position or from startActivity.
                val app = appList[position]
                EventLogger.logEvent(this, StringDecoder.decode("", ""), (position + 1).toString())
                
                // An installed app is launched directly, and isDarkMode is cleared first so a
                // later initPlayback does not resume the music. An app that is not installed opens
                // its store details page by package name.
                val launchIntent = packageManager.getLaunchIntentForPackage(app.pkgName)
                if (launchIntent != null) {
                    SettingsStore.isDarkMode = false
                    recordResumeTime()
                    startActivity(launchIntent)

                } else {
                    openStoreUrl(this, "https://play.google.com/store/apps/details?id=${app.pkgName}")

                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        musicListView.isNestedScrollingEnabled = false
    }

    private fun setupVolumeBar() {
        // textScale stores the volume as a float; the bar's progress is that value times 100, so
        // 0.5 gives 50.
        val savedVolume = SettingsStore.textScale
        MusicPlayer.getInstance().setVolume(savedVolume)
        volumeBar.progress = (savedVolume * 100).toInt()

        volumeBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {}
            override fun onStartTrackingTouch(seekBar: SeekBar?) {}
            // The volume is applied and saved only when the drag ends, not on every progress
            // change. Progress 72 becomes 0.72f, and a null seek bar falls back to 0.
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                val volume = (seekBar?.progress ?: 0) / 100f
                MusicPlayer.getInstance().setVolume(volume)
                SettingsStore.textScale = volume

                recordSeekTime()
            }
        })
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        Logger.log(StringDecoder.decode("", ""))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // 设置窗口以支持边到边显示并配置全屏模式
        with(WindowInsetsHelper) { setEdgeToEdge() }
        // The theme is set before super.onCreate, so it is in place before any views are inflated.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        // 设置窗口主题
        setTheme(MusicConfig.getGapValue())

        super.onCreate(savedInstanceState)

        Logger.log(StringDecoder.decode("", ""))

    }

    /**
     * 开始时间戳记录
     */
    fun recordStartTime() {
        // Each record helper stores the current time under its own key through saveTimestamp.
        saveTimestamp(StringDecoder.decode("", ""))
    }

    /**
     * 停止时间戳记录
     */
    fun recordStopTime() {
        saveTimestamp(StringDecoder.decode("", ""))
    }

    /**
     * 恢复时间戳记录
     */
    fun recordResumeTime() {
        saveTimestamp(StringDecoder.decode("", ""))
    }

    /**
     * 切换时间戳记录
     */
    fun recordSwitchTime() {
        saveTimestamp(StringDecoder.decode("", ""))
    }

    /**
     * seek时间戳记录
     */
    fun recordSeekTime() {
        saveTimestamp(StringDecoder.decode("", ""))
    }

    override fun onDestroy() {
        super.onDestroy()
        Logger.log(StringDecoder.decode("", ""))
        // Drops the download listeners, including those that loadMusicList registered for tracks
        // still downloading.
        MusicDownloader.clearListeners()
    }

    override fun finish() {
        // The zero transition suppresses the default exit animation, since the popup has already
        // animated itself out.
        super.finish()
        MusicPlayer.getInstance().removeListener(this)
        overridePendingTransition(0, 0)
    }

    override fun onPause() {
        super.onPause()


    }

    override fun onResume() {
        super.onResume()

    }

    override fun onStop() {
        super.onStop()

        // The music is paused when the app goes to the background, but it keeps playing while the
        // panel is finishing.
        if (!isFinishing) {
            MusicPlayer.getInstance().pauseIfPlaying()
        }
    }

    override fun onNetworkChanged(connected: Boolean) {
        // Posted to the list view, so the refresh runs on its UI thread.
        musicListView.post { musicAdapter.notifyDataSetChanged() }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
    }

    override fun onBackPressed() {
        // Only stateDone really finishes. stateDefault starts the slide-out, which comes back here
        // as stateDone, and a press during stateClosing does nothing.
        if (state == stateDone) {
            val nextid
                    = if (source == 1) StringDecoder.decode("", "") else StringDecoder.decode("", "")
            // Reports the route from the selection at opening, through the current one, to a label
            // chosen by source.
            LogUtils.reportToListener(StringDecoder.decode("", ""), analyticsPath + "->" + currentMusicPath + "->" + nextid)
            MusicConfig.callback?.onEvent(StringDecoder.decode("", ""), currentMusicPath)
            // Records in the companion object that the panel was left through back.
            sNavigatedBack = true
            super.onBackPressed()
        } else if (state == stateDefault) {
            hidePopup()
        }
    }

    private fun isStoreAppAvailable(context: Context): Boolean {
        try {
            // The package is checked first; a failed lookup, for example when the package is not
            // installed, is caught and falls through to the Play services check.
            if (context.getPackageManager().getPackageInfo(StringDecoder.decode("", ""), 8192) != null) {
                return true
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        try {
            // 再检查服务可用状态，0 表示可用
            val statusCode = com.google.android.gms.common.GoogleApiAvailability
                    .getInstance().isGooglePlayServicesAvailable(context)
            // Returns true if either check passes; if both fail or throw, the result is false.
            if (statusCode == 0) {
                return true
            }
        } catch (e2 :Exception) {
            e2.printStackTrace()
        }
        return false
    }

    /**
     * 0 when the intent lacks the origin extra.
     */
    private val source: Int by lazy { readSourceExtra(this) }
    private val currentMusicPath: String
        get() {
            val packageName = SettingsStore.selectedLanguage
            // Removes every occurrence of a fixed substring from the saved id, matching case
            // exactly (ignoreCase false).
            return packageName.replace(StringDecoder.decode("", ""), "", false)
        }

    private fun onSetupComplete() {
        // 可用于设置完成后的回调
    }

    fun saveTimestamp(key: String) {
        // apply writes asynchronously, so the timestamp is in memory at once but may reach the
        // disk later.
        getSharedPreferences(StringDecoder.decode("", ""), Context.MODE_PRIVATE)
                .edit().putLong(key, System.currentTimeMillis()).apply()
    }

    private fun showPopup() {
        // 背板动画（从透明到半透明）
        ValueAnimator.ofInt(0, 127).apply {
            duration = 300
            addUpdateListener { animator ->
                dimOverlay.setBackgroundColor(android.graphics.Color.argb(animator.animatedValue as Int, 0, 0, 0))
            }
            start()
        }
        
        // 弹窗整体从底部滑入
        popupContainer.y = getPopupOffset().toFloat()
        popupContainer.visibility = View.VISIBLE
        popupContainer.animate()
                .translationY(0f)
                .setDuration(300)
                .start()
    }

    private fun hidePopup() {
        // Set first, so further back presses during the 300 ms slide-out are ignored.
        state = stateClosing
        
        // 背板动画（从半透明到透明）
        ValueAnimator.ofInt(127, 0).apply {
            duration = 300
            addUpdateListener { animator ->
                dimOverlay.setBackgroundColor(android.graphics.Color.argb(animator.animatedValue as Int, 0, 0, 0))
            }
            start()
        }
        
        // 弹窗整体向底部滑出
        popupContainer.animate()
                .translationY(getPopupOffset().toFloat())
                .setDuration(300)
                .setListener(object : AnimatorListenerAdapter() {
                    // Calls onBackPressed again, now with stateDone, which finishes the activity.
                    override fun onAnimationEnd(animation: Animator) {
                        state =stateDone
                        onBackPressed()
                    }
                })
                .start()
    }

    /**
     * Defaults to 1, the music mode, when the extra is missing.
     */
    private val mode: Int by lazy { readModeExtra(this) }

    private val autoPlay: Boolean by lazy { readAutoPlayExtra(this) }

    private val appList: List<MusicApp> by lazy { createAppList() }

    private val appAdapter: MusicAdapter by lazy { createAppAdapter(this) }

    private val musicList: List<MusicData> by lazy { loadMusicList(this) }

    /**
     * The lists and adapters are lazy. musicAdapter reads musicList, so the first access to it
     * also loads the music data and registers listeners for downloads still in progress.
     */
    private val musicAdapter: MusicSettingAdapter by lazy { createMusicAdapter(this) }

    override fun onPlaybackStarted(track: MusicTrack?) {
        
    }
    
    override fun onPlaybackStopped(track: MusicTrack?) {


    }
    
    override fun onPlaybackEvent(track: MusicTrack?) {

    }
    
    // 音乐下载回调
    override fun onError(musicId: String) {
        // A failed download resets the item to not downloaded with zero progress; an unknown id is
        // ignored.
        musicList.find { it?.music == musicId }?.let {
            it.status = 0
            it.downloadProgress = 0
            musicAdapter.notifyDataSetChanged()
        }
    }
    override fun onComplete(musicId: String) {
        musicList.find { it?.music == musicId }?.let {
            it.status = 1
            it.downloadProgress = 0
            musicAdapter.notifyDataSetChanged()
        }
        // Playback starts here only for the id that was clicked while still downloading, or for
        // the first track that initPlayback queued.
        if (musicId == currentMusicId){
            SettingsStore.isAnalyticsEnabled = false
            recordStopTime()

            initPlayback(false)
            onSetupComplete()
        }
    }
    override fun onProgress(musicId: String, progress: Int) {
        // Sets status 2 with the reported progress; the adapter is refreshed even when the id is
        // not in the list.
        musicList.find { it?.music == musicId }?.apply {
            status = 2
            downloadProgress = progress
        }
        musicAdapter.notifyDataSetChanged()
    }

    companion object {
        // 标记是否已从面板返回
        private var sNavigatedBack = false

        @JvmField
        val EXTRA_ORIGIN = StringDecoder.decode("", "")
        @JvmField
        val EXTRA_MODE = StringDecoder.decode("", "")
        @JvmField
        val EXTRA_AUTO_PLAY = StringDecoder.decode("", "")

        /**
         * Does nothing for a null activity. origin defaults to 0 and autoPlay to false, and the
         * zero transition leaves the panel to run its own slide-in.
         */
        fun start(activity: Activity?, origin: Int = 0, mode: Int, autoPlay: Boolean = false) {
            activity ?: return
            val intent = Intent(activity, MusicSettingActivity::class.java)
            intent.putExtra(StringDecoder.decode("", ""), origin)
            intent.putExtra(StringDecoder.decode("", ""), mode)
            intent.putExtra(StringDecoder.decode("", ""), autoPlay)
            activity.startActivity(intent)
            activity.overridePendingTransition(0, 0)
        }

        /**
         * A missing intent or extra gives source 0, mode 1 and autoPlay false.
         */
        private fun readSourceExtra(activity: MusicSettingActivity): Int =
                activity.intent?.getIntExtra(EXTRA_ORIGIN, 0) ?: 0

        private fun readModeExtra(activity: MusicSettingActivity): Int =
                activity.intent?.getIntExtra(EXTRA_MODE, 1) ?: 1

        private fun readAutoPlayExtra(activity: MusicSettingActivity): Boolean =
                activity.intent?.getBooleanExtra(EXTRA_AUTO_PLAY, false) ?: false

        // 状态：1 已下载，2 下载中，0 未下载
        private fun loadMusicList(activity: MusicSettingActivity): List<MusicData> {
            // Each item's status is worked out in turn: a downloaded file gives 1. Otherwise a
            // progress other than -1 gives 2 with that progress, and the activity is registered
            // for further callbacks. Anything else gives 0.
            val musicDataList = MusicDataManager.loadMusicData(activity)
            musicDataList.forEach { music ->
                val musicId = music.music
                when {
                    MusicPreferences.isMusicDownloaded(activity, musicId) -> music.status = 1
                    else -> {
                        val progress = MusicDownloader.getProgress(musicId)
                        if (progress != -1) {
                            music.status = 2
                            music.downloadProgress = progress
                            MusicDownloader.registerListener(music.music, activity)
                        } else {
                            music.status = 0
                        }
                    }
                }
            }
            return musicDataList
        }

        private fun createMusicAdapter(activity: MusicSettingActivity): MusicSettingAdapter =
                MusicSettingAdapter(activity.musicList, activity.resources.configuration.orientation == 1)

        private fun createAppList(): MutableList<MusicApp> = mutableListOf(
                MusicApp(1, StringDecoder.decode("", ""), StringDecoder.decode("", ""), IconIds.ic_recommend_first),
                MusicApp(3, StringDecoder.decode("", ""), StringDecoder.decode("", ""), IconIds.ic_recommend_second),
                MusicApp(4, StringDecoder.decode("", ""), StringDecoder.decode("", ""), IconIds.ic_recommend_third))

        private fun createAppAdapter(activity: MusicSettingActivity): MusicAdapter =
                MusicAdapter(activity.appList, activity.resources.configuration.orientation == 1)
    }

}
