package unnamed;

public final class DispatchInvoker implements BinaryInvokable {

    @Override
    public final Object invoke(Object receiver, Object input) {
        // The receiver must be non-null but is otherwise unused. input must be an ActionInput or
        // the cast throws ClassCastException.
        NullCheck.checkNotNull(receiver);
        return ActionRunner.run(null, (ActionInput) input);
    }
}
