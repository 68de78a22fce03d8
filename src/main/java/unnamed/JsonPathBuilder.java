/*
 * Tracks the current position while a nested structure is walked and renders it as a path string
 * that starts with $. Two parallel arrays form a stack indexed by top. nodes holds a descriptor or
 * a map key. indices holds that level's index, -1 for none, or -2 to mark a key slot.
 */
package unnamed;

import java.util.Arrays;
import kotlin.jvm.internal.Intrinsics;

public final class JsonPathBuilder {
    public int[] indices;
    public Object[] nodes = new Object[8];
    public int top;

    {
        // Every level starts at -1, and a top of -1 means an empty stack, so a fresh builder
        // renders as just $.
        int[] iArr = new int[8];
        for (int i = 0; i < 8; i++) {
            iArr[i] = -1;
        }
        this.indices = iArr;
        this.top = -1;
    }

    public final void pushDescriptor(z97 descriptor) {
        int i = this.top + 1;
        this.top = i;
        if (i == this.nodes.length) {
            grow();
        }
        this.nodes[i] = descriptor;
    }

    public final void pop() {
        int i = this.top;
        // A key slot sits above its descriptor, so popping a key resets its marker and drops both
        // levels.
        if (this.indices[i] == -2) {
            this.indices[i] = -1;
            this.top--;
        }
        int i2 = this.top;
        if (i2 != -1) {
            this.top = i2 - 1;
        }
    }

    public final void pushKey(Object key) {
        int[] iArr = this.indices;
        int i = this.top;
        // If the top slot already holds a key, the new key overwrites it in place instead of being
        // stacked.
        if (iArr[i] != -2) {
            int i2 = i + 1;
            this.top = i2;
            if (i2 == this.nodes.length) {
                grow();
            }
        }
        Object[] objArr = this.nodes;
        int i3 = this.top;
        objArr[i3] = key;
        this.indices[i3] = -2;
    }

    public final void setIndex(int index) {
        this.indices[this.top] = index;
    }

    public final void markPending() {
        int[] iArr = this.indices;
        int i = this.top;
        // Only a key slot is replaced. buildPath skips the sentinel, so the key drops out of the
        // path while the slot stays.
        if (iArr[i] == -2) {
            this.nodes[i] = Sentinel.INSTANCE;
        }
    }

    /**
     * Example: a descriptor whose kind equals sv7.b.a with index 3, plus a key "id" pushed above
     * it, gives top 1 and renders $[3]['id'].
     */
    public final String buildPath() {
        StringBuilder sb = new StringBuilder("$");
        int i = this.top + 1;
        for (int i2 = 0; i2 < i; i2++) {
            Object obj = this.nodes[i2];
            if (obj instanceof z97) {
                z97 descriptor = (z97) obj;
                if (Intrinsics.areEqual(descriptor.getKind(), sv7.b.a)) {
                    // list elements are written as [index]
                    if (this.indices[i2] != -1) {
                        sb.append("[");
                        sb.append(this.indices[i2]);
                        sb.append("]");
                    }
                } else {
                    int i4 = this.indices[i2];
                    if (i4 >= 0) {
                        sb.append(".");
                        sb.append(descriptor.e(i4));
                    }
                }
            } else if (obj != Sentinel.INSTANCE) {
                sb.append("['");
                sb.append(obj);
                sb.append("']");
            }
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        return buildPath();
    }

    public final void grow() {
        // This runs just after top has reached the array length, so 8 slots become 16.
        int newSize = this.top * 2;
        this.nodes = Arrays.copyOf(this.nodes, newSize);
        this.indices = Arrays.copyOf(this.indices, newSize);
    }

    public static final class Sentinel {
        public static final Sentinel INSTANCE = new Sentinel();
    }
}
