/*
 * Creates state holders from an initial value and keeps two shared marker objects, named NONE and
 * PENDING, created once when the class loads.
 */
package app.flow;

import markers.NamedMarker;
import placeholder.NullPlaceholder;

public final class StateFlowFactory {
    /**
     * The getters return these same two instances on every call, so identity comparison against
     * them is stable.
     */
    private static final NamedMarker noneValue;
    private static final NamedMarker pendingValue;

    static {
        noneValue = new NamedMarker("NONE");
        pendingValue = new NamedMarker("PENDING");
    }

    public static final <T> StateHolder<T> createStateFlow(T t) {
        Object object = t;
        // A null initial value is stored as a placeholder.
        if (t == null) {
            object = NullPlaceholder.VALUE;
        }
        // Because the value is passed as Object, the stored initial value is the placeholder
        // rather than a T when the argument was null.
        return new StateHolderImpl<>(object);
    }

    public static final NamedMarker getNoneValue() {
        return noneValue;
    }

    public static final NamedMarker getPendingValue() {
        return pendingValue;
    }
}
