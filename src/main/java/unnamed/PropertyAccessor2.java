package unnamed;

public interface PropertyAccessor2 extends Binding, BinaryInvokable {
    interface Getter
            extends Binding.Getter, BinaryInvokable {

    }

    /**
     * Two-argument read. getGetter exposes a Getter that is also BinaryInvokable.
     */
    Object get(Object obj,
               Object key);

    Getter getGetter();
}
