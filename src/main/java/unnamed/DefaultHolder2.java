/*
 * Holds one shared StateApi, a StateClient created when the class loads.
 */
package unnamed;

public abstract class DefaultHolder2 {
    public static final StateApi instance = new StateClient();

    public static final StateApi getInstance() {
        return instance;
    }

    public DefaultHolder2() {
    }
}
