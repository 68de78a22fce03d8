package unnamed;

public final class CoroutineInvoker implements BinaryInvokable {
    @Override
    public final Object invoke(Object obj, Object obj2) {
        // The first argument is only verified; the second must be an ActionTarget.
        Checks.verify(obj);
        return ActionRunner.run(null, (ActionTarget) obj2);
    }
}
