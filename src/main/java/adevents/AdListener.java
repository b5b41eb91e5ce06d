package adevents;

/** Hears the ad plug-in's events; the app hands one to AdsManager.setListener. */
public interface AdListener {
}
