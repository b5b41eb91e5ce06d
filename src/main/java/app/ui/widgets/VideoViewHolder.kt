/*
 * Builds a looping video with a cover inside the holder's item view. setupVideo inflates the
 * player, shows a cover image layered above the video and sets the source. Setting the source
 * leads to preparation, which starts playback and listens for the first rendered frame before
 * hiding the cover. Each completion starts playback again.
 */
package app.ui.widgets

import android.media.MediaPlayer
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.VideoView
import yoga.beginners.workout.dailyyoga.weightloss.R

class VideoViewHolder(layout: FrameLayout) : BaseViewHolder2(layout) {
    private var videoView: VideoView? = null
    private var coverImage: ImageView? = null
    private var videoUri: Uri? = null

    override fun onRecycle() {}

    private fun startVideo(player: MediaPlayer?) {
        videoView?.start()
    }

    private fun onVideoPrepared(player: MediaPlayer?) {
        player?.setOnInfoListener(MediaPlayer.OnInfoListener { p, what, extra -> onVideoInfo(p, what, extra) })
        videoView?.start()
    }

    private fun onVideoInfo(player: MediaPlayer?, what: Int, extra: Int): Boolean {
        if (what != MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) return false
        // Posted to the view's thread to hide the cover; returning true marks the info event as
        // handled.
        videoView?.post { hideCover() }
        return true
    }

    private fun hideCover() {
        coverImage?.visibility = View.GONE
    }

    private fun loadVideoUri() {
        videoUri?.let { videoView?.setVideoURI(it) }
    }

    override fun bindViews() {}

    fun setupVideo() {
        val player = itemView
        // Only a ViewGroup item view receives the player; otherwise the views stay null and the
        // later calls do nothing.
        if (player is ViewGroup) {
            player.removeAllViews()
            val layout = LayoutInflater.from(context).inflate(R.layout.include_pay_media_player, player, false)
            player.addView(layout)
            videoView = player.findViewById<VideoView>(R.id.video_view)
            coverImage = player.findViewById<ImageView>(R.id.cover_image)
            coverImage?.setImageResource(R.drawable.iap_head_female3)
            // A z of 1 keeps the cover drawn above the video until it is hidden.
            coverImage?.z = 1f
            coverImage?.visibility = View.VISIBLE
            videoView?.setOnCompletionListener { p -> startVideo(p) }
            videoView?.setOnPreparedListener { p -> onVideoPrepared(p) }
        }
        videoUri = Uri.parse("android.resource://" + context.packageName + "")
        // setVideoURI starts preparation, which leads to onVideoPrepared.
        loadVideoUri()
    }
}
