package app.common;

import yoga.beginners.workout.dailyyoga.weightloss.R;

/** The attribute sets that the app's custom views read by index (see res/values/attrs.xml for the order). */
public final class StyleableIds {

    private StyleableIds() {
    }

    public static final int[] bmiViewAttrs = R.styleable.MyBMIView;
    public static final int[] RulerView = R.styleable.RulerView;
    public static final int[] dotsIndicatorAttrs = R.styleable.DotsIndicator;
    public static final int[] shadowConstraintLayout = R.styleable.ShadowConstraintLayout;
    public static final int[] TAB_SWITCH_VIEW = R.styleable.TabSwitchView;
    public static final int[] RADIUS_CARD_VIEW = R.styleable.RadiusCardView;
    public static final int[] guideSeekBarThreePoint = R.styleable.GuideSeekBarThreePoint;
    public static final int[] guideSeekBarFourPoint = R.styleable.GuideSeekBarFourPoint;
    public static final int[] roundProgressBar = R.styleable.RoundProgressBar;
    public static final int[] autoShrinkTextViewAttrs = R.styleable.AutoShrinkTextView;
    public static final int[] customizeTextView = R.styleable.CustomizeTextView;
}
