/*
 * Mutable holder of three ints with getters and setters; it has no equals or hashCode, so
 * instances compare by identity.
 */
package unnamed;

public final class IntTriple {

    public int x;
    public int y;
    public int z;

    public IntTriple(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public final int getX() {
        return x;
    }

    public final int getY() {
        return y;
    }

    public final int getZ() {
        return z;
    }

    public final void setZ(int z) {
        this.z = z;
    }

    public final void setY(int y) {
        this.y = y;
    }

    public final void setX(int x) {
        this.x = x;
    }
}
