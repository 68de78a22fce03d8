package ai.belmetor.library.internal.servicelocator;

/** Reported when the SDK's preferences could not be opened. */
public final class NullSharedPreferencesException extends Exception {
}
