package listener;

/** Hears what happens in the rating dialog. */
public interface RateListener {
    void onShown();

    void onDismissed();

    /** A star was tapped: the rating is 1 to 5. */
    void onRatingSelected(int rating);

    /** The user confirmed a rating below 5: the app asks what to improve. */
    void onFeedbackRequested(int rating);

    /** The store page was opened for a rating. */
    default void onStoreOpened(String packageName, String eventCategory, String eventNameSuffix) {
    }

    /** The store page could not be opened. */
    default void onRateError(Throwable throwable) {
    }
}
