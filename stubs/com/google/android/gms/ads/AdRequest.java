// Stand-in for Google Mobile Ads: a request that no ad network receives.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {

        /**
         * The keyword is dropped, whereas the real builder adds it to the request.
         */
        public Builder addKeyword(String keyword) {
            return this;
        }

        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
