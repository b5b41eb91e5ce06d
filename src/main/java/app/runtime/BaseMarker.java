package app.runtime;

/** Base of the runtime's marker objects. */
public abstract class BaseMarker {
}
