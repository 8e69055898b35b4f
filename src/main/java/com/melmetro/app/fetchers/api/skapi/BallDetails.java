/*
 * Carries the view layout of a ball as read from JSON: view groups, an ordered image stack, title
 * and subtitle image URLs, a poppable flag and an applied accessory. fromJson parses with the
 * shared Gson and can run postProcess, which prepares the accessory, defaults poppable to false
 * and post-processes each entry of imageStack in list order. cloneObject copies through toString
 * and fromJson.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

import java.util.List;

@Instrumented
public class BallDetails extends IAPIObject  implements PostProcessable {
    public ViewGroup viewGroup;

    public List<ImageViewInfo> imageStack;

    public ViewGroup ballViews;

    public ViewGroup extraViews;

    public Boolean poppable;

    public KickgoodAppliedAccessory kickgoodAppliedAccessory;

    public String subtitleImageUrl;

    public String titleImageUrl;

    public static BallDetails fromJson(String json, boolean postProcess) {
        BallDetails object = null;
        try {
            object = GsonInstrumentation.fromJson(GsonUtils.gson, json, BallDetails.class);
            if (postProcess) {
                object.postProcess();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return object;
    }

    @Override
    public void postProcess() {
        if (kickgoodAppliedAccessory != null) {
            kickgoodAppliedAccessory.postProcess();
        }
        if (poppable == null) {
            poppable = false;
        }
        // An absent imageStack stays null, and an empty list runs the loop zero times.
        if (imageStack != null) {
            for (ImageViewInfo nextImageViewInfo : imageStack) {
                nextImageViewInfo.postProcess();
            }
        }
    }

    @Override
    public BallDetails cloneObject(boolean postProcess) {
        return fromJson(this.toString(), postProcess);
    }
}
