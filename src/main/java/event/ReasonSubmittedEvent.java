package event;

/** Posted on the event bus when the user has sent why they dislike an exercise. */
public class ReasonSubmittedEvent {
}
