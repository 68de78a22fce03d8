package ai.belmetor.library.logscollection;

/** Removes stored data that nothing refers to any more. */
public interface GarbageCollector {
    void invoke();
}
