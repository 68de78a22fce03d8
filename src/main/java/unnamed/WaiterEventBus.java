/*
 * Wraps one ActionListener2 as the waiter and prints it as WaiterEB(...).
 */
package unnamed;

public final class WaiterEventBus {

    public final ActionListener2 waiter;

    public WaiterEventBus(ActionListener2 waiter) {
        this.waiter = waiter;
    }

    @Override
    public String toString() {
        return "WaiterEB(" + waiter + ")";
    }
}
