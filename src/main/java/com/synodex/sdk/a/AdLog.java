/*
 * Holds one ad event and the moment it was created, and build renders it as the JSON object that
 * AdsUtils.report sends to the server as an ad-log request.
 */
package com.synodex.sdk.a;

import org.json.JSONException;
import org.json.JSONObject;

public class AdLog {
    private final AdsUtils.AdType adType;
    private final AdsUtils.AdPlatform adPlatform;
    private final int adPlace;
    private final String event;
    /**
     * This is set when the object is constructed, so the reported time is when the event fired,
     * not when the report thread runs.
     */
    private final long time = System.currentTimeMillis();

    public AdLog(AdsUtils.AdType adType, AdsUtils.AdPlatform adPlatform, int adPlace, String event) {
        this.adType = adType;
        this.adPlatform = adPlatform;
        this.adPlace = adPlace;
        this.event = event;
    }

    public JSONObject build() throws JSONException {
        return new JSONObject().put("adType", adType.ordinal()).put("adPlatform", adPlatform.getValue())
                .put("adPlace", adPlace).put("event", event).put("time", time);
    }
}
