package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * This is a single ton class used as central point to store
 * {@link Feature} instances in memory.
 * </p>
 */
public class FeatureStore extends SelectionSource {

    public List items;

    /**
     * Obtains {@link FeatureStore} single ton instance
     * @return Returns instance of {@link FeatureStore}
     */
    public static FeatureStore getInstance() {
        // Double-checked locking; instance must stay volatile so other threads see a fully built
        // store.
        if (instance == null) {
            synchronized (FeatureStore.class) {
                if (instance == null) {
                    instance = new FeatureStore();
                }
            }
        }

        return instance;
    }

    public static volatile FeatureStore instance;

    public FeatureStore() {
        // Only one instance may exist
        if (instance != null) {
            Assertions2.fail("Use getInstance() method to get the single instance of this class");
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
