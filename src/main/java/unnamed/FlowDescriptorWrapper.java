/*
 * Returns the resolution unchanged when its descriptor is nullable; otherwise wraps it in a
 * SharedFlowAdapter.
 */
package unnamed;

public abstract class FlowDescriptorWrapper {
    public static final ClassResolution wrapIfNeeded(ClassResolution delegate) {
        if (delegate.getDescriptor().isNullable()) {
            return delegate;
        }
        return new SharedFlowAdapter(delegate);
    }
}
