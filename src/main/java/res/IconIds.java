/*
 * Gathers drawable resource ids from the app's R class into one class of static constants, so
 * music-screen code names its pictures through res.IconIds instead of R. Each field mirrors the R
 * entry of the same name.
 */
package res;

import yoga.beginners.workout.dailyyoga.weightloss.R;

/** Pictures of the music screens: back button, volume bar, track states, playing animation, recommended apps. */
public final class IconIds {

    /**
     * Private, so the class is never instantiated and only holds ids.
     */
    private IconIds() {
    }

    public static final int music_back_bg = R.drawable.music_back_bg;
    public static final int music_volume_progress = R.drawable.music_volume_progress;
    public static final int music_volume_thumb = R.drawable.music_volume_thumb;
    public static final int ic_music_playing = R.drawable.ic_music_playing;
    public static final int anim_music_playing = R.drawable.anim_music_playing;
    public static final int ic_music_download = R.drawable.ic_music_download;
    public static final int ic_music_downloaded = R.drawable.ic_music_downloaded;
    public static final int ic_recommend_first = R.drawable.ic_recommend_first;
    public static final int ic_recommend_second = R.drawable.ic_recommend_second;
    public static final int ic_recommend_third = R.drawable.ic_recommend_third;
}
