package ai.belmetor.library.util;

import java.util.List;

public final class ListUtils {
    private ListUtils() {
    }

    public static <T> T safeGet(List<T> list, int index) {
        // Returns null for a null list or an out-of-range index instead of throwing; a stored null
        // also comes back as null.
        return list == null || index < 0 || index >= list.size() ? null : list.get(index);
    }
}
