/*
 * Contract for any object that can supply a ResourceOpener.
 */
package unnamed;

public interface DescriptorProvider {

    ResourceOpener getDescriptor();
}
