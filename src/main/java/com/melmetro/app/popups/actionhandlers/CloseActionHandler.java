/*
 * A click listener tied to one dialog at construction; each click on the view it is attached to
 * dismisses that dialog and has no other effect.
 */
package com.melmetro.app.popups.actionhandlers;

import android.app.Dialog;
import android.view.View;

public class CloseActionHandler implements View.OnClickListener {
	/*******************************************************************
	 * Closes the provided popupOverlay and does nothing else.
	 *******************************************************************/
	
	
	Dialog popupOverlay;
	
	public CloseActionHandler(Dialog popupOverlay) {
		this.popupOverlay = popupOverlay;
	}

	@Override
	public void onClick(View v) {
		popupOverlay.dismiss();
	}

}
