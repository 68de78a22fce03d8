/*
 * Deletes monitoring span directories that no longer match any cached session. invoke collects the
 * ids of every session in the cache. It then gives the data store a selector that picks each
 * analytics directory whose name is not among those ids. The data store runs the deletion
 * asynchronously on its own queue.
 */
package ai.belmetor.library.sessionreplay.monitoring;

import ai.belmetor.library.internal.filestore.MultiSpanSelector;
import ai.belmetor.library.logscollection.CleanupAction;
import ai.belmetor.library.model.v3Session.IBGSession;
import ai.belmetor.library.sessionV3.cache.SessionCacheManager;
import ai.belmetor.library.util.extenstions.StringExtKt;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import kotlin.collections.CollectionsKt;


public final class SessionGarbageCollector implements CleanupAction {
    private final SessionCacheManager sessionCacheManager;
    private final DataStore dataStore;

    public SessionGarbageCollector(SessionCacheManager sessionCacheManager, DataStore dataStore) {
        super();
        sessionCacheManager.getClass();
        dataStore.getClass();
        this.sessionCacheManager = sessionCacheManager;
        this.dataStore = dataStore;
    }

    /**
     * Picks the directories whose names do not belong to any of the active sessions.
     */
    private static final List filterIrrelevantDirectories(List activeSessions, MonitoringSpansDirectory directory) {
        activeSessions.getClass();
        directory.getClass();
        // A directory is kept only when its name exactly equals a cached session id, so an empty
        // cache marks every directory for deletion.
        Iterable directories = directory.getAll();
        ArrayList irrelevantDirectories = new ArrayList<>();
        for (Object entry : directories) {
            if (!activeSessions.contains(((AnalyticsDirectory) entry).getDirectoryName())) {
                irrelevantDirectories.add(entry);
            }
        }

        StringBuilder builder = new StringBuilder("[Monitoring] Deduced irrelevant directories ");
        // These names are used only for the verbose log.
        Collection directoryNames = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(irrelevantDirectories, 10));
        int size = irrelevantDirectories.size();
        int index = 0;
        while (index < size) {
            Object entry = irrelevantDirectories.get(index);
            index++;
            directoryNames.add(((AnalyticsDirectory) entry).getDirectoryName());
        }

        StringExtKt.logVWithThreadName(builder.append(directoryNames).toString(), "BELMETOR-SR");
        return irrelevantDirectories;
    }

    @Override
    public void invoke() {
        StringExtKt.logDWithThreadName("[Monitoring] Garbage collector running...", "BELMETOR-SR");
        // Null status and limit: every cached session, whatever its status.
        Iterable sessions = this.sessionCacheManager.querySessions(null, null);
        List sessionIds = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(sessions, 10));
        for (IBGSession session : (Iterable<IBGSession>) sessions) {
            sessionIds.add(session.getId());
        }

        StringExtKt.logVWithThreadName("[Monitoring] Found sessions " + sessionIds + " in cache", "BELMETOR-SR");
        // The session ids are taken now, but the selector runs later, when the data store's queue
        // reaches the deletion.
        MultiSpanSelector selector = source -> filterIrrelevantDirectories(sessionIds, (MonitoringSpansDirectory) source);
        this.dataStore.deleteMultiSpans(selector);
    }
}
