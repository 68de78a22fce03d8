package ai.belmetor.library.registry;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Keeps its listeners in a list that can be read while it changes. */
public final class DefaultRegistry<T> implements Registry<T> {
    private final List<T> listeners = new CopyOnWriteArrayList<>();

    @Override
    public Iterable<T> getListeners() {
        return listeners;
    }
}
