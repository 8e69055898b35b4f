/*
 * Describes a full-image popup: a background image URL, an optional sound file and two PopupButton
 * children. fromJson parses it with Gson and, for system responses, postProcess passes on to
 * whichever buttons are present. Any failure yields null, and cloneObject copies the popup by
 * parsing its toString() output again.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

/**
 * API Fetch Java Object
 */
public class FullImagePopupDetails
    extends IAPIObject
    implements PostProcessable {
    public String backgroundImageUrl;
    public PopupButton closeButton;
    public PopupButton actionButton;
    public String soundFile;

    public static FullImagePopupDetails fromJson(final String json, final boolean isSystemResponse) {
        FullImagePopupDetails apiObject = null;

        try {
            apiObject = GsonUtils.gson.fromJson(json, FullImagePopupDetails.class);
            if (isSystemResponse) {
                apiObject.postProcess();
            }
        } catch (Exception e) {
            e.printStackTrace();
            apiObject = null;
        }
        return apiObject;
    }

    @Override
    public void postProcess() {
        // Each button is optional in the JSON; a null one is skipped, not replaced with a default,
        // so callers must still check both buttons for null.
        if (actionButton != null) {
            actionButton.postProcess();
        }
        if (closeButton != null) {
            closeButton.postProcess();
        }
    }

    @Override
    public FullImagePopupDetails cloneObject(final boolean isSystemObject) {
        return FullImagePopupDetails.fromJson(this.toString(), isSystemObject);
    }
}
