/*
 * Builds a plain alert dialog from the alert details of a Popup. The caller gets an asset map from
 * createEmptyAssetMap and later passes a map to createOverlay. This spec ignores that map and
 * reads only the strings held by the Popup. When alertPopupDetails is null, createOverlay returns
 * null, so callers must handle a missing dialog.
 */
package com.melmetro.app.popups.overlays;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.melmetro.app.R;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.popups.IPopupOverlaySpec;

import java.util.HashMap;
import com.melmetro.app.fetchers.api.skapi.AlertPopupDetails;
import com.melmetro.app.fetchers.api.skapi.Popup;

public class AlertOverlaySpec implements IPopupOverlaySpec {
	
	Popup popup;
	
	public AlertOverlaySpec(Popup popup) {
		this.popup = popup;
	}

	@Override
	public HashMap<String, byte[]> createEmptyAssetMap() {
		/*******************************************************************
		 * Creates an empty asset map. The basic AlertDialog's contents
		 * are fully specified by strings, and so need no updates.
		 * 
		 *******************************************************************/
		HashMap<String, byte[]> assetMap = new HashMap<String, byte[]>();
		return assetMap;
	}

	@Override
	public Dialog createOverlay(Context context, HashMap<String, byte[]> fullAssetMap) {
		/*******************************************************************
		 * Generates an AlertDialog instance populated with strings
		 * specified in a Popup instance.
		 * 
		 *******************************************************************/
		AlertDialog dialog = null;
		AlertPopupDetails alertPopupDetails = popup.alertPopupDetails;
		if (alertPopupDetails != null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			// Title and message are each optional; a null one leaves that part of the dialog
			// unset, while the OK button is always added.
			if (alertPopupDetails.title != null)
				builder = builder.setTitle(alertPopupDetails.title);
			if (alertPopupDetails.message != null) 
				builder = builder.setMessage(alertPopupDetails.message);
			String okString = context.getResources().getString(R.string.ok);
			builder.setPositiveButton(okString, clickListener);
			// With cancelable false the back key does not close the alert, so the OK button is its
			// on-screen way out.
			builder.setCancelable(false);
			dialog = builder.create();
		}
		return dialog;
	}
	
	// Standard OK OnClickListener.
	private DialogInterface.OnClickListener clickListener = 
			new DialogInterface.OnClickListener() {
				// The button index in which is ignored because the dialog has only this one
				// button.
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			};

}
