/*
 * Push-event handler that shows any push message with text as a custom toast. It pauses the
 * dispatch of further push events until the user dismisses the toast, at which point the nested
 * listener resumes dispatch.
 */
package com.melmetro.app.gcm;

import com.melmetro.app.application.AlertViewFactory;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.overlays.IOverlayListener;
import com.melmetro.app.overlays.SKOverlay;
import com.melmetro.app.fetchers.api.skapi.OverlaySpec;
import com.melmetro.app.fetchers.api.skapi.PushMessage;

public class AppToastHandler extends PushEventHandler {

	private AlertViewFactory alertViewFactory;

	public AppToastHandler(AlertViewFactory alertViewFactory) {
		this.alertViewFactory = alertViewFactory;
	}

	@Override
	public boolean accepts(PushMessage pushMessage) {
		// Messages without text are left for other handlers.
		return pushMessage.message != null;
	}

	@Override
	public Progress process(PushMessage pn) {
		alertViewFactory.showCustomToast(pn.message, new PnsToastClickListener());
		// Pause holds the dispatch queue; it only continues when onOverlayDismissed calls
		// resumeDispatch.
		return Progress.Pause;
	}

	/**
	 * Non-static inner class, so it can call the enclosing handler's resumeDispatch.
	 */
	public class PnsToastClickListener implements IOverlayListener {

		@Override
		public void onOverlayShown(OverlaySpec overlaySpec,
				SKOverlay overlay) {

		}

		@Override
		public void onOverlayDismissed(OverlaySpec overlaySpec,
				SKOverlay overlay) {
			resumeDispatch();
		}

	}

}
