/* Stand-in for the ad service's listener (see AdView): both events do nothing by default. */
package com.google.android.gms.ads;

/**
 * Only two events here; the real listener also has onAdFailedToLoad and onAdOpened.
 */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
