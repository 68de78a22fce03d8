package ai.belmetor.library.registry;

/** Listeners registered for one kind of event. */
public interface Registry<T> {
    Iterable<T> getListeners();
}
