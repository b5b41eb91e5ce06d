/*
 * Starts app resources at launch. initResources first sets the explore config. It then launches a
 * GlobalScope coroutine that preloads music and checks each stored mp3 against its expected MD5,
 * re-downloading any mismatch. Next it sets up TTS through AdManager. Last, it launches a second
 * coroutine that downloads workout audio. Both coroutines run on GlobalScope, unbound to any
 * lifecycle, and report failures to ErrorReporter rather than crashing.
 */
package yoga.beginners.workout.dailyyoga.weightloss.utils

import android.content.Context
import analytics.AppContextHolder
import analytics.EventLogger
import app.common.StringDecoder
import app.music2.ErrorReporter
import app.music2.MusicDownloader
import app.music2.MusicPreferences
import app.music2.MusicStorage
import app.settings.AppPrefs
import checksum.FileMd5Utils
import explore.ExploreConfigFactory
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import locale.LocaleHelper as LocaleManager
import logging.Logger
import music.MusicConfig
import yoga.beginners.workout.dailyyoga.weightloss.base.MainApplication
import app.Analytics
import speech.AdManager
import yoga.beginners.workout.dailyyoga.weightloss.activity.SplashActivity
import yoga.beginners.workout.dailyyoga.weightloss.music.data.MusicDataManager
import java.io.File

object InitResUtils {

    // Re-downloads a music file whose checksum matches none of the known ones
    private fun verifyMusicFileMd5(file: File) {
        val fileName = file.name

        // Files with the tempfb_ prefix and non-mp3 files are skipped before any hashing.
        if (fileName.startsWith("tempfb_")) {
            return
        }
        if (!fileName.endsWith(".mp3")) {
            return
        }

        // A null result means there is no expected hash for this name, so the file is kept
        // whatever its content.
        var originMd5 = MusicDataManager.findMd5(fileName)
        try {
            // The path is rebuilt from the music dir plus the name. For files listed by
            // initMusicHelper, this is the same file that was passed in.
            val originFile =
                File(
                    MusicStorage.getMusicDir(
                        AppContextHolder.getContext()
                    ), fileName
                )
            val md5 = FileMd5Utils.computeMd5(originFile)
            Logger.log("checkFileMd5 $fileName  originMd5: $originMd5  fileMd5: $md5", "music")
            // A match anywhere in the value returned by findMd5 is accepted. Only a non-null value
            // that does not contain the computed hash triggers a re-download.
            if (originMd5 != null && !originMd5.contains(md5)) {
                Logger.log("reDownload $fileName by md5", "music")
                reDownloadMusic(fileName, file)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.log("getFileMD5 error $fileName $e", "music")
        }
    }

    /**
     * initConfig and initTts run synchronously on the calling thread. The music and audio work
     * only launch coroutines, so this returns before that work finishes.
     */
    fun initResources() {
        initConfig()
        initMusicHelper()
        initTts()
        downloadAudio()
    }

    private fun initConfig() {
        Analytics.setConfig(ExploreConfigFactory.createExploreConfig(AppContextHolder.getContext()))
    }

    private fun downloadAudio() {
        GlobalScope.launch {
            try {
                WorkoutUtils.downloadAudioFiles(AppContextHolder.getContext(), null)
            } catch (e: Exception) {
                val tag = StringDecoder.decode("", "")
                ErrorReporter.report(e, tag)
            }
        }
    }

    private fun initMusicHelper() {
        // Music logging follows MainApplication.isDebug().
        MusicConfig.enabled = MainApplication.isDebug()
        MusicConfig.setEventListener(SplashActivity.MusicEventListener())
        GlobalScope.launch {
            try {
                // The MD5 check of existing files runs only after startPreload returns, in the
                // same coroutine.
                MusicDownloader.startPreload(AppContextHolder.getContext())

                val file =
                    MusicStorage.getMusicDir(
                        AppContextHolder.getContext()
                    )

                if (file.isDirectory) {
                    val listFiles = file.listFiles()
                    // listFiles returns null on an I/O error. In that case only a log line is
                    // written and no file is checked.
                    if (listFiles != null) {
                        for (newFile in listFiles) {
                            verifyMusicFileMd5(newFile)
                        }
                    } else {
                        Logger.log(StringDecoder.decode("", ""), StringDecoder.decode("", ""))
                    }
                }
            } catch (e: Exception) {
                val tag = StringDecoder.decode("", "")
                ErrorReporter.report(e, tag)
            }
        }
    }

    private fun initTts() {
        // This runs on every init, so first_exercise is set to false each time resources are
        // initialised.
        AppPrefs.setBoolean(AppContextHolder.getContext(), "first_exercise", false)
        // The same locale-wrapped context is used for attach, init and the result callback.
        val context = LocaleManager.wrapContext(AppContextHolder.getContext())
        AdManager.getInstance().attach(context)
        AdManager.getInstance().init(
            context,
            LocaleManager.getLanguageName(),
            SplashActivity::class.java
        ) { fistKey: String, secondKey: String ->
            onTtsResult(
                context,
                fistKey,
                secondKey
            )
        }
    }

    /**
     * Each TTS key/value pair is written to the log under TTS1 and also sent as an analytics
     * event.
     */
    private fun onTtsResult(context: Context, fistKey: String, secondKey: String) {
        Logger.log("$fistKey=$secondKey", "TTS1")
        EventLogger.logEvent(context, fistKey, secondKey)
    }

    private fun reDownloadMusic(musicName: String, file: File) {
        // The track is marked as not downloaded before it is requested again.
        MusicPreferences.setMusicDownloaded(
            AppContextHolder.getContext(), musicName, false
        )
        Logger.log("InitResUtils reDownload ", "music")
        MusicDownloader.downloadMusic(AppContextHolder.getContext(),
            musicName,
            object : MusicDownloader.DownloadListener {
                override fun onComplete(path: String) {
                    Logger.log("InitResUtils reDownload onMusicDownloadSuccess: $path", StringDecoder.decode("",""))
                    try {
                        // After a successful download, the hash is recomputed only for logging. A
                        // mismatch here is not retried.
                        val originFile =
                            File(
                                MusicStorage.getMusicDir(
                                    AppContextHolder.getContext()
                                ), musicName
                            )
                        val md5 = FileMd5Utils.computeMd5(originFile)
                        val originMd5 = MusicDataManager.findMd5(musicName)
                        Logger.log(
                            "reDownload download success $musicName md5: originMd5:$originMd5, $md5",
                            StringDecoder.decode("", "")
                        )
                    } catch (e: Exception) {
                        Logger.log(
                            "reDownload download success error: $e",
                            StringDecoder.decode("", "")
                        )
                    }
                }

                // Progress updates are ignored.
                override fun onProgress(musicName: String, progress: Int) {
                }

                // Download failures are only logged; no retry follows.
                override fun onError(error: String) {
                    Logger.log("InitResUtils reDownload onMusicDownloadError: $error",StringDecoder.decode("", ""))
                }
            })
    }


}
