package com.melmetro.app.fetchers.api.skapi;

import com.google.gson.Gson;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

import java.util.List;

/**
 * Popup built from layered images, texts, buttons and a web view; each child list may be absent.
 */
@Instrumented
public class LayeredPopupDetails extends IAPIObject implements
        PostProcessable {

    // List of image views to place on the popup.
    public List<ImageViewInfo> imageViews;

    // List of textviews to place on the popup.
    public List<TextViewInfo> textViews;

    // Sound file to play if available - this is the filename.
    public String soundFile;

    // Popup buttons
    public List<PopupButton> buttons;

    // Optional webview where a webpage can be displayed.
    public WebviewActionData webview;

    // Factory method that knows how to instantiate this class from JSON.
    public static LayeredPopupDetails fromJson(String jsonData,
                                      boolean needsPostProcess) {
        LayeredPopupDetails jsonObject = null;
        try {
            Gson gson = GsonUtils.gson;
            jsonObject = GsonInstrumentation.fromJson(gson, jsonData, LayeredPopupDetails.class);
            if (needsPostProcess) {
                // Post-processing cascades into every child, so one call prepares the whole popup
                // tree.
                jsonObject.postProcess();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return jsonObject;
    }

    // Post-process data after JSON parsing.
    @Override
    public void postProcess() {
        // Lists missing from the JSON stay null, hence the guard before each loop.
        if (imageViews != null) {
            for (ImageViewInfo imageViewInfo: imageViews) {
                // A null element inside the list would throw here; nothing filters such elements
                // out.
                imageViewInfo.postProcess();
            }
        }

        if (textViews != null) {
            for (TextViewInfo textViewInfo: textViews) {
                textViewInfo.postProcess();
            }
        }

        if (buttons != null) {
            for (PopupButton popupButton: buttons) {
                popupButton.postProcess();
            }
        }

        if (webview != null) {
            // The web view is optional and is only post-processed when present.
            webview.postProcess();
        }
    }

    @Override
    public LayeredPopupDetails cloneObject(boolean needsPostprocessing) {
        // Cloning reparses the serialized form, so children are rebuilt and post-processed again
        // when asked.
        return fromJson(toString(), needsPostprocessing);
    }
}
