/*
 * Abstract StateController owner; subclasses store and return the State.
 */
package unnamed;

public abstract class StateHolder implements StateController.Owner {

    public abstract void setState(StateController.State state);

    public abstract StateController.State getState();
}
