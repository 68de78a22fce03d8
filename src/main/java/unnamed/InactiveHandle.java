/*
 * A SessionHandle2 that wraps a fixed Owner and always reports isActive() as false; toString falls
 * back to Object's default.
 */
package unnamed;

public final class InactiveHandle implements SessionHandle2 {
    public final Owner handle;

    @Override
    public Owner getHandle() {
        return this.handle;
    }

    @Override
    public boolean isActive() {
        return false;
    }

    @Override
    public String toString() {
        return super.toString();
    }

    public InactiveHandle(Owner handle) {
        this.handle = handle;
    }
}
