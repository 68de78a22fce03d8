/*
 * Holds one immutable record of a session run (session ids, process id, start times, duration,
 * foreground start, stitched flag and end reason) and converts it to and from JSON. write emits
 * every field except startMonotonicNanos, with the session as its two ids and endReason as its
 * status; Parser.parse reads them back, so a round trip always yields 0 for startMonotonicNanos
 * and a Session3 rebuilt from the two ids. copy and copy$default build modified instances, and
 * equals, hashCode and toString cover all eight fields.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class TimedEntry implements JsonWritable {

  /**
   * Shared parser instance, created through the marker constructor, which just delegates to the
   * no-argument one.
   */
  public static final Parser Companion = new Parser(null);

  public final Session3 session;

  public final int processId;

  /**
   * Wall-clock start in microseconds, while the next field is a monotonic clock reading in
   * nanoseconds; only this one is written to JSON.
   */
  public final long startEpochMicros;

  public final long startMonotonicNanos;

  public final long durationMicros;

  public final long foregroundStartMicros;

  public final boolean stitched;

  public final EndReason endReason;

  public TimedEntry(
    
    final Session3 session,
    final int processId,
    final long startEpochMicros,
    final long startMonotonicNanos,
    final long durationMicros,
    final long foregroundStartMicros,
    final boolean stitched,
    final EndReason endReason
  ) {
    super();
    
    this.session = session;
    this.processId = processId;
    this.startEpochMicros = startEpochMicros;
    this.startMonotonicNanos = startMonotonicNanos;
    this.durationMicros = durationMicros;
    this.foregroundStartMicros = foregroundStartMicros;
    this.stitched = stitched;
    this.endReason = endReason;
  }

  @Override
  public void write(JsonWriter2 writer) {
    // Keys are written in a fixed order; the session contributes session_id and launch_id, and
    // endReason is reduced to its status string.
    writer.beginObject();

    writer.name("session_id").value((session.getSessionId()));
    writer.name("launch_id").value(((session.getLaunchId())));
    writer.name("process_id").value(this.processId);
    writer.name("start_epoch_micros").value(this.startEpochMicros);
    writer.name("foreground_start_micros").value(this.foregroundStartMicros);
    writer.name("stitched").value(this.stitched);
    writer.name("duration_micros").value(this.durationMicros);
    writer.name("status").value(this.endReason.getStatus());
    writer.endObject();
  }

   
  public final TimedEntry copy(
    
    Session3 session,
    int processId,
    long startEpochMicros,
    long startMonotonicNanos,
    long durationMicros,
    long foregroundStartMicros,
    boolean stitched,
    EndReason endReason
  ) {
    return new TimedEntry(
      session,
      processId,
      startEpochMicros,
      startMonotonicNanos,
      durationMicros,
      foregroundStartMicros,
      stitched,
      endReason
    );
  }

  
  /**
   * Each mask bit keeps the field from the existing entry named session instead of the matching
   * argument: 1 session, 2 processId, 4 startEpochMicros, 8 startMonotonicNanos, 16
   * durationMicros, 32 foregroundStartMicros, 64 stitched, 128 endReason. E.g. mask 144 (16 + 128)
   * keeps the duration and end reason and takes the rest from the arguments; marker is not read.
   */
  public static TimedEntry copy$default(
    TimedEntry session,
    Session3 context,
    int processId,
    long startEpochMicros,
    long startMonotonicNanos,
    long durationMicros,
    long foregroundStartMicros,
    boolean stitched,
    EndReason endReason,
    int mask,
    Object marker
  ) {
    return session.copy(
      (mask & 1) != 0 ? session.session : context,
      (mask & 2) != 0 ? session.processId : processId,
      (mask & 4) != 0 ? session.startEpochMicros : startEpochMicros,
      (mask & 8) != 0 ? session.startMonotonicNanos : startMonotonicNanos,
      (mask & 16) != 0 ? session.durationMicros : durationMicros,
      (mask & 32) != 0 ? session.foregroundStartMicros : foregroundStartMicros,
      (mask & 64) != 0 ? session.stitched : stitched,
      (mask & 128) != 0 ? session.endReason : endReason
    );
  }

  public final Session3 getSession() {
    return this.session;
  }

  public final long getDurationMicros() {
    return this.durationMicros;
  }

  public final EndReason getEndReason() {
    return this.endReason;
  }

  public final long getForegroundStartMicros() {
    return this.foregroundStartMicros;
  }

  public final int getProcessId() {
    return this.processId;
  }

  public final long getStartEpochMicros() {
    return this.startEpochMicros;
  }

  public final long getStartMonotonicNanos() {
    return this.startMonotonicNanos;
  }

  public final boolean getStitched() {
    return this.stitched;
  }

  @Override
  public String toString() {
    // Labels differ from the field names: the session prints as context and startEpochMicros as
    // startMicros.
    return "Session(context="
      + this.session
      + ", processId="
      + this.processId
      + ", startMicros="
      + this.startEpochMicros
      + ", startMonotonicNanos="
      + this.startMonotonicNanos
      + ", durationMicros="
      + this.durationMicros
      + ", foregroundStartMicros="
      + this.foregroundStartMicros
      + ", stitched="
      + this.stitched
      + ", endReason="
      + this.endReason
      + ")";
  }

  @Override
  public int hashCode() {
    // Folds the fields in declaration order, multiplying by 31 between each; stitched counts as 1
    // or 0, and endReason's own hash is added last without a further multiply.
    int result = this.session.hashCode();
    result = (result * 31 + Integer.hashCode(this.processId)) * 31;
    result = (result + Long.hashCode(this.startEpochMicros)) * 31;
    result = (result + Long.hashCode(this.startMonotonicNanos)) * 31;
    result = (result + Long.hashCode(this.durationMicros)) * 31;
    result = (result + Long.hashCode(this.foregroundStartMicros)) * 31;
    int stitchedHash = this.stitched ? 1 : 0;

    int endReasonHash = this.endReason.hashCode();
    return (result + stitchedHash) * 31 + endReasonHash;
  }

  @Override
  public boolean equals(Object other) {
    if (this == other) {
      return true;
    } else if (!(other instanceof TimedEntry)) {
      return false;
    } else {
      TimedEntry that = (TimedEntry) other;
      // session uses a null-tolerant equality check, the primitives use !=, and endReason is
      // compared by reference.
      if (!Intrinsics.areEqual(this.session, that.session)) {
        return false;
      } else if (this.processId != that.processId) {
        return false;
      } else if (this.startEpochMicros != that.startEpochMicros) {
        return false;
      } else if (this.startMonotonicNanos != that.startMonotonicNanos) {
        return false;
      } else if (this.durationMicros != that.durationMicros) {
        return false;
      } else if (this.foregroundStartMicros != that.foregroundStartMicros) {
        return false;
      } else if (this.stitched != that.stitched) {
        return false;
      } else {
        return this.endReason == that.endReason;
      }
    }
  }

  public static final class Parser {
    public Parser() {
    }

    public final TimedEntry parse(byte[] bytes) throws JSONException {
      // Bytes are decoded as UTF-8; missing keys or wrong value types make the org.json getters
      // throw JSONException.
      JSONObject root = new JSONObject(new String(bytes, Charsets.UTF_8));
      IdValidator.Validator validator = IdValidator.VALIDATOR;
      String sessionId = root.getString("session_id");
      sessionId = validator.validate(sessionId);
      // A null from the validator means the id was rejected; fail is called, and null is the
      // result whenever fail returns.
      if (sessionId == null) {
        FailureUtilsKt.fail("malformed session_id");
        return null;
      } else {
        String launchId = root.getString("launch_id");
        launchId = validator.validate(launchId);
        if (launchId == null) {
          FailureUtilsKt.fail("malformed launch_id");
          return null;
        } else {
          // The third Session3 argument is always null here.
          Session3 context = new Session3(sessionId, launchId, null);
          int processId = root.getInt("process_id");
          long startEpochMicros = root.getLong("start_epoch_micros");
          long foregroundStartMicros = root.getLong("foreground_start_micros");
          boolean stitched = root.getBoolean("stitched");
          long durationMicros = root.getLong("duration_micros");
          EndReason.Parser endReasonParser = EndReason.PARSER;
          String status = root.getString("status");
          EndReason endReason = endReasonParser.parse(status);
          // startMonotonicNanos is not in the JSON, so 0 is stored.
          return new TimedEntry(context, processId, startEpochMicros, 0L, durationMicros, foregroundStartMicros, stitched, endReason);
        }
      }
    }

    public Parser(DefaultConstructorMarker marker) {
      this();
    }
  }
}
