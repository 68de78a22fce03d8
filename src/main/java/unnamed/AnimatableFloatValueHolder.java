/*
 * Holds a single AnimatableFloatValue in a final field and returns it unchanged from getDelegate.
 */
package unnamed;

public class AnimatableFloatValueHolder {
    public final AnimatableFloatValue delegate;
    public AnimatableFloatValueHolder(AnimatableFloatValue delegate) {
        this.delegate = delegate;
    }
    public AnimatableFloatValue getDelegate() {
        return this.delegate;
    }
}
