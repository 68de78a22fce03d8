/*
 * Base for crash reports that write themselves as one JSON object: the final writeTo opens the
 * object, calls the overridable writeFields, then closes it, so every field a subclass writes
 * lands inside that same object. All fields except attachmentsCount are fixed at construction.
 */
package unnamed;

import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class BaseReport implements JsonWritable {

    /**
     * The only mutable field; whatever value it holds when writeFields runs is emitted as
     * attachments_count.
     */
    public int attachmentsCount;

    public final CrashType owner;

    public final long reportedAt;

    public final String id;

    public final ReportMetadata metadata;

    public final boolean synthetic;

    public BaseReport(CrashType owner, long reportedAt, String id, ReportMetadata metadata, boolean synthetic, DefaultConstructorMarker marker) {
        this(owner, reportedAt, id, metadata, synthetic);
    }

    public BaseReport(CrashType owner, long reportedAt, String id, ReportMetadata metadata, boolean synthetic) {
        this.owner = owner;
        this.reportedAt = reportedAt;
        this.id = id;
        this.metadata = metadata;
        this.synthetic = synthetic;
    }

    @Override // unnamed.JsonWritable
    public final void writeTo(JsonWriter2 writer) {
        writer.beginObject();
        writeFields(writer);
        writer.endObject();
    }

    public final CrashType getOwner() {
        return this.owner;
    }

    public final String getId() {
        return this.id;
    }

    public final long getReportedAt() {
        return this.reportedAt;
    }

    public final boolean isSynthetic() {
        return this.synthetic;
    }

    public final ReportMetadata getMetadata() {
        return this.metadata;
    }

    /**
     * Emits only reported_at, id and attachments_count; owner, metadata and synthetic are not
     * written here.
     */
    public void writeFields(JsonWriter2 writer) {
        writer.name("reported_at").numberValue(this.reportedAt);
        writer.name("id").value(this.id);
        writer.name("attachments_count").numberValue(this.attachmentsCount);
    }
}
