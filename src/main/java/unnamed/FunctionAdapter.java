package unnamed;

public final class FunctionAdapter
implements BinaryInvokable {
    @Override
    public final Object invoke(Object function1, Object object) {
        Intrinsics.checkValue(function1);
        return AdaptedFunctions.call(null, object);
    }
}
