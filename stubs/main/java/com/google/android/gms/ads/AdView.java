/*
 * Stand-in for the ad service's banner view (an ad service is not rebuilt here). It shows a
 * plain placeholder, one solid box of its ad size: indigo for a banner, teal for the medium
 * rectangle. A load reports onAdLoaded on the main thread after loadAd returns.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class AdView extends View {
    static final int BANNER_COLOR = 0xFF3F51B5;
    static final int MEDIUM_RECTANGLE_COLOR = 0xFF00897B;

    private AdSize mAdSize;
    private AdListener mAdListener;
    private boolean mDestroyed = false;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        mAdSize = adSize;
        setBackgroundColor(adSize == AdSize.MEDIUM_RECTANGLE ? MEDIUM_RECTANGLE_COLOR : BANNER_COLOR);
    }

    // Every unit serves the same placeholder here, so the id picks nothing.
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }

    /**
     * Always loads here; the real view throws when its size or unit id is unset.
     */
    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (!mDestroyed && mAdListener != null) mAdListener.onAdLoaded();
            }
        });
    }

    // Nothing to pause: a load answers at once.
    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        mDestroyed = true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(mAdSize.getWidthInPixels(getContext()), mAdSize.getHeightInPixels(getContext()));
    }
}
