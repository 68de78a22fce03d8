/*
 * Growable int stack: push checks capacity before each write, size counts the used prefix of the
 * array, and clear resets only the count, so old values stay in the array.
 */
package unnamed;

public final class IntStack {
    public int[] values = new int[32];
    public int size = 0;

    public void push(int value) {
        ensureCapacity();
        int[] array = this.values;
        int index = this.size;
        this.size = index + 1;
        array[index] = value;
    }

    public int get(int index) {
        return this.values[index];
    }

    public final void ensureCapacity() {
        int size = this.size;
        int[] array = this.values;
        // Grows only when full: lengths up to 65535 are quadrupled (32 to 128 to 512) and larger
        // ones doubled, and only the first size slots are copied.
        if (size >= array.length) {
            int[] grown = new int[array.length <= 65535 ? array.length * 4 : array.length * 2];
            System.arraycopy(array, 0, grown, 0, size);
            this.values = grown;
        }
    }

    /**
     * Returns the backing array itself, including unused slots at and beyond size.
     */
    public int[] toArray() { return this.values; }

    public boolean isEmpty() { return this.size == 0; }

    public void clear() { this.size = 0; }

    public int getSize() { return this.size; }
}
