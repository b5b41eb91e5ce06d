/*
 * Runs the screen for voice prompts, sound effects and music. onAfterLayout binds the views and
 * wires the clicks. The three init methods then load stored values from SettingsStore,
 * SoundSettings, MeasureSettings and AdManager into the switches and seek bars, and the activity
 * registers itself as a MusicPlayer listener. Each user change is written at once and followed by
 * TimestampPrefs.saveCurrentTime. onResume re-syncs the music info and which source checkbox is
 * chosen, and onDestroy logs a before->after settings summary. The int extra from the intent, read
 * once, gates autoplay when it is 2 and pausing and release when it is 1.
 */
package yoga.beginners.workout.dailyyoga.weightloss.activity

import track.MusicTrack
import playback.PlaybackListener
import display.ScreenUtils
import speech.AdManager
import speech.MeasureSettings
import audio.SoundSettings
import image.ImageLoader
import app.ui.helpers.TimeFormatter
import analytics.EventLogger
import app.base.ContentActivity
import app.common.StringDecoder
import app.music2.MusicPreferences
import app.music2.SettingsStore
import app.settings.UiResources.INSTANCE as MusicThemeHelper
import startup.AppInitializer
import music.MusicConfig
import locale.LocaleHelper
import logging.Logger
import yoga.beginners.workout.dailyyoga.weightloss.utils.ActivityTracker

import android.animation.ObjectAnimator
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.app.ForwardingAppCompatDelegate
import androidx.appcompat.widget.SwitchCompat

import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.music.player.MusicPlayer
import yoga.beginners.workout.dailyyoga.weightloss.music.ui.MusicSettingActivity
import yoga.beginners.workout.dailyyoga.weightloss.utils.AppThemeHolder
import yoga.beginners.workout.dailyyoga.weightloss.utils.DEFAULT_TYPE
import yoga.beginners.workout.dailyyoga.weightloss.utils.TimestampPrefs
import yoga.beginners.workout.dailyyoga.weightloss.utils.ToastCompat
import yoga.beginners.workout.dailyyoga.weightloss.utils.applyPaddingToContent
import yoga.beginners.workout.dailyyoga.weightloss.utils.enableEdgeToEdge
import yoga.beginners.workout.dailyyoga.weightloss.utils.setLightNavigationBars

/**
 * Of the listener callbacks, only onPlayStateChanged changes the UI; the three track callbacks
 * below do nothing.
 */
class SoundOptionsActivity : ContentActivity(), PlaybackListener {

    private var musicCheckBox: CheckBox? = null
    private var musicText: TextView? = null
    private var musicEnterIcon: ImageView? = null
    private var musicNameText: TextView? = null
    private var musicPlayIcon: ImageView? = null
    private var musicGroup: androidx.constraintlayout.widget.Group? = null
    private var previousButton: ImageView? = null
    private var nextButton: ImageView? = null
    private var playButton: ImageView? = null
    private var randomButton: ImageView? = null
    private var otherAppCheckBox: CheckBox? = null
    private var otherAppText: TextView? = null
    private var otherAppEnterIcon: ImageView? = null
    private var appCover: ImageView? = null
    private var okText: TextView? = null
    /**
     * Built lazily by getDelegate, so every call returns the same forwarding wrapper.
     */
    private var appCompatDelegate: AppCompatDelegate? = null
    /**
     * Holds the cover animator from the latest startCoverRotation so stopPlayAnimation can cancel
     * it.
     */
    private var rotateAnimator: ObjectAnimator? = null

    private var coverImage: ImageView? = null
    private var durationText: TextView? = null
    private var musicSeekBar: SeekBar? = null
    private var musicSwitch: SwitchCompat? = null
    private var musicPlayLayout: View? = null
    private var otherAppLayout: View? = null
    private var soundSwitch: SwitchCompat? = null
    private var soundSeekBar: SeekBar? = null
    private var soundGroup: View? = null
    /**
     * Lazy, so the intent extra is read once on first access rather than during construction,
     * before the intent is available.
     */
    private val sourceTypeLazy = lazy { readSourceType() }
    /**
     * Summary captured once the three sections are initialised; onDestroy logs it joined to the
     * current summary with "->".
     */
    private var lastAutoUpdate: String = ""

    private val sourceType: Int
        get() = sourceTypeLazy.value
    private var voiceSwitch: SwitchCompat? = null
    private var voiceSeekBar: SeekBar? = null
    private var voiceGroup: View? = null
    private var closeIcon: ImageView? = null
    private var btnText: TextView? = null

    /**
     * Falls back to 0 when the intent or the extra is missing, and 0 matches neither the 1 nor the
     * 2 checks used elsewhere.
     */
    private fun readSourceType(): Int {
        val intent = this.intent
        return intent?.getIntExtra(StringDecoder.decode("", ""), 0)
            ?: 0
    }

    /**
     * Only no-ops here; the screen reacts to playback through onPlayStateChanged.
     */
    override fun onPlaybackStarted(track: MusicTrack?) = Unit

    override fun onPlaybackEvent(track: MusicTrack?) = Unit

    override fun onPlaybackStopped(track: MusicTrack?) = Unit

    /**
     * Edge-to-edge and the theme are set before super.onCreate so the theme is in place before any
     * view is inflated; views are looked up later in onAfterLayout.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        enableEdgeToEdge()
        setTheme(AppThemeHolder.getOrCreate(this).getThemeResId())
        super.onCreate(savedInstanceState)
        Logger.log(StringDecoder.decode("", ""))
        AppInitializer.initActivity(this)
        ActivityTracker.trackActivity(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.wp_activity_setting_3d
    }

    override fun onPrepare() {
        setLightNavigationBars(this, false)
        applyPaddingToContent(DEFAULT_TYPE)
    }

    /**
     * Every findViewById result is kept nullable and used with ?., so a missing id only disables
     * that control. The lookups must come before the init calls, which read these fields.
     */
    override fun onAfterLayout(savedInstanceState: Bundle?) {
        EventLogger.logEvent(this, StringDecoder.decode("", ""), "")
        okText = findViewById(R.id.tv_ok)
        btnText = findViewById(R.id.tv_btn)
        closeIcon = findViewById(R.id.iv_close)
        voiceSeekBar = findViewById(R.id.seekbar_voice)
        voiceSwitch = findViewById(R.id.switch_voice)
        voiceGroup = findViewById(R.id.group_voice)
        soundSeekBar = findViewById(R.id.seekbar_sound)
        soundSwitch = findViewById(R.id.switch_sound)
        soundGroup = findViewById(R.id.group_sound)
        musicSwitch = findViewById(R.id.switch_music)
        musicNameText = findViewById(R.id.tv_music_name)
        musicSeekBar = findViewById(R.id.seekbar_music)
        musicPlayIcon = findViewById(R.id.iv_music_play)
        musicPlayLayout = findViewById(R.id.cl_music_play_layout)
        otherAppLayout = findViewById(R.id.other_app_layout)
        musicCheckBox = findViewById(R.id.music_checkbox)
        musicText = findViewById(R.id.tv_music)
        musicEnterIcon = findViewById(R.id.music_enter_iv)
        musicGroup = findViewById(R.id.music_group)
        previousButton = findViewById(R.id.previous_img)
        nextButton = findViewById(R.id.next_img)
        playButton = findViewById(R.id.play_img)
        randomButton = findViewById(R.id.random_img)
        otherAppCheckBox = findViewById(R.id.other_app_checkbox)
        otherAppText = findViewById(R.id.other_app_tv)
        otherAppEnterIcon = findViewById(R.id.other_app_enter_iv)
        appCover = findViewById(R.id.app_cover)
        // 处理 RTL 布局
        if (LocaleHelper.isRtl(this)) {
            musicText?.gravity = Gravity.END
            otherAppText?.gravity = Gravity.END
        }
        EventLogger.logEvent(this, StringDecoder.decode("", ""), "")
        // 绑定点击事件
        okText?.setOnClickListener { v -> onOkClick(v) }
        musicCheckBox?.setOnClickListener { v -> onMusicCheckClick(v) }
        musicText?.setOnClickListener { v -> onMusicTextClick(v) }

        musicPlayIcon?.setOnClickListener { v -> onPlayIconClick(v) }
        musicNameText?.setOnClickListener { v -> onMusicNameClick(v) }
        musicEnterIcon?.setOnClickListener { v -> onMusicCoverClick(v) }
        previousButton?.setOnClickListener { v -> onPreviousClick(v) }
        playButton?.setOnClickListener { v -> onPlayClick(v) }
        nextButton?.setOnClickListener { v -> onNextClick(v) }
        randomButton?.setOnClickListener { v -> onRandomClick(v) }
        otherAppCheckBox?.setOnClickListener { v -> onOtherAppCheckClick(v) }
        otherAppText?.setOnClickListener { v -> onOtherAppTextClick(v) }
        appCover?.setOnClickListener { v -> onAppCoverClick(v) }
        otherAppEnterIcon?.setOnClickListener { v -> onOtherAppEnterClick(v) }
        btnText?.setOnClickListener { v -> onOkBackClick(v) }
        closeIcon?.setOnClickListener { v -> onCloseClick(v) }

        // 初始化状态并恢复偏好
        initMusicSection()
        // buildSettingsSummary reads the switch states, so all three sections must be initialised
        // before it runs.
        initVoiceSection()
        initSoundSection()
        //记录一下进入调节页面时的设置，退出时统一批量上报
        lastAutoUpdate = buildSettingsSummary()

        // Registered here and removed in onDestroy, so onPlayStateChanged only reaches this
        // activity while it exists.
        MusicPlayer.getInstance().addListener(this)
        // Narrow screens in landscape get smaller labels. For example, a screen width of 720 with
        // orientation 2 (landscape) sets both texts to sp_16 in pixels.
        if (ScreenUtils.getScreenWidth(this) <= 720) {
            if (resources.configuration.orientation == 2) {
                val textSize: Int = resources.getDimensionPixelSize(R.dimen.sp_16)
                musicText?.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize.toFloat())
                otherAppText?.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize.toFloat())
            }
        }
    }

    /**
     * Loads the music switch from SettingsStore.isAutoUpdate and either refreshes the track info
     * or hides the player and other-app rows.
     */
    private fun initMusicSection() {
        val settings = SettingsStore
        val autoUpdate = settings.isAutoUpdate
        if (!autoUpdate) {
            EventLogger.logEvent(this, StringDecoder.decode("", ""), StringDecoder.decode("", ""))
        }
        // The checked state is set before the listener is attached, so restoring it does not call
        // onMusicSwitchChanged.
        musicSwitch?.isChecked = autoUpdate
        musicSwitch?.setOnCheckedChangeListener { _, isChecked ->
            onMusicSwitchChanged(isChecked)
        }
        // Music volume is handled by VolumeSeekListener, which stores it in
        // SettingsStore.textScale; refreshMusicInfo reads that value back.
        musicSeekBar?.setOnSeekBarChangeListener(VolumeSeekListener())
        if (settings.isAutoUpdate) {
            refreshMusicInfo()
        } else {
            // 自动更新关闭时隐藏播放控件
            musicPlayLayout?.visibility = View.GONE
            otherAppLayout?.visibility = View.GONE
            stopPlayAnimation()
        }
    }

    /**
     * Stored volume 0..1 maps to progress 0..100, so 0.35 shows as 35. The switch shows "not
     * muted", and it is set before its listener so restoring it fires nothing.
     */
    private fun initSoundSection() {
        soundSeekBar?.progress = (SoundSettings.getSoundVolume() * 100).toInt()
        soundSwitch?.isChecked = !SoundSettings.isSoundMuted()
        soundSeekBar?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                // Calls AdManager.muteAudio as soon as dragging starts.
                AdManager.getInstance().muteAudio(this@SoundOptionsActivity)
            }

            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                // Only releasing the bar saves the volume: progress 50 becomes 0.5, and a null bar
                // becomes 0. Sound 0 is then played as a sample at the new level.
                val volume: Float = ((seekBar?.progress ?: 0) / 100f)
                SoundSettings.setSoundVolume(volume)
                TimestampPrefs
                    .saveCurrentTime(StringDecoder.decode("", ""))
                SoundSettings.playSound(0)
            }
        })
        soundSwitch?.setOnCheckedChangeListener { _, isChecked ->
            onSoundSwitchChanged(isChecked)
        }
        // The slider group is visible only while sound is not muted, matching
        // onSoundSwitchChanged.
        if (!SoundSettings.isSoundMuted()) {
            soundGroup?.visibility = View.VISIBLE
        } else {
            soundGroup?.visibility = View.GONE
        }
    }

    /**
     * Finds the selected track by SettingsStore.selectedLanguage. The name shows only when
     * isDarkMode is set, the track exists, its music is downloaded and its name is not empty.
     * Stored volume textScale goes to both the player and the bar, so 0.8 gives progress 80.
     */
    private fun refreshMusicInfo() {
        val settings = SettingsStore
        val music = MusicConfig.findMusicById(this, settings.selectedLanguage)
        // into() needs a non-null view, hence the explicit check and !!.
        if (coverImage != null) {
            ImageLoader.load(this, music?.coverPath).into(coverImage!!)
        }
        val canShowName =
            settings.isDarkMode && music != null && MusicPreferences.isMusicDownloaded(
                this,
                music.music
            ) && !TextUtils.isEmpty(music.name)
        if (canShowName) {
            musicNameText?.visibility = View.VISIBLE
            musicNameText?.text = music?.name
        } else {
            musicNameText?.visibility = View.GONE
        }
        // With no track or no duration the label is hidden; otherwise TimeFormatter formats the
        // duration.
        if (music?.duration == null) {
            durationText?.visibility = View.GONE
        } else {
            durationText?.text =
                TimeFormatter.format((music?.duration) ?: 0)
            durationText?.visibility = View.VISIBLE
        }
        val volume = settings.textScale
        MusicPlayer.getInstance().setVolume(volume)
        musicSeekBar?.progress = (volume * 100).toInt()
    }

    /**
     * Posted with runOnUiThread so the views are only touched on the UI thread, whichever thread
     * reports the change. It swaps the animation and repeats the cover and name logic of
     * refreshMusicInfo, without duration or volume.
     */
    override fun onPlayStateChanged(isPlaying: Boolean) {
        runOnUiThread {
            if (isPlaying) {
                startPlayAnimation()
            } else {
                stopPlayAnimation()
            }
            val settings = SettingsStore
            val music = MusicConfig.findMusicById(this@SoundOptionsActivity, settings.selectedLanguage)
            if (coverImage != null) {
                ImageLoader.load(this@SoundOptionsActivity, music?.coverPath).into(coverImage!!)
            }
            val canShowName =
                settings.isDarkMode && music != null && MusicPreferences.isMusicDownloaded(
                    this@SoundOptionsActivity,
                    music.music
                ) && !TextUtils.isEmpty(music.name)
            if (canShowName) {
                musicNameText?.visibility = View.VISIBLE
                musicNameText?.text = music?.name
            } else {
                musicNameText?.visibility = View.GONE
            }
        }
    }

    /**
     * Writes the flag to SettingsStore.isAnalyticsEnabled and stamps the time; the callers pass
     * false after a track skip and togglePlayPause's result after play/pause.
     */
    private fun setMusicAutoPlay(isPlay: Boolean) {
        SettingsStore.isAnalyticsEnabled = isPlay
        TimestampPrefs
            .saveCurrentTime(StringDecoder.decode("", ""))
    }

    /**
     * Writes SettingsStore.wifiOnly; onMusicSwitchChanged reads it to pick the event value.
     */
    private fun setOtherAppSelected(isNeedPlay: Boolean) {
        SettingsStore.wifiOnly = isNeedPlay
        TimestampPrefs
            .saveCurrentTime(StringDecoder.decode("", ""))
    }

    /**
     * SettingsStore.isDarkMode doubles as the music-selected flag that refreshMusicInfo, onResume
     * and onMusicSwitchChanged read.
     */
    private fun setMusicSelected(isShow: Boolean) {
        //是否展示选择音乐播放
        SettingsStore.isDarkMode = isShow
        TimestampPrefs
            .saveCurrentTime(StringDecoder.decode("", ""))
    }

    /**
     * Turning on shows the player and other-app rows. Playback starts only if isDarkMode is set, a
     * selection exists and sourceType is 2; otherwise the animation is stopped. Turning off pauses
     * playback and hides both rows.
     */
    private fun onMusicSwitchChanged(isChecked: Boolean) {
        if (isChecked) {
            // 开启：显示播放控件
            val settings = SettingsStore
            if (settings.isDarkMode && settings.selectedLanguage.isNotEmpty() && sourceType == 2) {
                startPlayAnimation()
                MusicPlayer.getInstance().playMusicById(this, settings.selectedLanguage)
            } else {
                stopPlayAnimation()
            }
            musicPlayLayout?.visibility = View.VISIBLE
            otherAppLayout?.visibility = View.VISIBLE
            // The event value depends on isDarkMode, and on wifiOnly when isDarkMode is set.
            EventLogger.logEvent(this, StringDecoder.decode("", ""), if (settings.isDarkMode) {
                if (settings.wifiOnly) {
                    StringDecoder.decode("", "")
                } else {
                    StringDecoder.decode("", "")
                }
            } else {
                StringDecoder.decode("", "")
            })
            EventLogger.logEvent(this, StringDecoder.decode("", ""), StringDecoder.decode("", ""))
        } else {
            val instance = MusicPlayer.getInstance()
            instance.pause()
            stopPlayAnimation()
            // 关闭自动更新：隐藏播放控件
            musicPlayLayout?.visibility = View.GONE
            otherAppLayout?.visibility = View.GONE
            EventLogger.logEvent(this, StringDecoder.decode("", ""), StringDecoder.decode("", ""))
        }
        // Saved after the branch, so the checks above still see the stored state before this
        // change.
        SettingsStore.isAutoUpdate = isChecked
        TimestampPrefs
            .saveCurrentTime(StringDecoder.decode("", ""))
    }

    /**
     * A checked switch means not muted. Turning it back on reloads the bar from the stored volume;
     * turning it off also calls AdManager.muteAudio.
     */
    private fun onSoundSwitchChanged(isChecked: Boolean) {
        SoundSettings.setSoundMuted(!isChecked)
        TimestampPrefs
            .saveCurrentTime(StringDecoder.decode("", ""))
        if (isChecked) {
            soundSeekBar?.progress =
                (SoundSettings.getSoundVolume() * 100).toInt()
            soundGroup?.visibility = View.VISIBLE
        } else {
            soundGroup?.visibility = View.GONE
            AdManager.getInstance().muteAudio(this)
        }
    }

    /**
     * Also swaps the play button to the pause icon and starts the indicator only if its drawable
     * is an AnimationDrawable.
     */
    private fun startPlayAnimation() {
        startCoverRotation()
        playButton?.setImageResource(R.drawable.ic_music_pause)
        musicPlayIcon?.visibility = View.VISIBLE
        val drawable = musicPlayIcon?.drawable
        if (drawable is AnimationDrawable) {
            drawable.start()
        }
    }

    /**
     * Cancels the rotation and resets the cover to 0 degrees, so playback always restarts the spin
     * from upright.
     */
    private fun stopPlayAnimation() {
        playButton?.setImageResource(R.drawable.ic_music_play)
        musicPlayIcon?.visibility = View.INVISIBLE
        val drawable = musicPlayIcon?.drawable
        if (drawable is AnimationDrawable) {
            drawable.stop()
        }
        rotateAnimator?.cancel()
        coverImage?.let { it.rotation = 0f }
        coverImage?.clearAnimation()
    }

    /**
     * Creates a new animator on each call. It goes from 0 to 359 degrees over 15000 ms with linear
     * timing, about one turn every 15 s; repeatCount -1 means it repeats without end.
     */
    private fun startCoverRotation() {
        coverImage?.let {
            val animator = ObjectAnimator.ofFloat(it, StringDecoder.decode("", ""), 0f, 359f)
            // 无限循环
            animator.repeatCount = -1
            animator.interpolator = LinearInterpolator()
            animator.duration = 15000L
            animator.start()
            rotateAnimator = animator
        }
    }

    /**
     * Same pattern as initSoundSection, but the level comes from MeasureSettings and muting from
     * AdManager. Releasing the bar saves the level and speaks test_result_tip as a sample.
     */
    private fun initVoiceSection() {
        voiceSeekBar?.progress = (MeasureSettings.getVoiceVolume() * 100).toInt()
        voiceSwitch?.isChecked = !AdManager.isVoiceMuted()
        voiceSeekBar?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                AdManager.getInstance().muteAudio(this@SoundOptionsActivity)
            }

            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                val volume: Float = ((seekBar?.progress ?: 0) / 100f)
                Logger.log("volume=" + volume)
                MeasureSettings.setVoiceVolume(volume)
                TimestampPrefs
                    .saveCurrentTime(StringDecoder.decode("", ""))
                AdManager.getInstance().speak(this@SoundOptionsActivity,
                    getString(R.string.test_result_tip), true)
            }
        })
        voiceSwitch?.setOnCheckedChangeListener { _, isChecked ->
            onVoiceSwitchChanged(isChecked)
        }
        if (!AdManager.isVoiceMuted()) {
            voiceGroup?.visibility = View.VISIBLE
        } else {
            voiceGroup?.visibility = View.GONE
        }
    }

    /**
     * Mirrors onSoundSwitchChanged: a checked switch clears the AdManager voice mute and reloads
     * the bar from the stored level.
     */
    private fun onVoiceSwitchChanged(isChecked: Boolean) {
        AdManager.setVoiceMuted(!isChecked)
        TimestampPrefs
            .saveCurrentTime(StringDecoder.decode("", ""))
        if (isChecked) {
            voiceSeekBar?.progress = (MeasureSettings.getVoiceVolume() * 100).toInt()
            voiceGroup?.visibility = View.VISIBLE
        } else {
            voiceGroup?.visibility = View.GONE
        }
    }

    private fun onOkBackClick(view: View) {
        onBackPressed()
    }

    private fun onCloseClick(view: View) {
        onBackPressed()
    }

    private fun onOkClick(view: View) {
        onBackPressed()
    }

    /**
     * Both the music checkbox and its label set wifiOnly to true, log an event and move the UI to
     * the music choice.
     */
    private fun onMusicCheckClick(view: View) {
        setOtherAppSelected(true)
        EventLogger.logEvent(this, StringDecoder.decode("", ""), StringDecoder.decode("", ""))
        showMusicSelected()
    }

    private fun onMusicTextClick(view: View) {
        setOtherAppSelected(true)
        EventLogger.logEvent(this, StringDecoder.decode("", ""), StringDecoder.decode("", ""))
        showMusicSelected()
    }

    /**
     * Checks music and unchecks the other app, then saves isDarkMode as true. If the selected
     * track is downloaded and named, it shows the name and calls playIfAllowed; otherwise the name
     * is hidden.
     */
    private fun showMusicSelected() {
        musicCheckBox?.isChecked = true
        otherAppCheckBox?.isChecked = false
        setMusicSelected(true)
        musicGroup?.visibility = View.VISIBLE
        val settings = SettingsStore
        val music = MusicConfig.findMusicById(this, settings.selectedLanguage)
        if (music != null && MusicPreferences.isMusicDownloaded(
                this,
                music.music
            ) && !TextUtils.isEmpty(music.name)
        ) {
            musicNameText?.visibility = View.VISIBLE
            musicNameText?.text = music.name
            MusicPlayer.getInstance().playIfAllowed()
        } else {
            musicNameText?.visibility = View.GONE
        }
        appCover?.setImageResource(R.drawable.ic_music_other)
    }

    /**
     * The three music entries open MusicSettingActivity with mode 1; the app cover and other-app
     * arrow use mode 2. Each applies the music theme first.
     */
    private fun onPlayIconClick(view: View) {
        MusicThemeHelper.applyMusicTheme()
        MusicSettingActivity.start(this, sourceType, 1)
    }

    private fun onMusicNameClick(view: View) {
        MusicThemeHelper.applyMusicTheme()
        MusicSettingActivity.start(this, sourceType, 1)
    }

    private fun onMusicCoverClick(view: View) {
        MusicThemeHelper.applyMusicTheme()
        MusicSettingActivity.start(this, sourceType, 1)
    }

    private fun onAppCoverClick(view: View) {
        MusicThemeHelper.applyMusicTheme()
        MusicSettingActivity.start(this, sourceType, 2)
    }

    /**
     * If playPreviousMusic fails, a download-failed toast is shown. If it succeeds, the time is
     * stamped twice (here and inside setMusicAutoPlay) and the auto-play flag is set to false.
     */
    private fun onPreviousClick(view: View) {
        EventLogger.logEvent(this, StringDecoder.decode("", ""), StringDecoder.decode("", ""))
        val success = MusicPlayer.getInstance().playPreviousMusic()
        if (!success) {
            showDownloadFailed()
        } else {
            TimestampPrefs
                .saveCurrentTime(StringDecoder.decode("", ""))
            setMusicAutoPlay(false)
        }
    }

    /**
     * Checks first that something playable exists. The logged event reflects the state before
     * toggling, and the stored flag is togglePlayPause's return value.
     */
    private fun onPlayClick(view: View) {
        if (!hasAvailableMusic()) {
            showDownloadFailed()
        } else {
            val instance = MusicPlayer.getInstance()
            if (instance.isPlaying()) {
                EventLogger.logEvent(this, StringDecoder.decode("", ""), StringDecoder.decode("", ""))
            } else {
                EventLogger.logEvent(this, StringDecoder.decode("", ""), StringDecoder.decode("", ""))
            }
            setMusicAutoPlay(instance.togglePlayPause())
        }
    }

    /**
     * Returns true at once if the selected id is non-empty and downloaded. Otherwise it walks
     * buildTrackList in order and adopts the first downloaded track as the selection. For example,
     * with selection "" and list [a not downloaded, b downloaded], it stores b and returns true.
     * An empty list or no downloads returns false.
     */
    private fun hasAvailableMusic(): Boolean {
        val selectedMusic = SettingsStore.selectedLanguage
        val selectedMusicExists =
            selectedMusic.isNotEmpty() && MusicPreferences.isMusicDownloaded(
                this,
                selectedMusic
            )
        if (selectedMusicExists) {
            return true
        }
        val playlist = MusicPlayer.getInstance().buildTrackList(this)
        if (playlist.isEmpty()) {
            return false
        }
        for (track in playlist) {
            if (MusicPreferences.isMusicDownloaded(this, track.id)) {
                SettingsStore.selectedLanguage = track.id
                TimestampPrefs
                    .saveCurrentTime(StringDecoder.decode("", ""))
                return true
            }
        }
        return false
    }

    /**
     * Same flow as onPreviousClick, using playNextMusic.
     */
    private fun onNextClick(view: View) {
        EventLogger.logEvent(this, StringDecoder.decode("", ""), StringDecoder.decode("", ""))
        val success = MusicPlayer.getInstance().playNextMusic()
        if (!success) {
            showDownloadFailed()
        } else {
            TimestampPrefs
                .saveCurrentTime(StringDecoder.decode("", ""))
            setMusicAutoPlay(false)
        }
    }

    /**
     * Same flow as onPreviousClick, using playRandomMusic.
     */
    private fun onRandomClick(view: View) {
        EventLogger.logEvent(this, StringDecoder.decode("", ""), StringDecoder.decode("", ""))
        val success = MusicPlayer.getInstance().playRandomMusic()
        if (!success) {
            showDownloadFailed()
        } else {
            TimestampPrefs
                .saveCurrentTime(StringDecoder.decode("", ""))
            setMusicAutoPlay(false)
        }
    }

    /**
     * Both other-app clicks pass false, so they also save the choice, pause the music and open
     * MusicSettingActivity.
     */
    private fun onOtherAppCheckClick(view: View) {
        EventLogger.logEvent(this, StringDecoder.decode("", ""), StringDecoder.decode("", ""))
        selectOtherApp(false)
    }

    private fun onOtherAppTextClick(view: View) {
        EventLogger.logEvent(this, StringDecoder.decode("", ""), StringDecoder.decode("", ""))
        selectOtherApp(false)
    }

    private fun onOtherAppEnterClick(view: View) {
        MusicThemeHelper.applyMusicTheme()
        MusicSettingActivity.start(this, sourceType, 2)
    }

    /**
     * Checks the other app and hides the music row, name and indicator. Only when isAutoJump is
     * false does it also set isDarkMode to false, pause, and open MusicSettingActivity in mode 2.
     */
    private fun selectOtherApp(isAutoJump: Boolean) {
        otherAppCheckBox?.isChecked = true
        musicCheckBox?.isChecked = false
        musicGroup?.visibility = View.GONE
        musicNameText?.visibility = View.GONE
        musicPlayIcon?.visibility = View.INVISIBLE
        if (!isAutoJump) {
            setMusicSelected(false)
            MusicPlayer.getInstance().pauseIfPlaying()
            MusicThemeHelper.applyMusicTheme()
            MusicSettingActivity.start(this, sourceType, 2)
        }
    }

    private fun showDownloadFailed() {
        val toast = ToastCompat()
        toast.show(this, getString(R.string.download_failed), 0)
    }

    override fun finish() {
        super.finish()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        Logger.log(StringDecoder.decode("", ""))
    }

    /**
     * Wraps the superclass delegate in ForwardingAppCompatDelegate on the first call, then returns
     * the cached wrapper.
     */
    override fun getDelegate(): AppCompatDelegate {
        if (appCompatDelegate == null) {
            appCompatDelegate = ForwardingAppCompatDelegate(super.getDelegate())
        }
        return appCompatDelegate!!
    }

    /**
     * The summary is built from the switches after super.onDestroy and logged as before->after.
     * With sourceType 1 the player is paused and released here.
     */
    override fun onDestroy() {
        super.onDestroy()
        val settings = buildSettingsSummary()
        //页面退出时把设置变化的观察，一次性上报
        EventLogger.logEvent(this, StringDecoder.decode("", ""), "" + lastAutoUpdate + "->" + settings)
        if (sourceType == 1) {
            MusicPlayer.getInstance().pause()
            MusicPlayer.getInstance().release()
        }
        MusicPlayer.getInstance().removeListener(this)
    }

    /**
     * After refreshing the info, isDarkMode picks the music or other-app state, and the animation
     * follows isPlaying. selectOtherApp(true) only updates the UI, so resuming never reopens
     * MusicSettingActivity.
     */
    override fun onResume() {
        super.onResume()
        refreshMusicInfo()
        val settings = SettingsStore
        if (settings.isDarkMode) {
            showMusicSelected()
            val instance = MusicPlayer.getInstance()
            if (instance.isPlaying()) {
                startPlayAnimation()
            } else {
                stopPlayAnimation()
            }
        } else {
            selectOtherApp(true)
        }
    }

    /**
     * With sourceType 1, music pauses when the screen is hidden, but not during a configuration
     * change such as rotation and not while finishing, since onDestroy pauses and releases in that
     * case.
     */
    override fun onStop() {
        super.onStop()
        if (!isFinishing) {
            if (sourceType == 1 && !isChangingConfigurations) {
                MusicPlayer.getInstance().pauseIfPlaying()
                stopPlayAnimation()
            }
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
    }

    /**
     * Joins three labels chosen by the voice, sound and music switches (in that order), plus sound
     * volume, sound mute and music volume. For example:
     * "<voice>,<sound>,<music>,soundvolume=0.5,isoundMute=false,musicVolume=0.8".
     */
    private fun buildSettingsSummary(): String {
        val autoUpdate = if (voiceSwitch?.isChecked == true) {
            StringDecoder.decode("", "")
        } else {
            StringDecoder.decode("", "")
        }
        val sound = if (soundSwitch?.isChecked == true) {
            StringDecoder.decode("", "")
        } else {
            StringDecoder.decode("", "")
        }
        val measure = if (musicSwitch?.isChecked == true) {
            StringDecoder.decode("", "")
        } else {
            StringDecoder.decode("", "")
        }
        val soundVolume = SoundSettings.getSoundVolume()
        val isSoundMute = SoundSettings.isSoundMuted()
        val musicVolume = SettingsStore.textScale
        return autoUpdate + "," + sound + "," + measure + ",soundvolume=" + soundVolume + ",isoundMute=" + isSoundMute + ",musicVolume=" + musicVolume
    }
    companion object {
        /**
         * Does nothing for a null context; otherwise starts the screen with type stored as an int
         * extra.
         */
        fun start(context: Context?, type: Int) {
            context?.let {
                val intent = Intent(it, SoundOptionsActivity::class.java)
                intent.putExtra(StringDecoder.decode("", ""), type)
                it.startActivity(intent)
            }
        }
    }
}
