/* Stand-in for an analytics tracker (see GoogleAnalytics): it keeps each hit it sends. */
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Tracker {
    private final String mTrackingId;
    private String mScreenName;
    private final List<Map<String, String>> mSentHits = new ArrayList<Map<String, String>>();

    Tracker(String trackingId) {
        mTrackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        mScreenName = screenName;
    }

    public synchronized void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<String, String>(params);
        hit.put(HitBuilders.TRACKING_ID, mTrackingId);
        if (mScreenName != null) hit.put(HitBuilders.SCREEN_NAME, mScreenName);
        mSentHits.add(hit);
    }

    /** The hits sent so far, oldest first. */
    public synchronized List<Map<String, String>> getSentHits() {
        return new ArrayList<Map<String, String>>(mSentHits);
    }
}
