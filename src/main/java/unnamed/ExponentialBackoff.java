/*
 * Produces growing retry delays. Each nextDelay returns the stored delay with random jitter of up
 * to 20% either way, then multiplies the stored delay by 1.6, capped at maxDelay. BackoffProvider
 * returns a new, unshared instance on every get.
 */
package unnamed;

import com.google.common.base.Preconditions;

import java.util.Random;

public final class ExponentialBackoff implements BackoffStrategy {

    public static final class BackoffProvider implements BackoffStrategy.BackoffStrategyFactory {
        @Override
        public BackoffStrategy get() {
            return new ExponentialBackoff();
        }
    }

    /**
     * Throws IllegalArgumentException when maxBound is below minBound; the raw value lies in
     * [minBound, maxBound) before the cast truncates it toward zero.
     */
    public final long randomBetween(double minBound, double maxBound) {
        Preconditions.checkArgument(maxBound >= minBound);
        return (long) (this.random.nextDouble() * (maxBound - minBound) + minBound);

    }

    public Random random = new Random();
    public long minDelay = 1000000000L;
    public long maxDelay = 120000000000L;
    public double multiplier = 1.6;
    public double jitter = 0.2;
    public long currentDelay;

    @Override
    public long nextDelay() {
        // Example with the defaults: the first call returns 1,000,000,000 plus or minus up to
        // 200,000,000 and stores 1,600,000,000; the stored value stops growing at 120,000,000,000.
        long delay = this.currentDelay;
        this.currentDelay = Math.min((long) (this.multiplier * delay), this.maxDelay);
        double percentageDelta = this.jitter * delay;
        return delay + randomBetween(-percentageDelta, percentageDelta);
    }

    public ExponentialBackoff() {
        this.currentDelay = this.minDelay;
    }
}
