/*
 * Stores TypeConverter registrations grouped into named buckets, with keys recording the order in
 * which buckets are scanned. register and registerFirst add to the end or the front of a bucket
 * that bucketFor creates on demand. findConverters and findDistinctConverters walk buckets in key
 * order and entries in bucket order, so both orderings decide result priority. reorderKeys moves
 * chosen keys to the front. Every registry method is synchronized on the instance.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConverterRegistry {
    public final List<String> keys = new ArrayList<>();
    public final Map<String, List> buckets = new HashMap<>();

    public static class Registration {
        public final Class sourceType;
        public final Class targetType;
        public final TypeConverter converter;

        public Registration(Class sourceType, Class targetType, TypeConverter converter) {
            this.sourceType = sourceType;
            this.targetType = targetType;
            this.converter = converter;
        }

        /**
         * The registered source must be a supertype of the queried source, and the requested
         * destination a supertype of the registered target. For example, a Number-to-Integer
         * registration matches a query from Integer to Number.
         */
        public boolean matches(Class sourceType, Class destType) {
            return this.sourceType.isAssignableFrom(sourceType) && destType.isAssignableFrom(this.targetType);
        }
    }

    public synchronized void register(String key, TypeConverter converter, Class sourceType, Class targetType) {
        List bucket = bucketFor(key);
        Registration entry = new Registration(sourceType, targetType, converter);
        bucket.add(entry);
    }

    public synchronized List findConverters(Class sourceClass, Class targetClass) {
        List matches = new ArrayList();
        for (String key : keys) {
            List bucket = buckets.get(key);
            // A key added only through reorderKeys can have no bucket yet, so it is skipped here
            // and in findDistinctConverters.
            if (bucket == null) {
                continue;
            }
            for (Object rawEntry : bucket) {
                Registration entry = (Registration) rawEntry;
                if (entry.matches(sourceClass, targetClass)) {
                    matches.add(entry.converter);
                }
            }
        }
        return matches;
    }

    /**
     * The first time a category is seen, its key is appended to the end of the scan order and an
     * empty bucket is created. Later calls return that same list, so register and registerFirst
     * mutate the stored bucket.
     */
    public final synchronized List bucketFor(String category) {
        if (!keys.contains(category)) {
            keys.add(category);
        }
        List bucket = buckets.get(category);
        if (bucket == null) {
            bucket = new ArrayList();
            buckets.put(category, bucket);
        }
        return bucket;
    }

    /**
     * Collects target types instead of converters and skips a target already collected, so each
     * matching target appears once, in first-seen order.
     */
    public synchronized List findDistinctConverters(Class sourceClass, Class targetClass) {
        List matches = new ArrayList();
        for (String key : keys) {
            List bucket = buckets.get(key);
            if (bucket == null) {
                continue;
            }
            for (Object rawEntry : bucket) {
                Registration entry = (Registration) rawEntry;
                if (!entry.matches(sourceClass, targetClass) || matches.contains(entry.targetType)) {
                    continue;
                }
                matches.add(entry.targetType);
            }
        }
        return matches;
    }

    /**
     * Inserting at index 0 makes this entry win over earlier ones in the same bucket, but not over
     * buckets whose keys come earlier.
     */
    public synchronized void registerFirst(String key, TypeConverter converter, Class sourceType, Class targetType) {
        List bucket = bucketFor(key);
        Registration entry = new Registration(sourceType, targetType, converter);
        bucket.add(0, entry);
    }

    /**
     * Keys in priorityKeys come first, in the given order, even ones with no bucket yet. The
     * remaining original keys follow in their previous order.
     */
    public synchronized void reorderKeys(List priorityKeys) {
        List original = new ArrayList(keys);
        keys.clear();
        for (String key : (List<String>) priorityKeys) {
            keys.add(key);
        }
        for (String key : (List<String>) original) {
            if (!priorityKeys.contains(key)) {
                keys.add(key);
            }
        }
    }
}
