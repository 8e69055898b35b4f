/*
 * Overlay spec for toast overlays: it carries the size, text, button and icon settings, and its
 * constructor tags the type as a toast.
 */
package com.melmetro.app.overlays.common;

import com.melmetro.app.fetchers.api.skapi.OverlayButtonAction;
import com.melmetro.app.fetchers.api.skapi.OverlaySpec;

public class ToastOverlaySpec extends OverlaySpec {

    /**
     * Value written to overlayType so this spec is identified as a toast.
     */
    public static final String TOAST_OVERLAY_KEY = "toast";


    public int width;
    public int height;
    public String toastMessage;
    public String toastTitle;
    public String toastButtonLabel;
    public OverlayButtonAction toastButtonAction;
    public String toastIconResource;
    public boolean isCancelableOnTouchOutside;


    /**
     * Only the type is preset; every other field keeps its Java default until it is assigned.
     */
    public ToastOverlaySpec() {
        overlayType = TOAST_OVERLAY_KEY;
    }
}
