package ai.belmetor.library.sessionV3.sync;

import java.util.List;

import unnamed.FileJsonPair;

public interface SessionBatchingFilter {
    /**
     * Returns the sessions allowed to move on to sync. An empty list syncs none.
     */
    List<FileJsonPair> invoke(final List<? extends FileJsonPair> sessionsToFilter);
}
