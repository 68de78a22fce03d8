/*
 * Empty marker interface for keys passed to ServiceLocator.create.
 */
package ai.belmetor.library.internal.servicelocator;

public interface ServiceKey {
}
