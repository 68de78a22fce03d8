package ai.belmetor.library.tracking;

/** Tells when the app first came to the foreground, or null while it never has. */
public interface FirstFGTimeProvider {
    Long getFirstFGTime();

    final class Factory {
        public static final Factory INSTANCE = new Factory();

        private Factory() {
        }

        public FirstFGTimeProvider invoke() {
            return ActivityCounterHolder.INSTANCE;
        }
    }
}
