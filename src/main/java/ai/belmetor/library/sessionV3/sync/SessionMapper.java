/*
 * Packs a list of session maps into a SessionBundle by moving keys whose value is the same in
 * every session into one shared map and stripping them from each session. Keys named id, pid or
 * rp, plus any passed to removeKeys, always stay per session. Session ids are gathered in input
 * order; a session without an id keeps its entry in the list but adds no id.
 */
package ai.belmetor.library.sessionV3.sync;

import kotlin.TuplesKt;
import kotlin.Pair;
import ai.belmetor.library.model.v3Session.SessionBundle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kotlin.collections.MapsKt;
import kotlin.collections.SetsKt;
import kotlin.collections.CollectionsKt;

public final class SessionMapper implements SessionMapping {

    @Override
    public void removeKeys(final Iterable keys) {
        // Keys are added to the static set shared by every call, so they stay out of the shared
        // map for all later mapSessions runs.
        CollectionsKt.addAll((Collection)identityKeys, keys);
    }

    @Override
    public SessionBundle mapSessions(final List sessions) {
        SessionMapper mapper;
        // Example: [{id:a, os:14, d:1}, {id:b, os:14, d:2}] gives shared map {os:14}, sessions
        // [{id:a, d:1}, {id:b, d:2}] and ids [a, b]; a single session moves every non-identity key
        // with a non-null value.
        final Map keyValueMap = (mapper =
                instance).buildKeyValueMap(sessions);
        final List list = mapper.excludeKeysFromAll(sessions, keyValueMap);
        final Collection mapSessions = new ArrayList();

        for(final Map map : (List<Map>) sessions) {
            final String id = (String) map.get("id");

            if (id != null) {
                mapSessions.add(id);
            }
        }

        final List uuids = (List)mapSessions;
        return new SessionBundle(keyValueMap, list, uuids, 0, 8, null);
    }

    // Keys holding the same value in every session are collected once
    private final Map buildKeyValueMap(final List sessions) {
        final Iterable keys = collectKeys(sessions);
        final Collection multipleKeys = new ArrayList();

        for(String key : (Iterable<String>)keys) {
            final Pair pairForKey = buildPairForKey(sessions, key);

            if (pairForKey != null) {
                multipleKeys.add(pairForKey);
            }
        }
        return MapsKt.toMap(((List) (multipleKeys)));
    }

    private final List collectKeys(final List maps) {
        final ArrayList keys = new ArrayList();

        for (final Map map : (List<Map>) maps) {
            CollectionsKt.addAll((Collection)keys, map.keySet());
        }

        // distinct keeps first-seen order, which fixes the key order of the shared map.
        return CollectionsKt.distinct(keys);
    }

    private final Pair buildPairForKey(final List maps1 , final String key) {
        final List values = extractValues(key, maps1);
        if (!identityKeys.contains(key) && hasSingleDistinctValue(values, maps1)) {
            final Object first = CollectionsKt.first(values);
            // Shared values must be non-null: a key mapped to null in every session passes the
            // check above, and requireNonNull then throws.
            Objects.requireNonNull(first);
            return TuplesKt.to(key, first);
        }
        return null;
    }

    private final boolean hasSingleDistinctValue(final List values, final List maps) {
        // A session lacking the key contributes null to the values, giving two distinct values, so
        // the key stays per session.
        return CollectionsKt.distinct(values).size() == 1 && values.size() == maps.size();
    }

    private final List excludeKeysFromAll(final List maps, final Map keysToExclude) {
        final Collection processedSessions = new ArrayList(CollectionsKt.collectionSizeOrDefault(maps, 10));

        for(final Map map : (List<Map>) maps) {
            processedSessions.add(instance.filterOutKeys(map, keysToExclude));
        }

        return (List)processedSessions;
    }

    private final Map filterOutKeys(final Map filterKeysFromSession, final Map
            keysToExclude) {
        // Copies into a new LinkedHashMap, so the input maps are left unchanged and entry order is
        // kept.
        final Map sessionMap = new LinkedHashMap();

        for(final Map.Entry entry : (Set<Map.Entry>) filterKeysFromSession.entrySet()) {
            if (!keysToExclude.containsKey(entry.getKey())) {
                sessionMap.put(entry.getKey(), entry.getValue());
            }
        }
        return sessionMap;
    }

    private final List extractValues(final String key, final List hashMaps) {
        final Collection values = new ArrayList(CollectionsKt.collectionSizeOrDefault(hashMaps, 10));

        for(final Map map : (List<Map>) hashMaps) {
            values.add(map.get(key));
        }

        return (List)values;
    }

    private SessionMapper() {
    }

    private static final Set identityKeys = SetsKt.setOf(new String[]{
            "id", "pid", "rp"
    }
    );

    public static final SessionMapper instance  = new SessionMapper();
}
