/*
 * Click listener for in-app URLs. It asks the factory for a dispatcher on each click and passes it
 * the configured URL. It then dismisses the overlay unless the action's
 * shouldRemainOpenAfterAction flag is set.
 */
package com.melmetro.app.overlays.actionhandlers;

import android.view.View;

import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.url.URLDispatcher;
import com.melmetro.app.url.URLDispatcherFactory;
import com.melmetro.app.fetchers.api.skapi.OverlayButtonAction;

public class LaunchSKURLActionHandler implements View.OnClickListener {
	private OverlayActionConfigurator.IOverlayActionProcessor processor = null;
	private String urlString = null;
	private URLDispatcherFactory urlDispatcherFactory = null;
	private OverlayButtonAction action = null;

	public LaunchSKURLActionHandler(OverlayActionConfigurator.IOverlayActionProcessor processor,
			OverlayButtonAction action,	URLDispatcherFactory urlDispatcherFactory, String urlString) {
		this.processor = processor;
		this.action = action;
		this.urlDispatcherFactory = urlDispatcherFactory;
		this.urlString = urlString;
	}

	@Override
	public void onClick(View v) {
		URLDispatcher urlDispatcher = urlDispatcherFactory.dispatcher();
		// Dispatch happens before any dismissal, so the URL is sent even when the overlay then
		// closes.
		urlDispatcher.dispatchURL(urlString);
		boolean shouldRemainOpenAfterAction = action.shouldRemainOpenAfterAction;
		if (! shouldRemainOpenAfterAction) {
			processor.dismiss();
		}
	}
}
