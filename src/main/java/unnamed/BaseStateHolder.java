/*
 * Keeps a current value plus a stack of earlier ones: push saves the current value and installs
 * the new one, pop puts back the most recently saved value, and clear empties the stack, restores
 * the root value given to the constructor and then calls the subclass hook onReset.
 */
package unnamed;

import java.util.ArrayList;

public abstract class BaseStateHolder
implements StateHolder {
    public static final int DEFAULT_CAPACITY = 8;
    public final Object initialValue;
    public Object current;
    public final ArrayList stack;

    public BaseStateHolder(Object root) {
        this.initialValue = root;
        this.stack = ListStack.createDefault(null, 1, null);
        this.current = root;
    }

    @Override
    public final void clear() {
        ListStack.clear(this.stack);
        this.setCurrent(this.getInitial());
        this.onReset();
    }

    public Object getCurrent() {
        return this.current;
    }

    public final Object getInitial() {
        return this.initialValue;
    }

    @Override
    public void push(Object value) {
        ListStack.push(this.stack, this.getCurrent());
        this.setCurrent(value);
    }

    @Override
    public void pop() {
        this.setCurrent(ListStack.pop(this.stack));
    }

    public abstract void onReset();

    /**
     * push, pop and clear all change the current value through here, so an override sees each of
     * those changes.
     */
    public void setCurrent(Object value) {
        this.current = value;
    }
}
