package app.coroutine;

/** The base of the coroutine actions. */
public abstract class BaseAction {
}
