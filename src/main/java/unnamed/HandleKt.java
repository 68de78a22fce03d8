/*
 * Converts Task handles to and from int ids; toInt casts, so it needs a HandleImpl.
 */
package unnamed;

public abstract class HandleKt {

    public static final int toInt(Task task) {
        return ((HandleImpl) task).getValue();
    }

    public static final Task fromId(int id) {
        return HandleImpl.wrap(HandleImpl.checkId(id));
    }
}
