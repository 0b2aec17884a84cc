// Stand-in for com.google.android.gms.ads.AdRequest (Google Mobile Ads): no ad is ever served.
package com.google.android.gms.ads;

public class AdRequest {
    /** The code of a request that got no ad. */
    public static final int ERROR_CODE_NO_FILL = 3;

    AdRequest() {
    }

    public static class Builder {
        public Builder setHttpTimeoutMillis(int millis) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
