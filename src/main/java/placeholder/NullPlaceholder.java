package placeholder;

import markers.NamedMarker;

/** Stands for null where a holder cannot keep null itself. */
public final class NullPlaceholder {
    public static final NamedMarker VALUE = new NamedMarker("NULL");

    private NullPlaceholder() {
    }
}
