/*
 * Holds a label set together with a name, limit, offset and size, all fixed at construction;
 * hasSize is true only for a positive size, so zero or a negative value means no size.
 */
package unnamed;

public class BoundedValue extends LabelSet {
    public final String name;
    public final int limit;
    public final int offset;
    public final int size;

    public BoundedValue(LabelSet labelSet, String name, int limit, int offset, int size) {
        super(labelSet);
        this.name = name;
        this.limit = limit;
        this.offset = offset;
        this.size = size;
    }

    public String getName() {
        return this.name;
    }

    public int getLimit() {
        return this.limit;
    }

    public int getOffset() {
        return this.offset;
    }

    public boolean hasSize() {
        return this.size > 0;
    }
}
