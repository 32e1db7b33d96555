package io.bayan.quran.app;

/**
 * Periodically refreshes configuration values.
 */
public abstract class PeriodicConfigRefresher {
    /**
     * Refresh interval in seconds.
     */
    int refreshIntervalSeconds = 36000;

    /**
     * Returns a configured value or the given default.
     */
    public abstract String resolveValue(String defaultValue);

    boolean scheduled;

    /**
     * Retry delay in seconds, five minutes by default.
     */
    public int retryIntervalSeconds = 300;
}
