/*
 * Plays SoundConfig requests strictly one after another. play() hands each request to a rendezvous
 * channel from its own IO coroutine, and a single consumer coroutine takes them in turn. For each
 * one it reads the file's duration and plays it through SoundPool, or through ExoPlayer on the
 * main dispatcher when useExoPlayer is set or the clip is longer than the threshold. The consumer
 * suspends until each clip ends, either with a delay of the clip's duration or by awaiting a
 * deferred that ExoPlayerListener completes, so clips never overlap. stop() halts whatever is
 * sounding and cancels the consumer together with its scope, and the next play() rebuilds both.
 */
package app.audio

import analytics.AppContextHolder
import android.annotation.SuppressLint
import android.media.AudioAttributes
import android.media.MediaMetadataRetriever
import android.media.SoundPool
import android.net.Uri
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import app.audio2.AudioLog
import app.audio2.AudioPrefs
import audio.SoundConfig
import kotlin.coroutines.cancellation.CancellationException
import kotlin.coroutines.resume
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import settings.MeasureSettings

/**
 * 声音通道播放器
 * 统一管理声音通道，支持根据音频时长选择播放方式：
 * - 音频时长 <= AppConfig.soundDurationThreshold 使用 SoundPool（低延迟）
 * - 音频时长 > AppConfig.soundDurationThreshold 使用 ExoPlayer（支持长音频）
 * - 支持音量配置（从 MeasureSettings.volume 读取）、停止播放
 * - 使用 ExoPlayer 播放时，如果 appContext 为空则跳过播放（不回调 finishedListener）
 */
object SoundChannelPlayer {
    
    /**
     * Hosts both the consumer loop and every per-request sender. Cancelling it in stop() also
     * drops any sends still suspended on loadChannel, so queued requests are lost rather than
     * played later.
     */
    private var scope: CoroutineScope? = null
    /**
     * Kept separate from scope and never cancelled by stop(), so the unload drain that stop()
     * launches here outlives the cancellation of scope.
     */
    private var consumerScope: CoroutineScope? = null

    /**
     * Created lazily on the first ExoPlayer request and reused for later ones. It is replaced only
     * when resetting it throws.
     */
    @Volatile
    private var exoPlayer: ExoPlayer? = null
    /**
     * Guards both stop paths: they touch exoPlayer only while this is true.
     */
    @Volatile
    private var isExoPlaying = false

    /**
     * At most one consumer exists at a time. A null value makes the next startSending launch a
     * fresh one.
     */
    private var consumerJob: Job? = null
    @Volatile
    private var soundPool: SoundPool? = createSoundPool()
    @Volatile
    private var loadChannel: Channel<SoundConfig>? = Channel()
    @Volatile
    private var unloadChannel: Channel<SoundConfig>? = Channel(100)

    /**
     * -1 means no SoundPool stream is sounding. stop() calls soundPool.stop only when the value is
     * above -1.
     */
    @Volatile
    private var currentStreamId = -1
    
    /**
     * Returns null when scope is null. The loop ends only on cancellation or a closed channel, and
     * receive() suspends while the queue is empty.
     */
    private fun getAConsumerJob(): Job? {
        return scope?.launch {
            while (loadChannel != null && !loadChannel!!.isClosedForReceive) {
                val config = loadChannel!!.receive()
                // 读取音频文件的时长
                val duration = readDuration(config)
                // Stores the duration on the shared config so later readers of the request see it,
                // truncated to Int.
                config.duration = duration.toInt()
                AudioLog.logDebug("音频时长: ${duration}ms, 文件: ${config.originalName}")
                // 根据时长选择播放方式
                if (config.useExoPlayer || duration > AppConfig.soundDurationThreshold) {
                    // 使用 ExoPlayer 播放（长音频或明确指定使用 ExoPlayer）
                    withContext(Dispatchers.Main) {
                        // withContext suspends the consumer until ExoPlayer playback finishes,
                        // times out or fails, so the next request waits just as it does for
                        // SoundPool. ExoPlayer is built and driven on the main thread here.
                        playWithExoPlayer(config, duration)
                    }
                } else {
                    // 使用 SoundPool 播放（短音频，低延迟）
                    val configResult: SoundConfig = loadSound(config)
                    // loadSound sets id to -1 on any load failure. Such a request is skipped
                    // silently and its finishedListener is never called.
                    if (configResult.id > 0) {
                        val volume = MeasureSettings.getVolume()
                        val playerRate = AudioPrefs.playRate
                        // Left and right channels both get the settings volume; priority is 1,
                        // loop 0 plays the sample once, and the rate comes from AudioPrefs.
                        val streamId: Int? = soundPool?.play(
                            configResult.id,
                            volume,
                            volume,
                            1,
                            0,
                            playerRate
                        )
                        // A null soundPool yields 0 here rather than -1.
                        currentStreamId = streamId ?: 0
                        AudioLog.logDebug(
                            "SoundPool播放中... ${configResult.id},duration=$duration,originalName ${configResult.originalName}"
                        )
                        // 使用读取到的时长估算播放完成时间
                        delay(duration)
                        // When readDuration returned 0, the delay above returns at once and the
                        // next request starts immediately.
                        currentStreamId = -1
                        // The unload runs in a child coroutine so the consumer does not wait on it;
                        // the finished sample is released from the pool right after playback.
                        launch {
                            soundPool?.unload(configResult.id)
                        }
                        // Called on the IO consumer thread, not on the main thread.
                        config.finishedListener?.onFinished(config.originalName)
                        AudioLog.logDebug("SoundPool播放完成 ${config.id} originalName ${config.originalName}")
                    }
                }
            }
        }
    }
    
    /**
     * 读取音频文件的持续时长
     * @param config 声音配置
     * @return 音频时长（毫秒），如果读取失败返回 0
     */
    private fun readDuration(config: SoundConfig): Long {
        // Example: a duration key of "3500" gives 3500. A missing key falls back to config.delay,
        // and any exception gives 0. The retriever is released in every case.
        val retriever = MediaMetadataRetriever()
        return try {
            retriever.setDataSource(config.file.absolutePath)
            val duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
            duration?.toLong() ?: config.delay
        } catch (e: Throwable) {
            e.printStackTrace()
            0L
        } finally {
            retriever.release()
        }
    }
    
    private fun createSoundPool(): SoundPool {
        // maxStreams caps how many SoundPool streams can sound at once. Usage and content type
        // both come from AppConfig.soundPoolConfig.
        return SoundPool.Builder()
            .setMaxStreams(AppConfig.soundPoolConfig.maxStreams)
            .setAudioAttributes(
                AudioAttributes.Builder()
                    .setUsage(AppConfig.soundPoolConfig.usage)
                    .setContentType(AppConfig.soundPoolConfig.contentType)
                    .build()
            )
            .build()
    }
    
    private suspend fun loadSound(config: SoundConfig): SoundConfig {
        // Replaces the pool's single load-complete listener on every call. This works because the
        // consumer loads one sample at a time. Status 0 marks success. Both resume sites check
        // isActive, so the continuation is resumed at most once, and a cancelled load is not
        // resumed.
        return suspendCancellableCoroutine { continuation ->
            soundPool?.setOnLoadCompleteListener { _, sampleId, status ->
                if (status == 0) {
                    config.id = sampleId
                } else {
                    config.id = -1
                }
                if (continuation.isActive) {
                    AudioLog.logDebug("load completed $config")
                    // 加载完成后直接播放
                    continuation.resume(config)
                }
            }
            val fileName = config.file.path
            // 开始加载音频
            val loadId = soundPool?.load(fileName, 1)
            AudioLog.logDebug("loading....$config},loadID=$loadId")
            // A null pool or a load id of 0 counts as failure and resumes immediately with id -1,
            // without waiting for a callback that will not come.
            if ((loadId ?: 0) == 0 && continuation.isActive) {
                config.id = -1
                continuation.resume(config)
            }
        }
    }
    
    
    /**
     * With isClear set, stop() cancels the scope and the consumer first. startSending then creates
     * new ones, so this request is played next and earlier queued sends are dropped.
     */
    @SuppressLint("CheckResult")
    @JvmStatic
    fun play(config: SoundConfig) {
        ensurePools()
        if (config.isClear) {
            stop()
        }
        startSending(config)
    }
    
    /**
     * 使用 ExoPlayer 播放音频
     * @param config 声音配置
     * @param duration 音频时长（毫秒）
     */
    private suspend fun playWithExoPlayer(config: SoundConfig, duration: Long) {
        // 如果应用上下文为空，无法创建 ExoPlayer，跳过播放
        val context = AppContextHolder.context
        // Unlike the other early exits below, this path does not call finishedListener.
        if (context == null) {
            AudioLog.logDebug("appContext为空，无法创建ExoPlayer，跳过播放: ${config.originalName}")
            // 不回调 finishedListener，因为音频没有被播放
            return
        }
        
        try {
            // 检查音频文件是否存在
            if (!config.file.exists()) {
                AudioLog.logDebug("音频文件不存在: ${config.file.absolutePath}")
                // 文件不存在，不播放，但回调 finishedListener 表示任务完成
                config.finishedListener?.onFinished(config.originalName)
                return
            }
            
            isExoPlaying = true
            
            // 创建或复用 ExoPlayer 实例
            if (exoPlayer == null) {
                try {
                    exoPlayer = ExoPlayer.Builder(context).build()
                    AudioLog.logDebug("创建新的ExoPlayer实例成功")
                } catch (e: Exception) {
                    AudioLog.logDebug("创建ExoPlayer失败: ${e.message}")
                    config.finishedListener?.onFinished(config.originalName)
                    return
                }
            } else {
                // 复用现有实例，重置状态
                try {
                    // Clears the previous item before reuse, so the new MediaItem is the only one
                    // queued.
                    exoPlayer!!.stop()
                    exoPlayer!!.clearMediaItems()
                    AudioLog.logDebug("重用现有ExoPlayer实例")
                } catch (e: Exception) {
                    AudioLog.logDebug("重置ExoPlayer失败: ${e.message}")
                    // 如果重置失败，创建新实例
                    try {
                        exoPlayer?.release()
                        exoPlayer = ExoPlayer.Builder(context).build()
                        AudioLog.logDebug("重新创建ExoPlayer实例成功")
                    } catch (e2: Exception) {
                        AudioLog.logDebug("重新创建ExoPlayer也失败: ${e2.message}")
                        config.finishedListener?.onFinished(config.originalName)
                        return
                    }
                }
            }
            
            // 设置音量（从 MeasureSettings.volume 读取）
            val volume = MeasureSettings.getVolume()
            exoPlayer!!.volume = volume
            
            // Shared by the listener and the timeout branch, so at most one of them calls
            // finishedListener for this playback.
            val finishedFlag = Ref.BooleanRef()
            val completion = CompletableDeferred<Unit>()
            
            // 设置播放完成监听器
            val listener = ExoPlayerListener(config, finishedFlag, completion)
            // Added before prepare() so that early state and error callbacks already reach this
            // listener.
            exoPlayer!!.addListener(listener)
            
            // 创建 MediaItem 并设置到播放器
            val uri = Uri.fromFile(config.file)
            AudioLog.logDebug("创建MediaItem，文件路径: ${config.file.absolutePath}, Uri: $uri")
            val mediaItem = MediaItem.fromUri(uri)
            exoPlayer!!.setMediaItem(mediaItem)
            
            AudioLog.logDebug("ExoPlayer准备播放: ${config.originalName}")
            
            // 准备播放器（这会触发onPlaybackStateChanged和onPlayerError等回调）
            exoPlayer!!.prepare()
            
            // 开始播放
            exoPlayer!!.play()
            
            AudioLog.logDebug("ExoPlayer开始播放: ${config.originalName}, 预计时长: ${duration}ms")
            
            try {
                // 等待播放完成，添加额外缓冲时间以确保非循环播放不会提前截断
                withTimeout(duration + config.delay + 10000) {
                    completion.await()
                }
            } catch (e: TimeoutCancellationException) {
                // 超时处理
                AudioLog.logDebug("ExoPlayer播放超时: ${config.originalName}")
                stopExoPlayerInternal()
                if (!finishedFlag.element) {
                    finishedFlag.element = true
                    config.finishedListener?.onFinished(config.originalName)
                }
            } finally {
                // 清理监听器（在finally块中确保在所有情况下都清理）
                try {
                    // Without this, the reused player would keep old listeners. They would fire
                    // for later clips, but their flags are already set.
                    exoPlayer?.removeListener(listener)
                } catch (e: Exception) {
                    AudioLog.logDebug("移除ExoPlayer监听器时发生错误: ${e.message}")
                }
            }
        } catch (e: CancellationException) {
            // 协程被取消，静默停止
            AudioLog.logDebug("ExoPlayer播放被中断，静默停止: ${config.originalName}")
            // Reached when stop() cancels the consumer mid-playback. stop() has usually cleared
            // isExoPlaying already, which makes this call a no-op, and finishedListener is not
            // called.
            stopExoPlayerInternal()
        } catch (e: Exception) {
            // 捕获所有异常，防止崩溃
            AudioLog.logDebug("ExoPlayer播放异常: ${e.message}, 文件: ${config.originalName}")
            AudioLog.logDebug("异常堆栈: ${e.stackTraceToString()}")
            // Resets the flag so a later stop() does not touch a player left in an unknown state.
            isExoPlaying = false
            config.finishedListener?.onFinished(config.originalName)
        }
    }
    
    /**
     * ExoPlayer 播放监听器
     */
    class ExoPlayerListener(
        private val config: SoundConfig,
        private val finishedFlag: Ref.BooleanRef,
        private val completion: CompletableDeferred<Unit>
    ) : Player.Listener {
        /**
         * STATE_ENDED is the only state that completes playback. STATE_IDLE only logs, so a player
         * that falls idle without an error is released by the timeout in playWithExoPlayer.
         */
        override fun onPlaybackStateChanged(playbackState: Int) {
            when (playbackState) {
                Player.STATE_ENDED -> {
                    handleFinished()
                }
                Player.STATE_IDLE -> {
                    // 播放器空闲，可能播放失败
                    if (!finishedFlag.element) {
                        AudioLog.logDebug("ExoPlayer进入空闲状态，可能播放失败: ${config.originalName}")
                    }
                }
                Player.STATE_BUFFERING -> {
                    // 缓冲中，忽略
                }
                Player.STATE_READY -> {
                    // 准备就绪
                    AudioLog.logDebug("ExoPlayer播放器准备就绪: ${config.originalName}")
                }
            }
        }
        
        /**
         * Completes the deferred so the awaiting coroutine returns, then reports completion. The
         * flag stops the timeout branch from reporting a second time.
         */
        override fun onPlayerError(error: PlaybackException) {
            AudioLog.logDebug("ExoPlayer播放错误: ${error.message}, 文件: ${config.originalName}")
            AudioLog.logInfo("错误代码: ${error.errorCode}, 错误类型: ${error.errorCodeName}")
            if (AppConfig.DEBUG) {
                AudioLog.logInfo("异常堆栈: ${error.stackTraceToString()}")
            }
            
            // 清理播放状态
            SoundChannelPlayer.isExoPlaying = false
            
            // 即使播放失败，也要回调 finishedListener，确保任务能够完成
            if (!finishedFlag.element) {
                finishedFlag.element = true
                completion.complete(Unit)
                config.finishedListener?.onFinished(config.originalName)
            }
        }
        
        /**
         * Clears isExoPlaying before completing the deferred, so a stop() arriving after the end
         * does not stop the player again.
         */
        private fun handleFinished() {
            if (!finishedFlag.element) {
                finishedFlag.element = true
                AudioLog.logDebug("ExoPlayer播放完成 ${config.originalName}")
                SoundChannelPlayer.isExoPlaying = false
                completion.complete(Unit)
                config.finishedListener?.onFinished(config.originalName)
            }
        }
    }

    
    /**
     * Runs on every play() and refills any null pool or channel field.
     */
    private fun ensurePools() {
        if (soundPool == null) {
            soundPool = createSoundPool()
        }
        if (loadChannel == null) {
            loadChannel = Channel()
        }
        if (unloadChannel == null) {
            unloadChannel = Channel()
        }
    }
    
    /**
     * Each request gets its own sender coroutine, which suspends on the rendezvous channel. The
     * order in which senders reach send on the IO dispatcher decides the playing order, and that
     * order need not match the order of play() calls.
     */
    private fun startSending(config: SoundConfig) {
        if (scope == null) {
            scope = CoroutineScope(Dispatchers.IO)
        }
        if (consumerScope == null) {
            consumerScope = CoroutineScope(Dispatchers.IO)
        }
        if (consumerJob == null) {
            consumerJob = getAConsumerJob()
        }
        scope?.launch {
            AudioLog.logDebug("sendToPlay.."+config.toString())
            loadChannel?.send(config)
        }
    }

    
    /**
     * 停止 ExoPlayer 播放的内部方法（不触发清理逻辑）
     */
    private fun stopExoPlayerInternal() {
        try {
            // Acts only while isExoPlaying is true. Unlike stop(), it also clears the media items.
            if (exoPlayer != null && isExoPlaying) {
                exoPlayer!!.stop()
                exoPlayer!!.clearMediaItems()
                isExoPlaying = false
                AudioLog.logDebug("ExoPlayer内部停止完成")
            }
        } catch (e: Exception) {
            AudioLog.logDebug("停止ExoPlayer内部方法时发生错误: ${e.message}")
            isExoPlaying = false
        }
    }
    
    fun stop() {
        AudioLog.logDebug("stop play----------------------" + currentStreamId + " unloadChannel=" + unloadChannel?.isEmpty)
        // Stops only the stream that was last started. The sample itself is unloaded by the
        // consumer after its delay.
        if(currentStreamId>-1) {
            soundPool?.stop(currentStreamId)
            currentStreamId = -1
        }
        if (isExoPlaying) {
            if (exoPlayer != null) {
                try {
                    exoPlayer!!.stop()
                    AudioLog.logDebug("ExoPlayer已停止")
                } catch (e: Exception) {
                    AudioLog.logDebug("停止ExoPlayer时发生错误: ${e.message}")
                }
                isExoPlaying = false
            }
        }
        // Cancelling the consumer interrupts a SoundPool delay or an ExoPlayer await. Neither path
        // calls finishedListener afterwards.
        consumerJob?.cancel()
        consumerJob = null
        // Setting scope to null forces startSending to create a new scope and a new consumer on
        // the next play().
        scope?.cancel()
        scope = null
        // 清空并卸载未卸载的音频
        if (unloadChannel?.isEmpty == false) {
            // 清空所有待卸载的音频
            consumerScope?.launch {
                // Checks isEmpty before each receive, so the loop ends once the channel is empty
                // instead of suspending. Only ids above 0 refer to loaded samples.
                while (unloadChannel != null && !unloadChannel!!.isEmpty) {
                    val config = unloadChannel!!.receive()
                    if (config.id > 0) {
                        val unloadSuccess = soundPool?.unload(config.id)
                        AudioLog.logDebug(
                            "id=" + config.id + ",originaName=" + config.originalName + ",unloadSuccess=" + unloadSuccess
                        )
                    }
                }
            }
        }
    }
}
