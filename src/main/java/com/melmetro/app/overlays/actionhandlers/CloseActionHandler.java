/*
 * Click listener that always dismisses the overlay through its processor, no matter what the
 * action's remain-open flag says.
 */
package com.melmetro.app.overlays.actionhandlers;

import android.view.View;

public class CloseActionHandler implements View.OnClickListener {
	OverlayActionConfigurator.IOverlayActionProcessor processor;

	public CloseActionHandler(OverlayActionConfigurator.IOverlayActionProcessor processor) {
		this.processor = processor;
	}

	@Override
	public void onClick(View v) {
		processor.dismiss();
	}
}
