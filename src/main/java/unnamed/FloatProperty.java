/*
 * Bridges a boxed value interface to primitive float access. getValue boxes readFloat, and
 * setValue narrows any Number to float and passes it through setFloat to applyFloat.
 */
package unnamed;

public interface FloatProperty extends PlayerBase3, ValueState {

    float readFloat();

    @Override
    default Float getValue() {
        return this.readFloat();
    }

    default void setFloat(float value) {
        this.applyFloat(value);
    }

    @Override
    default void setValue(Object value) {
        this.setFloat(((Number) value).floatValue());
    }

    void applyFloat(float value);
}
