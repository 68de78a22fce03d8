/*
 * Contract for checking and recording a request rate-limit state.
 */
package ai.belmetor.library.networkv2.limitation;

public interface RateLimitationSettings {
    boolean isRateLimited();
    void setLimitedUntil(int limitedUntil);
    void setLastRequestStartedAt(long startedAt);
}
