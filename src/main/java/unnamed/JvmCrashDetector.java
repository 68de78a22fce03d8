/*
 * Chooses one JVM crash record to report from the stored crash records, gated by a config that the
 * snapshot's remote config can update. Records are compared with the snapshot's latch time. Among
 * those newer than the latch, the newest becomes the result, and all the others are passed on as a
 * second list. With the gate off or no latch, the result is empty.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class JvmCrashDetector implements Detector {
    public final CrashRecordStore crashRecords;
    public final LogSink logger;
    public final ConfigProvider gateProvider;

    public JvmCrashDetector(CrashRecordStore crashRecords, LogSink logger, ConfigProvider gateProvider) {
        this.crashRecords = crashRecords;
        this.logger = logger;
        this.gateProvider = gateProvider;
    }

    /**
     * When bit 4 of i is set, a LocalConfigProvider replaces the given provider.
     */
    public JvmCrashDetector(CrashRecordStore crashRecords, LogSink logSink, ConfigProvider configProvider, int i, DefaultConstructorMarker marker) {
        this(crashRecords, logSink, (i & 4) != 0 ? new LocalConfigProvider() : configProvider);
    }

    @Override
    public void cleanup(Set keys) {
        // Deletes the stored records whose type key is in keys.
        this.crashRecords.deleteTypes(keys);
    }

    @Override
    public DetectionResult detect(DetectionSnapshot snapshot) {
        RemoteConfig remoteConfig = snapshot.getRemoteConfig();
        // The remote config updates the provider before the gate is read, so the new setting takes
        // effect in the same call.
        if (remoteConfig != null) {
            this.gateProvider.update(remoteConfig);
        }
        if (!((GateConfig) this.gateProvider.getConfig()).getEnabled()) {
            Log2.log(this.logger, "LCQ-CR", "crashes", "JVM crash subtype gate disabled");
            return new DetectionResult(null, kotlin.collections.CollectionsKt.emptyList());
        }
        CrashLatch latch = snapshot.getLatch();
        if (latch == null) {
            return new DetectionResult(null, kotlin.collections.CollectionsKt.emptyList());
        }
        Iterable records = this.crashRecords.readAll();
        ArrayList jvmRecords = new ArrayList<>();
        for (Object obj : records) {
            if (((CrashRecord) obj).getType() == CrashRecordType.JVM) {
                jvmRecords.add(obj);
            }
        }
        ArrayList candidates = new ArrayList(CollectionsKt.collectionSizeOrDefault(jvmRecords, 10));
        Iterator it = jvmRecords.iterator();
        while (it.hasNext()) {
            CrashRecord record = (CrashRecord) it.next();
            candidates.add(new CrashCandidate(record.getId(), record.getPayload(), record.getTimestamp(), null));
        }
        // Candidates with a time equal to the latch count as older, not newer.
        ArrayList newer = new ArrayList();
        for (Object next : candidates) {
            if (((CrashCandidate) next).getTime() > latch.getTime()) {
                newer.add(next);
            }
        }
        Collection older = new ArrayList<>();
        Iterator it2 = candidates.iterator();
        while (it2.hasNext()) {
            Object next2 = it2.next();
            if (((CrashCandidate) next2).getTime() <= latch.getTime()) {
                older.add(next2);
            }
        }
        // More than one record past the latch is only logged. Detection still goes on and picks
        // one.
        if (newer.size() > 1) {
            Log2.log(this.logger, "LCQ-CR", "crashes", "latch-invariant violation, count=" + newer.size());
        }
        // Pick the newest candidate past the latch.
        Iterator it3 = newer.iterator();
        Object latestCandidate = it3.hasNext() ? it3.next() : null;
        if (it3.hasNext()) {
            long latestTime = ((CrashCandidate) latestCandidate).getTime();
            do {
                Object candidate = it3.next();
                long time = ((CrashCandidate) candidate).getTime();
                // The strict comparison keeps the first candidate on equal times. Example: latch
                // time 100 and candidates at 90, 120 and 150 give newer [120, 150] and older [90].
                // The latest is 150, and [120] with [90] is passed on.
                if (latestTime < time) {
                    latestCandidate = candidate;
                    latestTime = time;
                }
            } while (it3.hasNext());
        }
        // This is null when no candidate is newer than the latch, and then others is empty.
        CrashCandidate latest = (CrashCandidate) latestCandidate;
        Collection others = new ArrayList();
        for (Object candidate : newer) {
            if (((CrashCandidate) candidate) != latest) {
                others.add(candidate);
            }
        }
        return new DetectionResult(latest, CollectionUtils2.concat(others, older));
    }
}
