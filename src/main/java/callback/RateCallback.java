package callback;

/** Told when the rating dialog has been shown. */
public interface RateCallback {
    void onShown();
}
