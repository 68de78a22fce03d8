package unnamed;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * Registry of items that are created from an id and a generation.
 */
public interface ItemRegistry {

    void addItem(@NonNull RegistryItem item);

    void removeItem(@NonNull String id);

    List<RegistryItem> getItems();

    RegistryItem createItem(@NonNull String workSpecId, int generation);

    /**
     * Unpacks the id and generation and delegates, so implementations only need the two-argument
     * createItem.
     */
    default RegistryItem createItemFor(@NonNull d29 workGenerationId) {
        return createItem(workGenerationId.b(), workGenerationId.a());
    }
}
