// Stand-in for Firestore's Query: filters, orders and limits the documents of one collection of the in-memory store.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Each call returns a new Query with one more filter, order or limit, and get or a listener runs
 * it against the store's documents; equal numbers match whether integer or double, and ties break
 * by document id.
 */
public class Query {
    final FirebaseFirestore firestore;
    final String collectionPath;
    private final List<Object[]> filters;
    private final List<Object[]> orders;
    private final long limit;

    public enum Direction {
        ASCENDING, DESCENDING
    }

    Query(FirebaseFirestore firestore, String collectionPath, List<Object[]> filters, List<Object[]> orders, long limit) {
        this.firestore = firestore;
        this.collectionPath = collectionPath;
        this.filters = filters;
        this.orders = orders;
        this.limit = limit;
    }

    private Query with(Object[] filter, Object[] order, long newLimit) {
        List<Object[]> newFilters = new ArrayList<>(filters);
        List<Object[]> newOrders = new ArrayList<>(orders);
        if (filter != null) {
            newFilters.add(filter);
        }
        if (order != null) {
            newOrders.add(order);
        }
        return new Query(firestore, collectionPath, newFilters, newOrders, newLimit);
    }

    public Query whereEqualTo(String field, Object value) {
        return with(new Object[]{field, "==", FirebaseFirestore.copyValue(value)}, null, limit);
    }

    public Query whereGreaterThan(String field, Object value) {
        return with(new Object[]{field, ">", FirebaseFirestore.copyValue(value)}, null, limit);
    }

    public Query orderBy(String field) {
        return orderBy(field, Direction.ASCENDING);
    }

    public Query orderBy(String field, Direction direction) {
        return with(null, new Object[]{field, direction}, limit);
    }

    public Query limit(long limit) {
        return with(null, null, limit);
    }

    /**
     * The Task is already complete when returned, unlike Firestore, whose get finishes
     * asynchronously.
     */
    public Task<QuerySnapshot> get() {
        List<QueryDocumentSnapshot> documents = firestore.run(this);
        return Tasks.forResult(new QuerySnapshot(documents, Watch.changes(Collections.emptyList(), documents)));
    }

    /**
     * The source is ignored, so CACHE and SERVER read the same store, unlike Firestore.
     */
    public Task<QuerySnapshot> get(Source source) {
        return get();
    }

    public ListenerRegistration addSnapshotListener(EventListener<QuerySnapshot> listener) {
        return firestore.watch(new Watch(this, null, listener));
    }

    /** Documents directly in the collection that pass every filter and have every ordered field, sorted and cut to the limit. */
    List<QueryDocumentSnapshot> select(Map<String, Map<String, Object>> documents) {
        List<QueryDocumentSnapshot> result = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> entry : documents.entrySet()) {
            String path = entry.getKey();
            if (!path.startsWith(collectionPath + "/") || path.indexOf('/', collectionPath.length() + 1) >= 0) {
                continue;
            }
            Map<String, Object> data = entry.getValue();
            if (matches(data)) {
                result.add(new QueryDocumentSnapshot(new DocumentReference(firestore, path), FirebaseFirestore.copy(data)));
            }
        }
        result.sort((a, b) -> {
            for (Object[] order : orders) {
                int compared = compare(FirebaseFirestore.field(a.data, (String) order[0]), FirebaseFirestore.field(b.data, (String) order[0]));
                if (compared != 0) {
                    return order[1] == Direction.DESCENDING ? -compared : compared;
                }
            }
            return a.getId().compareTo(b.getId());
        });
        // A limit of zero or less means no limit here, where Firestore rejects a non-positive
        // limit.
        return limit > 0 && result.size() > limit ? new ArrayList<>(result.subList(0, (int) limit)) : result;
    }

    private boolean matches(Map<String, Object> data) {
        for (Object[] order : orders) {
            if (FirebaseFirestore.field(data, (String) order[0]) == null) {
                return false;
            }
        }
        for (Object[] filter : filters) {
            Object value = FirebaseFirestore.field(data, (String) filter[0]);
            if ("==".equals(filter[1]) ? !Objects.equals(normal(value), normal(filter[2]))
                    : value == null || sortRank(value) != sortRank(filter[2]) || compare(value, filter[2]) <= 0) {
                return false;
            }
        }
        return true;
    }

    private static Object normal(Object value) {
        return value instanceof Number ? (Object) ((Number) value).doubleValue() : value;
    }

    private static int sortRank(Object value) {
        if (value == null) {
            return 0;
        }
        if (value instanceof Boolean) {
            return 1;
        }
        if (value instanceof Number) {
            return 2;
        }
        if (value instanceof com.google.firebase.Timestamp || value instanceof java.util.Date) {
            return 3;
        }
        return value instanceof String ? 4 : 5;
    }

    @SuppressWarnings("unchecked")
    static int compare(Object a, Object b) {
        int rankA = sortRank(a);
        int rankB = sortRank(b);
        if (rankA != rankB) {
            return Integer.compare(rankA, rankB);
        }
        if (a instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof Comparable) {
            return ((Comparable<Object>) a).compareTo(b);
        }
        return 0;
    }
}
