/*
 * Wraps an event so its JSON gains a type field and a payload object. The payload holds the
 * session's launch and raw session IDs, when a session exists, before the wrapped event's own
 * fields. Count, type and error come from the wrapped event.
 */
package unnamed;

import android.util.JsonWriter;

import java.io.IOException;

public final class TypedPayloadWriter
  implements Event2 {

  public final Event2 delegate;
  public final Session3 sessionInfo;

  public TypedPayloadWriter(Event2 event, Session3 info) {
    this.delegate = event;
    this.sessionInfo = info;
  }

  @Override
  public void writeJson(JsonWriter writer, int flags) throws IOException {
    writer.beginObject();
    writer.name("type").value(getType());
    writer.name("payload");
    writer.beginObject();
    Session3 info = this.sessionInfo;
    if (info != null) {
      writer.name("launch_id").value(info.getLaunchId());
      writer.name("raw_session_id").value(info.getRawSessionId());
    }
    // The wrapped event writes into the open payload object, so it must emit name and value pairs.
    delegate.writeJson(writer, flags);
    writer.endObject();
    writer.endObject();
  }

  @Override
  public int getCount() {
    return delegate.getCount();
  }

  @Override
  public String getType() {
    return delegate.getType();
  }

  @Override
  public Attributes2 getError() {
    return delegate.getError();
  }
}
