/* Stand-in for an ad request of the ad service (an ad service is not rebuilt here; see AdView). */
package com.google.android.gms.ads;

public final class AdRequest {
    private AdRequest() {
    }

    /**
     * This builder takes no settings; the real one also adds keywords and test devices.
     */
    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
