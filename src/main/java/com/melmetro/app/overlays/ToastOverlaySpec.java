/*
 * Holds the message, title, icon resource name, button label and action, and height and width of a
 * toast overlay; the constructor sets the inherited overlay type to "toast".
 */
package com.melmetro.app.overlays;

import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.fetchers.api.skapi.OverlayButtonAction;
import com.melmetro.app.fetchers.api.skapi.OverlaySpec;

/**
 * Model class for a toast overlay spec.
 *
 */
public class ToastOverlaySpec extends OverlaySpec {
	public static final String TOAST_OVERLAY_KEY = "toast";
	
	public String toastMessage;
	public String toastTitle;
	public String toastIconResource;
	public String toastButtonLabel;
	public OverlayButtonAction toastButtonAction;
	public int height;
	public int width;
	
	public ToastOverlaySpec() {
		super();
		this.overlayType = TOAST_OVERLAY_KEY;
	}
}
