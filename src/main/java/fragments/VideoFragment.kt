package fragments

import android.os.Bundle
import app.player.dislike.VideoPreviewFragment

/** The workout player's video page: the details page of the current exercise, open at its video. */
class VideoFragment : VideoPreviewFragment() {

    override fun initViews(bundle: Bundle?) {
        super.initViews(bundle)
        viewPager?.currentItem = VIDEO_PAGE
    }

    companion object {
        /** The video is the second page of the details. */
        private const val VIDEO_PAGE = 1
    }
}
