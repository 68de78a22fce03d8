/*
 * Abstract AdapterBase subclass whose constructor passes its three arguments straight to the
 * superclass.
 */
package unnamed;

public abstract class BaseRendererAdapter extends AdapterBase {
    public BaseRendererAdapter(AdapterHost host, ThreadContext threadContext, boolean flag) {
        super(host, threadContext, flag);
    }
}
