/*
 * Stand-in for the ad service's ad sizes (see AdView). The smart banner spans the screen's
 * width and is 32 dp high on screens up to 400 dp high, 50 dp up to 720 dp, 90 dp above.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.DisplayMetrics;

public final class AdSize {
    public static final AdSize SMART_BANNER = new AdSize(-1, -1);
    public static final AdSize BANNER = new AdSize(320, 50);
    public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250);

    private final int mWidthDp;
    private final int mHeightDp;

    private AdSize(int widthDp, int heightDp) {
        mWidthDp = widthDp;
        mHeightDp = heightDp;
    }

    public int getHeightInPixels(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int heightDp = mHeightDp;
        if (heightDp < 0) {
            float screenHeightDp = metrics.heightPixels / metrics.density;
            heightDp = screenHeightDp <= 400 ? 32 : screenHeightDp <= 720 ? 50 : 90;
        }
        return Math.round(heightDp * metrics.density);
    }

    /**
     * Package-private here; the real getWidthInPixels is public.
     */
    int getWidthInPixels(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return mWidthDp < 0 ? metrics.widthPixels : Math.round(mWidthDp * metrics.density);
    }
}
