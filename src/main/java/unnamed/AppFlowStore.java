/*
 * Declares storing flows by id, checking for and removing them, and testing whether one has ended.
 */
package unnamed;

public interface AppFlowStore {
    void storeAppFlow(long flowId, SessionOptions startOptions);

    boolean hasAppFlow(long flowId);

    void removeAppFlow(long flowId);

    boolean isAppFlowEnded(long flowId);
}
