/* Stand-in for the analytics hit builders (see GoogleAnalytics): a hit is a map of its fields. */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds hits as string maps under the readable keys declared here, unlike the real builders,
 * which key fields by protocol parameters such as &t and &ec.
 */
public final class HitBuilders {
    public static final String HIT_TYPE = "hitType";
    public static final String CATEGORY = "category";
    public static final String ACTION = "action";
    public static final String LABEL = "label";
    public static final String SCREEN_NAME = "screenName";
    public static final String TRACKING_ID = "trackingId";

    private HitBuilders() {
    }

    public static class EventBuilder {
        private final Map<String, String> mFields = new HashMap<String, String>();

        public EventBuilder() {
            mFields.put(HIT_TYPE, "event");
        }

        public EventBuilder setCategory(String category) {
            mFields.put(CATEGORY, category);
            return this;
        }

        public EventBuilder setAction(String action) {
            mFields.put(ACTION, action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            mFields.put(LABEL, label);
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<String, String>(mFields);
        }
    }

    public static class AppViewBuilder {
        public Map<String, String> build() {
            Map<String, String> fields = new HashMap<String, String>();
            fields.put(HIT_TYPE, "screenview");
            return fields;
        }
    }
}
