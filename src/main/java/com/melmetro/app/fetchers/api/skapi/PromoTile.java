/*
 * Models a promo tile parsed from JSON: ids, a type code, a link and image, brand and text, four
 * colour fields, a kick amount, a minimum age, a nested VideoItem and two TrackingInfo objects.
 * fromJson parses with the shared Gson instance. When useDefaults is true, postProcess passes the
 * call on to trackingInfo, videoTrackingInfo and video. No field of this class gets a default of
 * its own.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.google.gson.Gson;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

@Instrumented
public class PromoTile extends IAPIObject implements PostProcessable {

    public String promoTileId;
    public Integer type;
    public String skLink;
    public VideoItem video;
    public String imageUrl;
    public String brandName;
    public Integer kickAmount;
    public String primaryBackgroundColor;
    public String secondaryBackgroundColor;
    public String primaryTextColor;
    public String secondaryTextColor;
    public String title;
    public String descriptionText;
    public TrackingInfo trackingInfo;
    public TrackingInfo videoTrackingInfo;
    public Integer minimumAgeForKicks;

    public static PromoTile fromJson(String json, boolean useDefaults) {
        PromoTile iAPIObject = null;
        try {
            iAPIObject = !(GsonUtils.gson instanceof Gson) ? GsonUtils.gson.fromJson(json, PromoTile.class) : GsonInstrumentation.fromJson(GsonUtils.gson, json, PromoTile.class);
            if (useDefaults) {
                iAPIObject.postProcess();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return iAPIObject;
    }

    public void postProcess() {
        // Each nested object is checked for null first, so a tile without tracking or video data
        // still post-processes without throwing.
        if (this.trackingInfo != null) {
            this.trackingInfo.postProcess();
        }
        if (this.videoTrackingInfo != null) {
            this.videoTrackingInfo.postProcess();
        }
        if (this.video != null) {
            this.video.postProcess();
        }
    }

    public PromoTile cloneObject(boolean useDefaults) {
        return fromJson(toString(), useDefaults);
    }
}
