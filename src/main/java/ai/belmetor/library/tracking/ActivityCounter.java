package ai.belmetor.library.tracking;

/** Counts the app's started activities. */
public interface ActivityCounter {
    int getCount();

    void increment();

    void decrement();
}
