/*
 * Binds MusicData rows for the music settings list, showing the cover, name, formatted duration
 * and a status area. Each bind compares the row's music ID with the MusicPlayer singleton's
 * current ID, so the list has to be rebound for a change in playback to show. The playing row gets
 * highlight colors and a running animation, which is visible only while the player plays. Other
 * rows show an icon for status 0 or 1, or a round progress bar for status 2.
 */
package yoga.beginners.workout.dailyyoga.weightloss.music.ui

import O1.ColorRes
import O1.LayoutIds
import O1.ResourceIds
import music.MusicConfig
import image.ImageLoader
import android.graphics.drawable.AnimationDrawable
import android.widget.ImageView
import app.common.StringDecoder
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import java.text.DecimalFormat
import java.util.Locale
import yoga.beginners.workout.dailyyoga.weightloss.music.model.MusicData
import yoga.beginners.workout.dailyyoga.weightloss.music.player.MusicPlayer
import yoga.beginners.workout.dailyyoga.weightloss.music.view.RoundProgressBar

/**
 * Adapter for music settings list
 */
class MusicSettingAdapter(data: List<MusicData>, showIndicator: Boolean) :
    BaseQuickAdapter<MusicData, BaseViewHolder>(LayoutIds.itemMusicSetting, data) {
    private val showIndicator: Boolean

    init {
        this.showIndicator = showIndicator
    }

    /**
     * Visibility and color are reset on every bind because rows are reused; the branches below
     * then change only what differs.
     */
    protected override fun convert(helper: BaseViewHolder, data: MusicData?) {
        if (data != null) {
            ImageLoader.load(mContext, data.coverPath)
                .into(helper.getView<ImageView>(ResourceIds.image))

            helper.setGone(ResourceIds.indicator, showIndicator)
            helper.setText(ResourceIds.title, data.name)
            helper.setVisible(ResourceIds.statusIcon, true)
            helper.setVisible(ResourceIds.progressBar, false)
            helper.setText(ResourceIds.durationText, formatDuration(data.duration))

            val playingMusicId: String = MusicPlayer.instance.getCurrentMusicId()

            helper.setTextColor(ResourceIds.durationText, mContext.getResources().getColor(ColorRes.defaultText))
            helper.setGone(ResourceIds.playingAnimation, false)

            // The animation is started even when its view is then hidden because the player is
            // paused.
            if (playingMusicId == data.music) {
                helper.setImageResource(ResourceIds.statusIcon, MusicConfig.getPrimaryValue())
                helper.setTextColor(
                    ResourceIds.durationText,
                    mContext.getResources().getColor(MusicConfig.getBaseValue())
                )
                helper.setImageResource(ResourceIds.playingAnimation, MusicConfig.getMaxItems())
                val anim: AnimationDrawable =
                    helper.getView<ImageView>(ResourceIds.playingAnimation).getDrawable() as AnimationDrawable
                anim.start()
                helper.setGone(ResourceIds.playingAnimation, MusicPlayer.instance.isPlaying())
            } else if (data.status == 0) {
                helper.setImageResource(ResourceIds.statusIcon, MusicConfig.getSecondaryValue())
            } else if (data.status == 1) {
                helper.setImageResource(ResourceIds.statusIcon, MusicConfig.getTertiaryValue())
            } else if (data.status == 2) {
                // Status 2 swaps the icon for a progress bar filled from downloadProgress.
                helper.setVisible(ResourceIds.statusIcon, false)
                helper.setVisible(ResourceIds.progressBar, true)
                val progressBar: RoundProgressBar = helper.getView(ResourceIds.progressBar)
                progressBar.progress = data.downloadProgress
                progressBar.circleProgressColor = (
                    mContext.getResources().getColor(MusicConfig.sampleRate)
                )
            }
        }
    }

    /**
     * Formats a duration in seconds as minutes:seconds
     */
    fun formatDuration(seconds: Int): String {
        // The process-wide default Locale is set to US while the formats are built, so their
        // symbols do not depend on the user's locale, and it is restored before returning.
        val saveLocale: Locale = Locale.getDefault()
        Locale.setDefault(Locale.US)
        val mFormat: DecimalFormat = DecimalFormat(StringDecoder.decode("", ""))
        val sFormat: DecimalFormat = DecimalFormat(StringDecoder.decode("", ""))

        // Example: 125 seconds splits into 2 minutes and 5 seconds before each part is formatted.
        val minutes: Int = seconds / 60
        val remainingSeconds: Int = seconds % 60

        val minuteStr: String = mFormat.format(minutes)
        val secondStr: String = sFormat.format(remainingSeconds)

        Locale.setDefault(saveLocale)

        return minuteStr + ":" + secondStr
    }
}
