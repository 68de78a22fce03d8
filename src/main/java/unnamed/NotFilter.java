/*
 * Filter of fixed type 9 that matches boolean values by negation and matches events by their
 * data's isRequired flag.
 */
package unnamed;

public final class NotFilter extends BaseFilter<Boolean> {

    public final int type;

    @Override
    public int getType() {
        return type;
    }

    @Override
    public boolean matchesValue(Boolean value) {
        // Unboxing means a null Boolean throws NullPointerException here.
        return isAccumulator(value);
    }

    public boolean isAccumulator(boolean value) {
        return !value;
    }


    @Override
    public boolean matches(Event event) {
        return event.data.isRequired();
    }

    public NotFilter(FilterConfig config) {
        super(config);
        this.type = 9;
    }

}
