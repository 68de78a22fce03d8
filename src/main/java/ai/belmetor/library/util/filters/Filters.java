/*
 * Holds one value, passes it through Filter transformations chained by apply, then hands the final
 * value to an action or returns it. apply overwrites the stored value on the same instance, so a
 * filter that returns null makes every later filter and action receive null.
 */
package ai.belmetor.library.util.filters;

import ai.belmetor.library.util.filters.actions.ValueAction;
import ai.belmetor.library.util.filters.actions.VoidAction;

public class Filters<T> {

    private T value;

    private Filters(T value) {
        this.value = value;
    }

    public static <T> Filters<T> applyOn(T value) {
        return new Filters<>(value);
    }

    public Filters<T> apply(Filter<T> filter) {
        this.value = filter.apply(value);

        return this;
    }

    public void thenDo(VoidAction resultAction) {
        resultAction.apply(value);
    }

    public <N> N thenDoReturn(ValueAction resultAction) {
        return (N) resultAction.apply(value);
    }

    public T thenGet() {
        return this.value;
    }


}
