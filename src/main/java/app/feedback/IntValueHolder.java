/*
 * Mutable wrapper around a single int. It is set at construction and can be read or replaced
 * afterwards.
 */
package app.feedback;

public final class IntValueHolder extends BaseModel {

    private int value;

    public IntValueHolder(int value) {
        super();
        this.value = value;
    }

    public final int getValue() {
        return this.value;
    }

    public final void setValue(int i) {
        this.value = i;
    }
}
