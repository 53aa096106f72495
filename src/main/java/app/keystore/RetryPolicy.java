/*
 * Holds retry settings that cannot change after build(). Builder fields start at their defaults,
 * each setter overwrites one and returns the builder for chaining, and build() copies the current
 * values into a new RetryPolicy. createDefault() gives the same result as building with no setters
 * called.
 */
package app.keystore;

import java.util.concurrent.TimeUnit;

/*
 * Immutable retry settings, created through the Builder.
 */
public final class RetryPolicy {
    private final int maxRetries;
    private final int attempts;
    private final int delay;
    private final TimeUnit unit;

    /**
     * The parameter order is attempts, delay, maxRetries, unit, which differs from the field
     * order, so build() must pass its arguments in exactly this order; swapping the two int counts
     * would compile and silently mix them up.
     */
    private RetryPolicy(int attempts,
                       int delay,
                       int maxRetries,
                       TimeUnit unit) {
        this.maxRetries = maxRetries;
        this.attempts = attempts;
        this.delay = delay;
        this.unit = unit;
    }

    public static RetryPolicy createDefault() {
        return new Builder().build();
    }

    public TimeUnit getUnit() {
        return this.unit;
    }

    public int getMaxRetries() {
        return this.maxRetries;
    }

    public int getAttempts() {
        return this.attempts;
    }

    public int getDelay() {
        return this.delay;
    }

    public static final class Builder {
        private static final int DEFAULT_ATTEMPTS = 2;
        /**
         * With the default unit this is 3000 milliseconds, or three seconds; the number is read in
         * whatever unit is set.
         */
        private static final int DEFAULT_DELAY = 3000;
        private static final int DEFAULT_MAX_RETRIES = 3;
        private static final TimeUnit DEFAULT_UNIT = TimeUnit.MILLISECONDS;

        private int attempts = DEFAULT_ATTEMPTS;
        private int delay = DEFAULT_DELAY;
        private int maxRetries = DEFAULT_MAX_RETRIES;
        private TimeUnit unit = DEFAULT_UNIT;

        public Builder maxRetries(int maxRetries) {
            this.maxRetries = maxRetries;
            return this;
        }

        public Builder attempts(int attempts) {
            this.attempts = attempts;
            return this;
        }

        public RetryPolicy build() {
            return new RetryPolicy(
                this.attempts,
                this.delay,
                this.maxRetries,
                this.unit);
        }

        public Builder delay(int delay) {
            this.delay = delay;
            return this;
        }

        public Builder unit(TimeUnit unit) {
            this.unit = unit;
            return this;
        }
    }
}
