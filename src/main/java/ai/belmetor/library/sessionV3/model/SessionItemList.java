package ai.belmetor.library.sessionV3.model;

import java.util.List;

/**
 * Wraps a list of session items; the subclasses tell its two kinds apart.
 */
public abstract class SessionItemList {
    private final List items;

    /**
     * Private so that only the two nested subclasses can extend this class. The list is stored as
     * passed, not copied.
     */
    private SessionItemList(List items) {
        this.items = items;
    }

    public final List getItems() {
        return items;
    }

    public static final class SessionItemListPrimary extends SessionItemList {
        public SessionItemListPrimary(List items) {
            super(items);
        }
    }

    public static final class SessionItemListSecondary extends SessionItemList {
        public SessionItemListSecondary(List items) {
            super(items);
        }
    }
}
