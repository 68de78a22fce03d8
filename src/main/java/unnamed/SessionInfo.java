/*
 * Immutable record of one session that serialises itself as a single JSON object with snake_case
 * keys through JsonWritable.writeTo.
 */
package unnamed;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class SessionInfo implements JsonWritable {
  public static final Companion Companion = new Companion(null);

  public final boolean stitchedSession;

  public final String rawSessionId;

  public final String launchId;

  public final long duration;

  public final long foregroundStartTime;

  public final String status;

  /**
   * The argument order differs from the field order: stitchedSession is the fifth argument,
   * between foregroundStartTime and status.
   */
  public SessionInfo(String rawSessionId, String launchId, long duration, long foregroundStartTime, boolean stitchedSession, String status) {
    this.stitchedSession = stitchedSession;
    this.rawSessionId = rawSessionId;
    this.launchId = launchId;
    this.duration = duration;
    this.foregroundStartTime = foregroundStartTime;
    this.status = status;
  }

  @Override
  public void writeTo(JsonWriter2 writer) {
    // The keys are always written in this fixed order, and only foreground_start_time is ever left
    // out.
    writer.beginObject();
    writer.name("raw_session_id").value(this.rawSessionId);
    writer.name("launch_id").value(this.launchId);
    writer.name("duration").value(this.duration);
    // -1 means the foreground start time is unknown
    if (this.foregroundStartTime != -1) {
      // For example, a value of -1 writes no foreground_start_time key, while 0 or any other value
      // writes the key with that value.
      writer.name("foreground_start_time").value(this.foregroundStartTime);
    }
    writer.name("stitched_session").value(this.stitchedSession);
    writer.name("status").value(this.status);
    writer.endObject();
  }

  /**
   * The companion carries no state or methods; only the shared static instance above uses it.
   */
  public static final class Companion {
    public Companion() {
    }

    public Companion(DefaultConstructorMarker marker) {
      this();
    }
  }
}
