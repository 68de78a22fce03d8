/*
 * A span listener that can also judge a single log entry.
 */
package ai.belmetor.library.sessionreplay;

import ai.belmetor.library.sessionreplay.model.SRLogEntry;

public interface SessionLogFilter extends SpanListener {
    boolean accepts(SRLogEntry sRLogEntry);
}
