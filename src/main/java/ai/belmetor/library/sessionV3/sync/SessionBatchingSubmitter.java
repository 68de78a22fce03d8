package ai.belmetor.library.sessionV3.sync;

/**
 * Accepts a filter that decides which offline sessions move on to sync.
 */
public interface SessionBatchingSubmitter {
    void submitFilter(SessionBatchingFilter filter);
}
