/*
 * Describes a popup built from a title, a main image, description text and a close button, plus a
 * background image URL and a sound file name, read from JSON by the shared Gson instance. fromJson
 * can run postProcess, which hands work down to each of the four nested view parts that is
 * present. cloneObject copies the object by parsing its string form again.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.google.gson.Gson;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

@Instrumented
public class ImageAndDescriptionPopupDetails
        extends IAPIObject implements PostProcessable {

    public TextViewInfo title;
    public ImageViewInfo mainImage;
    public TextViewInfo descriptionText;
    public PopupButton closeButton;
    public String backgroundImageUrl;
    public String soundFile;

    /**
     * Any exception is printed and becomes a null return.
     */
    public static ImageAndDescriptionPopupDetails fromJson(final String jsonString, final boolean postProcess) {
        ImageAndDescriptionPopupDetails jsonObject = null;
        try  {
            Gson gson = GsonUtils.gson;
            jsonObject = GsonInstrumentation.fromJson(gson, jsonString, ImageAndDescriptionPopupDetails.class) ;
            if (postProcess) {
                jsonObject.postProcess();
            }
        } catch (Exception e) {
            e.printStackTrace();
            jsonObject = null;
        }
        return jsonObject;
    }

    @Override
    public void postProcess() {
        // Each nested part is checked on its own, so a popup missing some parts is still processed
        // and those fields stay null.
        if (this.title != null) {
            this.title.postProcess();
        }
        if (this.mainImage != null) {
            this.mainImage.postProcess();
        }
        if (this.descriptionText != null) {
            this.descriptionText.postProcess();
        }
        // The two string fields are not post-processed and keep whatever the JSON gave, including
        // null.
        if (this.closeButton != null) {
            this.closeButton.postProcess();
        }
    }

    @Override
    public ImageAndDescriptionPopupDetails cloneObject(boolean postProcess) {
        return ImageAndDescriptionPopupDetails.fromJson(this.toString(), postProcess);
    }

}
