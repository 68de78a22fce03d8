package ai.belmetor.library.sanitize;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Runs its sanitizers in the order they were added, each on the previous one's result; a null
 * result ends the chain and is returned.
 */
public final class SanitizerChain<T> implements Sanitizer<T> {
    private final List<Sanitizer<T>> sanitizers = new CopyOnWriteArrayList<>();

    public void add(Sanitizer<T> sanitizer) {
        sanitizers.add(sanitizer);
    }

    @Override
    public T sanitize(T value) {
        T result = value;
        for (Sanitizer<T> sanitizer : sanitizers) {
            if (result == null) {
                return null;
            }
            result = sanitizer.sanitize(result);
        }
        return result;
    }
}
