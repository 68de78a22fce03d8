/*
 * Decodes one data type by trying an ordered list of decode paths until one yields a resource.
 * load borrows an error list from listPool, hands it to loadWithDecodePaths, which records each
 * path's failure, and returns the list to the pool in a finally block. When every path fails, the
 * recorded failures are thrown together in one Visitor whose message names the data, resource and
 * transcode classes.
 */
package unnamed;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LoadPath<Data, ResourceType, Transcode> {

    public final Class<Data> dataClass;
    public final List<? extends DecodePath<Data, ResourceType, Transcode>> decodePaths;
    public final String failureMessage;
    public final ListPool listPool;

    public LoadPath(Class<Data> dataClass, Class<ResourceType> resourceClass,
                    Class<Transcode> transcodeClass, List<DecodePath<Data, ResourceType, Transcode>> decodePaths,
                    ListPool listPool) {
        this.dataClass = dataClass;
        this.listPool = listPool;
        // List order decides which path is tried first; checkNotEmpty runs on it before it is
        // stored.
        this.decodePaths = Preconditions.checkNotEmpty(decodePaths);
        // Built once per instance, e.g. Integer, String and Object classes give "Failed
        // LoadPath{Integer->String->Object}".
        failureMessage = "Failed LoadPath{" + dataClass.getSimpleName() + "->"
                + resourceClass.getSimpleName() + "->" + transcodeClass.getSimpleName() + "}";
    }

    public DecodedResource<Transcode> load(
            com.bumptech.glide.load.data.DataRewinder<Data> rewinder,
            @NonNull LoadOptions options,
            int width,
            int height,
            DecodePath.DecodeCallback<ResourceType> decodeCallback) throws Visitor {
        // The pooled list belongs to this call only until release; it must not be kept afterwards.
        List<Throwable> throwables = Preconditions.requireNonNull(listPool.acquire());
        try {
            return loadWithDecodePaths(rewinder, options, width, height, decodeCallback, throwables);
        } finally {
            // Released even when decoding throws, so the pool gets every list back.
            listPool.release(throwables);
        }
    }

    // Tries each decode path in order and returns the first non-null result.
    public final DecodedResource<Transcode> loadWithDecodePaths(
            com.bumptech.glide.load.data.DataRewinder<Data> rewinder,
            @NonNull LoadOptions options,
            int width,
            int height,
            DecodePath.DecodeCallback<ResourceType> decodeCallback,
            List<Throwable> exceptions)
            throws Visitor {
        final int size = decodePaths.size();
        DecodedResource<Transcode> result = null;
        for (int i = 0; i < size; i++) {
            DecodePath<Data, ResourceType, Transcode> path = decodePaths.get(i);
            try {
                // A path that throws leaves result unchanged, and it is still null there because
                // any non-null result ends the loop.
                result = path.decode(rewinder, width, height, options, decodeCallback);
            } catch (Visitor e) {
                exceptions.add(e);
            }
            // First success wins: with three paths where the second succeeds, the third is never
            // tried.
            if (result != null) {
                break;
            }
        }

        if (result == null) {
            // The failures are copied because the caller releases the pooled list, which may then
            // be cleared and reused.
            throw new Visitor(failureMessage, new ArrayList<>(exceptions));
        }

        return result;
    }

    @Override
    public String toString() {
        return "LoadPath{" + "decodePaths=" + Arrays.toString(decodePaths.toArray()) + '}';
    }
}
