package com.android.google.liveaction

import android.content.Context
import android.media.MediaPlayer
import android.net.Uri
import android.util.AttributeSet
import android.widget.VideoView

/**
 * The video view of the live-action exercise player: Android's VideoView, plus the file it plays
 * ([getUri]), a playback speed ([setSpeed]) and [release].
 */
class TextureVideoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : VideoView(context, attrs) {

    private var uri: Uri = Uri.EMPTY
    private var mediaPlayer: MediaPlayer? = null

    override fun setVideoURI(uri: Uri?) {
        this.uri = uri ?: Uri.EMPTY
        super.setVideoURI(uri)
    }

    /** The file or address being played; empty before one is set. */
    fun getUri(): Uri = uri

    override fun setOnPreparedListener(listener: MediaPlayer.OnPreparedListener?) {
        super.setOnPreparedListener { player ->
            mediaPlayer = player
            listener?.onPrepared(player)
        }
    }

    /** Plays at [speed] times the normal rate, once the video is prepared. */
    fun setSpeed(speed: Float) {
        val player = mediaPlayer ?: return
        try {
            player.playbackParams = player.playbackParams.setSpeed(speed)
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        }
    }

    /** Stops playing and lets go of the player. */
    fun release() {
        mediaPlayer = null
        stopPlayback()
    }
}
