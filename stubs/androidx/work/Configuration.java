// Stand-in for androidx.work.Configuration (AndroidX WorkManager).
package androidx.work;

public final class Configuration {
    final int minimumLoggingLevel;

    Configuration(int minimumLoggingLevel) {
        this.minimumLoggingLevel = minimumLoggingLevel;
    }

    public static final class Builder {
        private int minimumLoggingLevel = android.util.Log.INFO;

        public Builder setMinimumLoggingLevel(int level) {
            minimumLoggingLevel = level;
            return this;
        }

        public Configuration build() {
            return new Configuration(minimumLoggingLevel);
        }
    }
}
