package unnamed;

public interface BinaryInvokable extends Format2 {
    /**
     * Untyped two-argument call: arguments and result are plain Object, so callers must cast.
     */
    Object invoke(Object arg1, Object arg2);
}
