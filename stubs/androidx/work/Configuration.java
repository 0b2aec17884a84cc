// Stand-in for androidx.work.Configuration (AndroidX WorkManager).
package androidx.work;

public final class Configuration {
    private Configuration() {
    }

    /** The stand-in logs nothing, so the level plays no part. */
    public static final class Builder {
        public Builder setMinimumLoggingLevel(int level) {
            return this;
        }

        public Configuration build() {
            return new Configuration();
        }
    }
}
