/*
 * Plays one looping action video at a time from a local file inside a host ActionPlayView, with a
 * cover image, a mask and a progress animation layered over it until the first frame renders.
 * bindView must run first, because it inflates the layout and fills every lateinit view that the
 * other methods touch. loadFrames or playAction leads to playInternal, which looks up the file on
 * an IO thread, wires the player listeners, sets the path and then calls reset. reset scales the
 * video to cover the host, first with a fixed aspect and then with the file's own dimensions.
 * currentActionId picks the vertical offset used in that scaling, and speed is held until the
 * player is prepared.
 */
package app.common

import app.action.ActionPlayer2
import app.action.PlayerSettings
import analytics.AppContextHolder
import analytics.EventLogger
import android.content.Context
import android.media.MediaMetadataRetriever
import android.media.MediaPlayer
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.airbnb.lottie.LottieAnimationView
import com.android.google.liveaction.TextureVideoView
import com.google.android.ui.widget.play.ActionPlayView
import com.google.gson.avo.ActionFrames
import app.download.UpdateConfigHelper
import image.ImageLoader
import java.io.File
import kotlin.math.ceil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import liveaction.LiveactionLog
import liveaction.NativeVideoStore
import app.url.DownloadParam
import app.url.MediaUrls
import yoga.beginners.workout.dailyyoga.weightloss.R
import yoga.beginners.workout.dailyyoga.weightloss.data.PlanVariantSelector
import yoga.beginners.workout.dailyyoga.weightloss.utils.LogHelper

/**
 * dataSource can be null, and getDownloadParam then falls through to the secondary plan.
 */
class LiveActionPlayer(context: Context, private val dataSource: Long?): ActionPlayer2(context) {

    lateinit var actionPlayView: ActionPlayView

    /**
     * Action ids looked up by isSpecialAction; in resizeOtherVideo they get the largest upward
     * shift, three fifths of the vertical overflow.
     */
    private val specialActionIds: List<Int> = listOf(
        296, 290, 289,
        307, 308, 305, 306,
        141, 144,
        855, 877,
        197, 196, 325, 502,
        476, 843,
        401, 831,
        334, 941,
        239, 240, 1333, 915, 864,
        186, 16,
        566, 835, 836, 834, 818, 131, 706, 332, 333, 618, 619, 625, 627, 615, 222, 11,
        918, 865, 398, 399,330, 331, 55, 379, 48, 49, 47, 52, 68, 153, 78, 76, 178, 259,
        260, 487, 488, 82, 70, 489, 490, 276, 81, 0, 127, 3, 468, 469, 89, 57,
        244, 177, 124, 916, 8, 279, 278, 35, 29,
        378, 180, 179, 243, 359, 173, 156, 157, 1, 168, 282, 7, 125, 23,
        608, 609, 637, 638, 403, 1422, 920, 921, 193, 9,
        400, 501, 237, 455, 175, 420, 421, 301, 426, 427, 425,
        422, 361, 80, 83,
        541, 39, 20, 374, 794, 536, 1446, 1438, 1435, 1469, 1459,
        1448,1447,539,1442,1441,1472,1434,
        1437,1439,552,551,1465,1466,1475,303,304,
        1425,1426,1427,1428,949,950,
        1519,4,69, 853,854,415,1492,1498,405,
        1526,1501,572,573,1779,1778,1408,1409,1494,1496,1416,1417,558,
        1506, 1507,
        1515,951
    )

    private val overlayActionIds: List<Int> = listOf(
        10,144,149,329,502,614,827,830
        ,834,839,842,846,849,852,854,855
        ,856,861,863,864,868,869,884,941
    )

    lateinit var videoView: TextureVideoView
    lateinit var placeHolderView: ImageView
    lateinit var failImageView: ImageView
    lateinit var maskView: View
    protected lateinit var progressView: LottieAnimationView
    private lateinit var actionImageView: ImageView

    /**
     * Set when a play request starts; the logged decode and prepare times are measured from it.
     */
    protected var startTime: Long = 0
    /**
     * Updated only after a file is found and its path is set, so resize decisions follow the last
     * action that actually loaded.
     */
    private var currentActionId: Int = 0
    /**
     * Stored by setSpeed2 and applied only when the player is prepared, so a change takes effect
     * on the next prepared video.
     */
    private var speed = 1.0f
    /**
     * Fallback aspect used by reset before the real video dimensions are read; resizeOtherVideo
     * takes 1022 as the numerator of the width-to-height ratio.
     */
    private var referenceHeight = 1022
    private var referenceWidth = 720

    init {
        overrideEnabled(false)
    }

    private fun shouldSkipResize(): Boolean = false

    private fun isWideAction(): Boolean  {
        return when (currentActionId) {
            531, 170, 137, 347, 856, 884, 1344, 858 -> {
                true
            }
            else -> {
                false
            }
        }
    }
    private fun isSpecialAction(): Boolean  {
        return  specialActionIds.contains(currentActionId)
    }
    private fun isTallAction():Boolean{
        return when (currentActionId){
            871, 873, 878, 842, 1458 -> {
                true
            }
            else -> {
                false
            }
        }
    }
    private fun isMediumAction(): Boolean {
        return when (currentActionId){
            219, 218, 26, 473, 472, 496, 1490, 1415, 1347 -> {
                true
            }
            else->{
                false
            }
        }
    }
    private fun isSquareAction(): Boolean {
        return when(currentActionId) {
            287,17, 88, 154, 86, 364, 21, 588,589,236,298,299,386,930,138 -> {
                true
            }
            else -> {
                false
            }
        }
    }

    /**
     * Uses the base class override when getEnabledOverride returns a value, and
     * PlayerSettings.isMale only when it returns null.
     */
    fun isMaleVoice(): Boolean {
        // 男女声
        return getEnabledOverride() ?: PlayerSettings.isMale
    }

    /**
     * Only dataSource 653, 654 or 655 selects the primary plan; null and every other value select
     * the secondary one.
     */
    fun getDownloadParam(): DownloadParam {
        return if (dataSource == 653L || dataSource == 654L || dataSource == 655L) {
            PlanVariantSelector.primaryPlan
        } else {
            PlanVariantSelector.secondaryPlan
        }
    }

    /**
     * A null frames argument is dropped silently, so nothing is shown.
     */
    fun playAction(frames: ActionFrames?, coverRes: Int) {
        if (frames == null) {
            return
        }
        playInternal(frames, null,coverRes)
    }

    /**
     * A request made while a video is playing is ignored, so a caller has to stop or release the
     * view first to switch actions.
     */
    open fun playInternal(actionFrames: ActionFrames, voiceLanguage: String?, coverRes: Int) {
        videoView.visibility = View.VISIBLE
        if (videoView.isPlaying) {
            LogHelper.logMessage("", "the player is playing return, id=" + actionFrames.actionId)
            LiveactionLog.reportMessage("the player is playing return, id=" + actionFrames.actionId)
            return
        }

        showPlaceholderImage(coverRes)
        // The file lookup runs on Dispatchers.IO, and the result is handled in actionPlayView.post
        // so that all view changes happen on the main thread.
        MainScope().launch(Dispatchers.Main) {
            startTime = System.currentTimeMillis()
            val file: File? = withContext(Dispatchers.IO) {
                NativeVideoStore.getVideoFile(context, actionFrames.actionId, voiceLanguage, isMaleVoice(), getDownloadParam())
            }
            actionPlayView.post {
                LogHelper.logMessage("", "" + getDownloadParam() + " " + file + actionFrames.actionId)
                LogHelper.logMessage(
                    "",
                    "decode time=" + (System.currentTimeMillis() - startTime) + "" + actionFrames.actionId
                )
                LiveactionLog.reportMessage("decode time=${System.currentTimeMillis() - startTime}${actionFrames.actionId}")
                // A missing or empty file skips playback and only hides the placeholder, leaving
                // the video view visible without a source.
                if (file != null && file.exists() && file.length() > 0) {
                    LogHelper.logMessage("", "start play id=" + actionFrames.actionId);

                    videoView.requestFocus();

                    // The info listener, looping, start and speed are all set inside onPrepared,
                    // so they apply to the player instance made for this path.
                    videoView.setOnPreparedListener { player2:MediaPlayer ->

                        LiveactionLog.reportMessage("prepared start play id=${actionFrames.actionId} time=${System.currentTimeMillis()-startTime}")
                        LogHelper.logMessage("", "prepared start play id=${actionFrames.actionId} time=${System.currentTimeMillis()-startTime}")
                        videoView.setOnInfoListener { mp, what, extra ->

                            LiveactionLog.reportMessage("setOnInfoListener what=${what}${actionFrames.actionId}")
                            // The placeholder stays up until the first video frame is actually
                            // rendered, which avoids a blank or black flash between cover and
                            // video.
                            if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                                videoView.post {
                                    hidePlaceholder()
                                }
                                return@setOnInfoListener true
                            }
                            return@setOnInfoListener false
                        }
                        player2.setLooping(true); //loopVideo
                        videoView.start();

                        videoView.setSpeed(speed)
                    }

                    videoView.setOnErrorListener { _mp,  _what, _extra ->

                        LogHelper.logMessage(
                            "",
                            "onError $_what${actionFrames.actionId}"
                        )
                        LiveactionLog.reportMessage("onError $_what${actionFrames.actionId}")
                        EventLogger.logEvent(AppContextHolder.getAppContext(), "", "${_what}_${_extra}_${actionFrames.actionId}");
                        return@setOnErrorListener false
                    }

                    videoView.setOnCompletionListener { mediaPlayer ->
                        LogHelper.logMessage(
                            "",
                            "setOnCompletionListener, id=" + actionFrames.actionId
                        )
                        LiveactionLog.reportMessage("setOnCompletionListener, id=${actionFrames.actionId}")
                    }

                    try {
                        videoView.setVideoPath(file.absolutePath)
                    } catch (e: Exception) {
                        LogHelper.logMessage(
                            "",
                            "setVideoPath error " + e.message + "" + actionFrames.actionId
                        )
                        LiveactionLog.reportMessage("setVideoPath error ${e.message}${actionFrames.actionId}")
                        e.printStackTrace()
                    }

                    // Must be assigned before reset, because resizeOtherVideo reads it through the
                    // is...Action checks to choose the top margin.
                    currentActionId = actionFrames.actionId
                    reset()
                } else {
                    LogHelper.logMessage(
                        "",
                        ""
                    )
                    LiveactionLog.reportMessage("")
                    hidePlaceholder()
                }
            }
        }
    }

    /**
     * Shows a still cover image for an action instead of video; the cover URL is built from the
     * same voice and plan choice that the video lookup uses.
     */
    fun loadCover(actionId: Int, coverRes: Int) {
        videoView.visibility = View.GONE
        var requestBuilder =
            ImageLoader.load(context, MediaUrls.buildCoverUrl(actionId, UpdateConfigHelper.getUpdatedPath(actionId, isMaleVoice(), getDownloadParam()), isMaleVoice(), getDownloadParam()))
        // With a local cover resource the loader shows it while loading and the mask is hidden;
        // without one the mask stays visible until the image arrives.
        if (coverRes > 0) {
            maskView.visibility = View.GONE
            requestBuilder = requestBuilder.placeholder(coverRes)
        } else {
            maskView.visibility = View.VISIBLE
        }
        actionImageView.visibility = View.VISIBLE
        requestBuilder.into(actionImageView)
    }

    /**
     * Scales the video so it covers the host and keeps its aspect: it first fills the host height,
     * and if that is too narrow it fills the width and overflows vertically. Example: host 1000
     * wide and 400 high, called with (1022, 720), gives a width of 568, which is below 1000, so
     * the width becomes 1000 and the height becomes ceil(1000*720/1022) = 705, an overflow of
     * 152.5 per side.
     */
    protected fun resizeOtherVideo(height: Int, width: Int) {
        val playView: View = actionPlayView ?: return
        LogHelper.logMessage(
            "",
            "resizeOtherVideo actionPlayView.height=" + playView.height + " actionPlayView.width=" + playView.width
        )
        // Posted so that the host's measured height and width are read after layout and are not
        // zero.
        playView.post(Runnable {
            LogHelper.logMessage(
                "",
                "resizeOtherVideo post actionPlayView.height=" + playView.height + " actionPlayView.width=" + playView.width
            )
            // The first argument is used as the width side of the ratio and the second as the
            // height side, which is why reset passes the video width first.
            var newWidth = ceil(playView.height * height.toFloat() / width).toInt()
            var newHeight = playView.height
            if (newWidth < playView.width) {
                newWidth = playView.width
                newHeight = ceil(newWidth * width.toFloat() / height).toInt()
            }
            val lp = FrameLayout.LayoutParams(newWidth, newHeight)
            // Half of the overflow, which is what the centered view loses at the top; it is 0 when
            // the video fits the host height exactly.
            val verticalExtra = (newHeight - playView.height) / 2f
            // With the 152.5 example, a special action gets -91, a square one -61, a medium one
            // -30, and a tall one +30, which moves it down. Any other action gets -40 when the
            // height is at least 1.2 times the host.
            if (isSpecialAction() && verticalExtra > 0f) {
                lp.topMargin = -(verticalExtra * 3.0 / 5).toInt()
            } else if (isSquareAction()) {
                lp.topMargin = -(verticalExtra * 2.0 / 5).toInt()
            } else if (isMediumAction()) {
                lp.topMargin = -(verticalExtra * 1.0 / 5).toInt()
            } else if (isTallAction()) {
                lp.topMargin = (verticalExtra * 1.0 / 5).toInt()
            } else if (isWideAction() || shouldSkipResize()) {

            } else if (newHeight >= playView.height * 1.2f) {
                lp.topMargin = -(playView.height * 0.1f).toInt()
            } else if(shouldSkipResize()){
                lp.topMargin = -verticalExtra.toInt()
            }
            // One set of layout params is shared by the video, failure image, mask and
            // placeholder, so the overlays line up exactly with the video.
            lp.gravity = Gravity.CENTER
            videoView.layoutParams = lp
            failImageView.layoutParams = lp;
            maskView.layoutParams = lp;
            placeHolderView.layoutParams = lp;
            LogHelper.logMessage(
                "",
                "resizeOtherVideo lp.topMargin=" + lp.topMargin + " lp.width=" + lp.width + " lp.height=" + lp.height
            )
        })
    }

    /**
     * Any coverRes of 0 or below, including the default -1, means there is no image, so the mask
     * and the progress animation are shown instead.
     */
    fun showPlaceholderImage(coverRes: Int = -1) {
        if(coverRes > 0) {
            placeHolderView.visibility = View.VISIBLE
            placeHolderView.setImageResource(coverRes)
            maskView.visibility = View.GONE
            progressView.visibility = View.GONE
            return
        }
        placeHolderView.visibility = View.GONE
        maskView.visibility = View.VISIBLE
        progressView.visibility = View.VISIBLE
    }

    override fun start2() {
        hidePlaceholder()
        videoView.release()
    }

    override fun getRepeatCount(): Int {
        return videoView.getCurrentPosition()
    }

    /**
     * Reads the duration, in milliseconds, from the file behind the current URI; missing metadata
     * or any read error returns 0, and the retriever is released in every case.
     */
    override fun getDuration(): Long {
        val retriever = MediaMetadataRetriever()
        try {
            retriever.setDataSource(videoView.getUri().path)
            return retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)!!.toLong()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            retriever.release()
        }
        return 0
    }

    /**
     * Must be called before any other member is used, because every view field is lateinit.
     * Earlier children are removed first so that repeated binding does not stack layouts, and
     * attaching to the root means the lookups search the host view itself.
     */
    override fun bindView(actionPlayView: ActionPlayView) {
        this.actionPlayView = actionPlayView
        this.actionPlayView.removeAllViews()
        val view = LayoutInflater.from(context)
            .inflate(R.layout.layout_liveaction_player_view, this.actionPlayView, true)
        videoView = view.findViewById(R.id.video_view)
        placeHolderView = view.findViewById(R.id.view_place_holder)
        failImageView = view.findViewById(R.id.iv_fail_img)
        progressView = view.findViewById(R.id.lottie_progress_view)
        maskView = view.findViewById(R.id.view_mask)
        actionImageView = view.findViewById(R.id.iv_action_img)
    }

    override fun isPlaying2(): Boolean {
        return videoView.isPlaying
    }

    /**
     * Pausing keeps the loaded source and position, unlike start2, which releases the view.
     */
    override fun stop() {
        if (videoView.isPlaying) {
            videoView.pause()
        }
    }

    override fun loadFrames(frames: ActionFrames?) {
        playAction(frames, R.drawable.bg_real_video_default)
    }

    /**
     * Sizes the video in two passes: right away with the fallback aspect so the layout is close,
     * then again once the real dimensions are read off the main thread.
     */
    override fun reset() {
        LogHelper.logMessage(
            "",
            "resizeView start:" + System.currentTimeMillis()
        )
        resizeOtherVideo(referenceHeight, referenceWidth)

        MainScope().launch(Dispatchers.Main) {
            // Runs on IO because MediaMetadataRetriever opens and parses the file; any failure
            // leaves both values at 0.
            val (first, second) = withContext(Dispatchers.IO) {
                val retriever = MediaMetadataRetriever()
                var videoHeight = 0
                var videoWidth = 0
                try {
                    retriever.setDataSource(videoView.getUri().path)
                    videoWidth =
                        retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)?.toInt()
                            ?: 0;
                    videoHeight =
                        retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)
                            ?.toInt() ?: 0;
                } catch (e: Exception) {
                    e.printStackTrace()
                } finally {
                    retriever.release()
                }
                return@withContext videoWidth to videoHeight
            }
            LogHelper.logMessage(
                "",
                "resizeView $first $second" + System.currentTimeMillis()
            )
            // A zero in either dimension would divide by zero or collapse the size in
            // resizeOtherVideo, so in that case the fallback layout stays.
            if ((first != 0) && (second != 0)) {
            resizeOtherVideo(first, second)
            }
        }
    }

    override fun pause2() {
        if (!videoView.isPlaying()) {
            videoView.start()
        }
    }

    override fun setSpeed2(speed2: Float) {
        speed = speed2
    }

    /**
     * Clearing the drawable drops the view's reference to the cover image once it is hidden.
     */
    fun hidePlaceholder() {
        placeHolderView.visibility = View.GONE
        placeHolderView.setImageDrawable(null)
        maskView.visibility = View.GONE
        progressView.visibility = View.GONE
    }

}
