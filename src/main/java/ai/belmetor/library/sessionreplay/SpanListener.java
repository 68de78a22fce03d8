/*
 * Callback interface that receives an SRLogEntry through onSpanAdded.
 */
package ai.belmetor.library.sessionreplay;

import ai.belmetor.library.sessionreplay.model.SRLogEntry;

public interface SpanListener {
    void onSpanAdded(SRLogEntry sRLogEntry);
}
