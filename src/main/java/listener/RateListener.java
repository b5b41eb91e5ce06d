package listener;

/** Hears what happens in the rating dialog. */
public interface RateListener {
    void onShown();

    void onDismissed();

    /** A star was tapped: the rating is 1 to 5. */
    void onRatingSelected(int rating);

    /** The user confirmed a rating below 5: the app asks what to improve. */
    void onFeedbackRequested(int rating);
}
