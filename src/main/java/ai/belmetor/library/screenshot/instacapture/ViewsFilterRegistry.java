/*
 * Holds the current list of views filters in a static field that starts as a single
 * DefaultFilterTypes entry and is replaced on each applyScreenshotTypes call. Given type ids, it
 * removes duplicates and treats an empty or all-zero set as no filters. It maps ids 1 to 4 onto
 * filter types 3 to 6, ignores other ids, and keeps each filter the factory can create.
 */
package ai.belmetor.library.screenshot.instacapture;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import kotlin.collections.CollectionsKt;

/**
 * A Registry that holds the views filters built from the applied screenshot types.
 */
public final class ViewsFilterRegistry implements FilterConfigSource {

    public static final ViewsFilterRegistry INSTANCE;

    /**
     * Static, so every reader shares it; getFilters reads it through the instance.
     */
    private static List filters;

    @Override
    public List getFilters() {
        return this.filters;
    }

    /**
     * Maps 1 to 3, 2 to 4, 3 to 5 and 4 to 6; any other id, including 0 and negative values,
     * returns null and is dropped.
     */
    private final Integer mapType(int screenShotType) {
        switch (screenShotType) {
            case 1:  return Integer.valueOf(3);
            case 2: return  Integer.valueOf(4);
            case 3: return  Integer.valueOf(5);
            case 4: return  Integer.valueOf(6);
        }
        return null;
    }

    /**
     * Returns true for an empty collection or when every element is 0, and false at the first
     * non-zero element. For example, {0} gives true and {0,2} gives false.
     */
    private boolean isEmptyOrZero(Collection selector) {
        boolean allZero;
        if (!(selector instanceof Collection) || !selector.isEmpty()) {
            Iterator iterator = selector.iterator();

            while(iterator.hasNext()) {
                Object element = iterator.next();
                int it = ((Number)element).intValue();
                if (it != 0) {
                    allZero = false;
                    return allZero;
                }
            }
        }
        allZero = true;
        return allZero;
    }

    @Override
    public void applyScreenshotTypes(int... typeIds) {
        typeIds.getClass();
        // Duplicates collapse here. For example, (2,2,0) becomes {2,0}; it is not all zeros, so 2
        // maps to 4, 0 is dropped, and one filter of type 4 is requested.
        Set ids = ArraysKt.toSet(typeIds);
        List mappedFilters = null;
        if (isEmptyOrZero(ids)) {
            ids = null;
        }

        if (ids != null) {
            ArrayList mapOfIds = new ArrayList();
            for (Object element : ids) {
                Integer mappedType = mapType(((Number) element).intValue());
                if (mappedType != null) {
                    mapOfIds.add(mappedType);
                }
            }

            mappedFilters = new ArrayList();
            for (Object element2 : mapOfIds) {
                ViewsFilter filter = ViewsFilter.Factory.create(((Number) element2).intValue());
                if (filter != null)
                    mappedFilters.add(filter);
            }
        }

        // With no ids, or when no id maps to a filter, the list becomes empty, and the initial
        // default entry is not restored.
        filters = mappedFilters == null ? CollectionsKt.emptyList() : mappedFilters;
    }

    private ViewsFilterRegistry(){}
    static {
        INSTANCE = new ViewsFilterRegistry();
        // Until applyScreenshotTypes is first called, getFilters returns this one-element default
        // list.
        filters = CollectionsKt.listOf(DefaultFilterTypes.INSTANCE);
    }
}
