/*
 * Shows a toast-style overlay made of a layout with an optional icon, title, HTML message and
 * button, sized from the spec. createView inflates the layout through the superclass, casts the
 * spec to ToastOverlaySpec and fills the view. onOverlayUpdated reapplies the current spec to that
 * same view. init must run before the view is built, because button wiring uses the configurator
 * it stores. Clicks on the root layout dismiss the overlay.
 */
package com.melmetro.app.overlays;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.overlays.actionhandlers.OverlayActionConfigurator;
import com.melmetro.app.util.FrameConfigurator;
import com.melmetro.app.widget.SKButton;
import com.melmetro.app.fetchers.api.skapi.OverlayButtonAction;
import com.melmetro.app.fetchers.api.skapi.OverlaySpec;

public class ToastSKOverlay extends SKOverlay implements View.OnClickListener {

	private RelativeLayout mainView = null;
	
	private OverlayActionConfigurator overlayActionConfigurator;
	
	private ToastOverlaySpec toastSpec;
	
	@Override
	public void destroy() {
		// Drops the view and spec references before the superclass teardown runs.
		mainView = null;
		spec = null;
		super.destroy();
	}
	
	@Override
	public void init(ScreenGlobals screenGlobals, OverlaySpec spec) {
		super.init(screenGlobals, spec);
		// Kept for setToastButtonLabel, which runs when the view is built, so init must precede
		// createView or this is still null.
		overlayActionConfigurator = screenGlobals.overlayActionConfigurator;
	}
	
	@Override
	public View createView(Context context) {
		// The superclass inflates the layout named by getResId, and the cast assumes that layout's
		// root is a RelativeLayout.
		mainView = (RelativeLayout)super.createView(context);
		// The cast assumes the spec given to init is a ToastOverlaySpec; any other subtype throws
		// ClassCastException here.
		toastSpec = (ToastOverlaySpec)spec;
		mainView.setOnClickListener(this);
		adaptView(toastSpec, mainView);
		return mainView;
	}
	
	@Override
	protected int getResId() {
		return R.layout.overlay_toast;
	}
	
	@Override
	public View getView() {
		return mainView;
	}
	
	@Override
	public void onOverlayUpdated(Context context) {
		super.onOverlayUpdated(context);
		// Reapplies the current spec to the existing view. Elements whose field is null are hidden.
		toastSpec = (ToastOverlaySpec)spec;
		adaptView(toastSpec, mainView);
	}
	
	private final void adaptView(ToastOverlaySpec spec, RelativeLayout viewToAdapt) {
		// set toast dimensions
        setToastSize(viewToAdapt, spec.width, spec.height);

		// set icon and show if non-null
        setToastIcon(viewToAdapt, spec.toastIconResource);

		// set title and show if non-null
        setToastTitle(viewToAdapt, spec.toastTitle);

		// set message
		setToastMessage(viewToAdapt, spec.toastMessage);
		
		// set button
		setToastButtonLabel(viewToAdapt, spec.toastButtonLabel, spec.toastButtonAction);
	}
	
	/**
	 * A null dimension leaves that axis as the layout defines it; for example, width 300 with
	 * height null changes only the width.
	 */
	private final void setToastSize(View view, Integer width, Integer height) {
		if (width != null)
        	FrameConfigurator.setWidth(view, width);
        if (height != null)
        	FrameConfigurator.setHeight(view, height);
	}

	private final void setToastIcon(View view, String iconResource) {
		// Each setter hides its element with GONE on null, so it takes no space, and sets VISIBLE
		// otherwise, so an update can bring back an element hidden earlier.
		if (iconResource == null) {
			view.findViewById(R.id.overlay_toast_logo).setVisibility(View.GONE);
			return;
		}
		ImageView logoView = (ImageView) view.findViewById(R.id.overlay_toast_logo);
        // getImageResource, inherited from the superclass, turns the spec's icon name into the
        // resource id passed to the ImageView.
        logoView.setImageResource(getImageResource(iconResource));
        logoView.setVisibility(View.VISIBLE);
	}

	private final void setToastTitle(View view, String title) {
		if (title == null) {
			view.findViewById(R.id.overlay_toast_title).setVisibility(View.GONE);
			return;
		}
		TextView titleView = (TextView) view.findViewById(R.id.overlay_toast_title);
        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);
	}

	private final void setToastMessage(View view, String message) {
		if (message == null) {
			view.findViewById(R.id.overlay_toast_message).setVisibility(View.GONE);
			return;
		}
		TextView messageView = (TextView) view.findViewById(R.id.overlay_toast_message);
        // The message is parsed as HTML, so tags in it render as styling; the title, by contrast,
        // is set as plain text.
        messageView.setText(Html.fromHtml(message));
        messageView.setVisibility(View.VISIBLE);
	}

	private final void setToastButtonLabel(View view, String buttonLabel, OverlayButtonAction buttonAction) {
		if (buttonLabel == null) {
			view.findViewById(R.id.overlay_toast_button).setVisibility(View.GONE);
			return;
		}
		SKButton button = (SKButton) view.findViewById(R.id.overlay_toast_button);
        button.setButtonText(buttonLabel);
        
        // The button action is wired only when a label is present. A null label hides the button,
        // even if an action is set.
        overlayActionConfigurator.setActionForButton(this, buttonAction, button);
        
        button.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onClick(View v) {
		// Any click on the root layout dismisses the overlay; no spec action is run for it.
		dismiss();
	}
}
