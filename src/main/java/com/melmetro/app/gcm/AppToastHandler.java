package com.melmetro.app.gcm;

import com.melmetro.app.application.AlertViewFactory;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.overlays.IOverlayListener;
import com.melmetro.app.overlays.SKOverlay;

public class AppToastHandler extends PushEventHandler {

	private AlertViewFactory alertViewFactory;

	public AppToastHandler(AlertViewFactory alertViewFactory) {
		this.alertViewFactory = alertViewFactory;
	}

	@Override
	public boolean accepts(SKAPI.PushMessage pushMessage) {
		return pushMessage.message != null;
	}

	@Override
	public Progress handle(SKAPI.PushMessage pn) {
		alertViewFactory.showCustomToast(pn.message, new PnsToastClickListener());
		return Progress.Pause;
	}

	public class PnsToastClickListener implements IOverlayListener {

		@Override
		public void onOverlayShown(SKAPI.OverlaySpec overlaySpec,
				SKOverlay overlay) {

		}

		@Override
		public void onOverlayDismissed(SKAPI.OverlaySpec overlaySpec,
				SKOverlay overlay) {
			handleEvents();
		}

	}

}
