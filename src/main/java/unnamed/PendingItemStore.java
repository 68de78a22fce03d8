package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * This is a single ton class used as central point to store
 * {@link PendingItem} instances in memory.
 * </p>
 */
public class PendingItemStore extends SelectionSource {

    public List items;

    /**
     * Obtains {@link PendingItemStore} single ton instance
     * @return Returns instance of {@link PendingItemStore}
     */
    public static PendingItemStore getInstance() {
        // Double-checked locking; instance must stay volatile so other threads see a fully built
        // store.
        if (instance == null) {
            synchronized (PendingItemStore.class) {
                if (instance == null) {
                    instance = new PendingItemStore();
                }
            }
        }

        return instance;
    }

    public static volatile PendingItemStore instance;

    /** The all-features list's store; getInstance() holds the user's own features. */
    public static volatile PendingItemStore allFeaturesInstance;

    public static synchronized PendingItemStore getAllFeaturesInstance() {
        if (allFeaturesInstance == null) {
            allFeaturesInstance = new PendingItemStore();
        }
        return allFeaturesInstance;
    }

    public PendingItemStore() {
        // Only one instance per list may exist
        if (instance != null && allFeaturesInstance != null) {
            SoftAssertions.fail("Use getInstance() or getAllFeaturesInstance() to get the instances of this class");
        }
        this.items = new ArrayList<>();
    }

    @Override
    public Feature getItem(int index) {
        // addAll does not check element types, so a wrong element only fails at this cast.
        return (Feature) items.get(index);
    }

    @Override
    public void clear() {
        items.clear();
    }

    @Override
    public void addAll(List additional) {
        items.addAll(additional);
    }


    @Override
    public List getItems() {
        // Returns the live list, not a copy, so callers' changes affect the store.
        return items;
    }

    @Override
    public int size() {
        return items.size();
    }
}
