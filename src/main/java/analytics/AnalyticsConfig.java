/*
 * Holds analytics settings in private fields that only the nested Builder can write, because the
 * constructor is private. Every numeric getter falls back to the field's initial default when the
 * stored value is zero or negative, so callers always get a positive number. getHost falls back
 * the same way when the host is null or blank. After build(), the Builder rejects further
 * setDebugMode or build calls.
 */
package analytics;

public class AnalyticsConfig {

    private long shortTimeout = 5000L;
    private long mediumTimeout = 15000L;
    private long sessionTimeout = 900000L;
    private long maxEvents = 15L;
    private long uploadInterval = 15000L;
    private long retryDelay = 3000L;
    private String host = "collector.example";
    private boolean debugMode = false;
    private boolean eventsEnabled = true;
    private boolean locationEnabled = true;
    private boolean sessionEnabled = true;

    /**
     * Example: a stored maxEvents of 0 or -3 makes this return 15.
     */
    public long getMaxEvents() {
        return maxEvents <= 0L ? 15L : maxEvents;
    }

    public long getUploadInterval() {
        return uploadInterval <= 0L ? 15000L : uploadInterval;
    }

    public long getShortTimeout() {
        return shortTimeout <= 0L ? 5000L : shortTimeout;
    }

    public String getHost() {
        return host == null || "".equals(host.trim()) ? "collector.example" : host;
    }

    public long getRetryDelay() {
        return retryDelay <= 0L ? 3000L : retryDelay;
    }

    public long getSessionTimeout() {
        return sessionTimeout <= 0L ? 900000L : sessionTimeout;
    }

    public long getMediumTimeout() {
        return mediumTimeout <= 0L ? 15000L : mediumTimeout;
    }

    public boolean isSessionEnabled() {
        return sessionEnabled;
    }

    public boolean isLocationEnabled() {
        return locationEnabled;
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    public boolean isEventsEnabled() {
        return eventsEnabled;
    }


    private AnalyticsConfig() {
    }

    public static class Builder {
        /**
         * Setters write straight into this one instance, so build() returns the same object the
         * Builder has been changing.
         */
        private AnalyticsConfig config = new AnalyticsConfig();
        private boolean built = false;

        private void checkNotBuilt() {
            if (built) {
                throw new IllegalStateException("SHWAnalyticsConfig object has already been built from this Builder object");
            }
        }

        public Builder setHost(String host) {
            // A null or whitespace-only host is ignored and the previous value is kept.
            if (host != null && !"".equals(host.trim())) {
                this.config.host = host;
            }
            return this;
        }

        public Builder setDebugMode(boolean debug) {
            checkNotBuilt();
            this.config.debugMode = debug;
            return this;
        }

        public AnalyticsConfig build() {
            checkNotBuilt();
            // Marking built before returning makes any later build() or setDebugMode() on this
            // Builder throw IllegalStateException.
            built = true;
            return config;
        }
    }
}
