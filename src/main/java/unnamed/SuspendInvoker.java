package unnamed;

public final class SuspendInvoker implements BinaryInvokable {
    @Override
    public final Object invoke(Object firstArg, Object secondArg) {
        // The first argument is checked for failure before the closeable is created.
        Intrinsics.throwOnFailure(firstArg);
        return BareCloseable.create(null, (CloseableSpec) secondArg);
    }
}
