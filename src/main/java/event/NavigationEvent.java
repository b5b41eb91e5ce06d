package event;

/** Posted on the event bus to close screens: FINISH closes every screen, BACK every one but the main screen. */
public class NavigationEvent {

    public enum NavigationAction {
        FINISH, BACK
    }

    public final NavigationAction action;

    public NavigationEvent(NavigationAction action) {
        this.action = action;
    }
}
