/*
 * Stand-in for the ad service's full-screen ad (an ad service is not rebuilt here). A load
 * reports onAdLoaded on the main thread after loadAd returns; show() on a loaded ad opens a
 * full-screen dialog, one solid dark box, and its dismissal reports onAdClosed.
 */
package com.google.android.gms.ads;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public final class InterstitialAd {
    static final int INTERSTITIAL_COLOR = 0xFF37474F;

    private final Context mContext;
    private AdListener mAdListener;
    private boolean mLoaded = false;

    public InterstitialAd(Context context) {
        mContext = context;
    }

    // Every unit serves the same placeholder here, so the id picks nothing.
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }

    /**
     * Always loads here; the real ad throws when its unit id is unset.
     */
    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                mLoaded = true;
                if (mAdListener != null) mAdListener.onAdLoaded();
            }
        });
    }

    public void show() {
        if (!mLoaded) return;
        mLoaded = false;
        View ad = new View(mContext);
        ad.setBackgroundColor(INTERSTITIAL_COLOR);
        Dialog dialog = new Dialog(mContext, android.R.style.Theme_NoTitleBar_Fullscreen);
        dialog.setContentView(ad);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface d) {
                if (mAdListener != null) mAdListener.onAdClosed();
            }
        });
        dialog.show();
    }
}
