package ai.belmetor.library.util;

/**
 * Handed out by the core service locator, a new instance on each request, to the parts of the SDK
 * that clean up its data.
 */
public final class SdkCleaningUtil {
}
