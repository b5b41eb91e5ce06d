/*
 * Singleton with a private constructor whose toString returns the text kotlin.Unit.
 */
package app.runtime;

public final class UnitObject {
    public static final UnitObject INSTANCE = new UnitObject();

    private UnitObject() {
    }

    @Override
    public String toString() {
        return "kotlin.Unit";
    }
}
