package com.melmetro.app.urlhandlers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.melmetro.app.application.AppActivityManager;
import com.melmetro.app.url.URLHandler;

/**
 * This class is for handling Action Sheet URL actions.
 * It will be used to provide an option menu for the user to choose from.
 */
public class ActionSheetHandler extends URLHandler implements DialogInterface.OnClickListener, DialogInterface.OnDismissListener{

	/**
	 * Shows the semicolon-separated "options" as a list dialog and reports the tapped index to the
	 * web view "callback".
	 */
	public final static String DISPATCHER_KEY = "actionsheet";
	private final static String PARAM_TITLE = "title";
	private final static String PARAM_OPTIONS = "options";
	private final static String PARAM_CANCEL_IDX = "cancel_index";
	private final static String PARAM_CALLBACK = "callback";

	private AppActivityManager appActivityManager;
	private AlertDialog alertDialog;
	/**
	 * -1 means no option was chosen. onDismiss then calls finish() instead of the callback.
	 */
	private int buttonIdxClicked = -1;
	private int removedIdx = -1;

	public ActionSheetHandler(AppActivityManager appActivityManager){
		this.appActivityManager = appActivityManager;
		// Async, so the dispatcher waits until onDismiss calls finish or the callback.
		isAsync = true;
	}

	@Override
	public URLHandler clone() {
		// The clone gets no dialog state, only the shared activity manager.
		ActionSheetHandler handler = new ActionSheetHandler(appActivityManager);
		return handler;
	}
	
	public void cancel() {
		super.cancel();
		if (alertDialog != null) {
			// Resetting the index first makes the dismissal finish without a callback.
			buttonIdxClicked = -1;
			alertDialog.dismiss();
		}
	}
	
	public void execute(){
		
		Activity activity = appActivityManager.getCurrentActivity();

		if(activity == null){
			finish();
		} else{
			String title = params.get(PARAM_TITLE);
			if(title == null){
				title = "";
			}
			
			int actionSheetCancel = -1;
			removedIdx = -1;
			String cancelIdx = params.get(PARAM_CANCEL_IDX);
			if (cancelIdx != null) {
				// A cancel_index that is not an integer is ignored.
				try {
					actionSheetCancel = Integer.parseInt(cancelIdx);
				} catch (NumberFormatException e) {
					actionSheetCancel = -1;
				}
			}
			
			String[] options = null;
			String optionsStr = params.get(PARAM_OPTIONS);
			if (optionsStr != null) {
				options = optionsStr.split(";");
				// Remove the cancel from the array
				if (actionSheetCancel >= 0 && actionSheetCancel < options.length) {
					String[] tmpOptions = new String[options.length - 1];
					int tmpOptionsIdx = 0;
					for (int i = 0; i < options.length; i++) {
						if (i == actionSheetCancel) {
							continue;
						}
						tmpOptions[tmpOptionsIdx] = options[i];
						tmpOptionsIdx++;
					}
					options = tmpOptions;
					removedIdx = actionSheetCancel;
				}
			}

			AlertDialog.Builder alertDialogBuilder =  new AlertDialog.Builder(activity)
										.setTitle(title);
			if(options != null && options.length > 0){
				//this method allows us to use dynamic number of buttons.
				alertDialogBuilder.setItems(options, this);
				// Dismiss the old dialog if one exists without telling the old URLHandler
				if (alertDialog != null) {
					// Detaching the listener keeps the old dialog's dismissal from firing
					// onDismiss and finishing this handler twice.
					alertDialog.setOnDismissListener(null);
				}
				alertDialog = alertDialogBuilder.create(); 
				alertDialog.setOnDismissListener(this);
				alertDialog.show();
			} else{
				finish();
			}
		}
	}

	/** Inherited method from the OnClickListener */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Clicks from a replaced dialog are ignored.
		if (dialog == alertDialog) {
			buttonIdxClicked = (removedIdx >= 0 && which >= removedIdx) ? which + 1 : which;
			dialog.dismiss();
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// The listener and the field are cleared before finishing, so a later dismiss cannot
		// finish this handler a second time.
		if (dialog == alertDialog) {
			alertDialog.setOnDismissListener(null);
			alertDialog = null;
			if (buttonIdxClicked >= 0) {
				// The index is the original "options" position, counting the removed cancel
				// entry.
				finishWithWebViewCallback(PARAM_CALLBACK, buttonIdxClicked);
			} else {
				finish();
			}
		}
	}
}
