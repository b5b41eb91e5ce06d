package res;

import yoga.beginners.workout.dailyyoga.weightloss.R;

/** Pictures of the music screens: back button, volume bar, track states, playing animation, recommended apps. */
public final class IconIds {

    private IconIds() {
    }

    public static final int effect = R.drawable.music_back_bg;
    public static final int wavHeader = R.drawable.music_volume_progress;
    public static final int maskBuffer = R.drawable.music_volume_thumb;
    public static final int rhythm = R.drawable.ic_music_playing;
    public static final int mfcc = R.drawable.anim_music_playing;
    public static final int spectralFlatness = R.drawable.ic_music_download;
    public static final int spectralRolloff = R.drawable.ic_music_downloaded;
    public static final int ic_recommend_first = R.drawable.ic_recommend_first;
    public static final int ic_recommend_second = R.drawable.ic_recommend_second;
    public static final int ic_recommend_third = R.drawable.ic_recommend_third;
}
