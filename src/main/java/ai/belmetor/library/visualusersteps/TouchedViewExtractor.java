package ai.belmetor.library.visualusersteps;

import android.view.View;

/**
 * Describes a touched view for repro steps, for views the SDK cannot read itself (set by
 * cross-platform layers). Returns null for views it does not handle.
 */
public interface TouchedViewExtractor {
    TouchedView extract(View view);
}
