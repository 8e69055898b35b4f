/*
 * Shows a list dialog built from numbered URL parameters and dispatches the link stored under the
 * index of the item the user picks. execute collects option0, option1 and so on until the first
 * missing index, and an optional cancel_text adds a negative button. On dismissal, onDismiss looks
 * up sklink<index> for the tapped item and hands it to a new URLDispatcher from the factory. The
 * handler then finishes when dispatcherDidFinish fires, or straight away if there is no link.
 */
package com.melmetro.app.urlhandlers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.melmetro.app.application.AppActivityManager;
import com.melmetro.app.url.IURLDispatcherFinishedCallback;
import com.melmetro.app.url.URLDispatcher;
import com.melmetro.app.url.URLDispatcherFactory;
import com.melmetro.app.url.URLHandler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * This class is for handling CustomActionSheet URL actions.
 * It will be used to take option properties and convert those to option strings and SKLinks for dispatch.
 */
public class CustomActionSheetHandler extends URLHandler implements DialogInterface.OnClickListener, DialogInterface.OnDismissListener, IURLDispatcherFinishedCallback{

	public final static String DISPATCHER_KEY = "custom_action_sheet";
	private final static String PARAM_TITLE = "title";
	private final static String PARAM_OPTION_PREFIX = "option";
	private final static String PARAM_CANCEL_TEXT = "cancel_text";
	private final static String PARAM_SKLINK_PREFIX = "sklink";

	private AppActivityManager appActivityManager;
	private AlertDialog alertDialog;
	/**
	 * -1 means no item was tapped; sklinkForIndex(-1) then reads the key "sklink-1", so dismissal
	 * finishes without dispatching unless that key is present.
	 */
	private int buttonIdxClicked = -1;
	/**
	 * Held weakly, so the handler does not keep the factory reachable; clone and onDismiss read it
	 * through get().
	 */
	private WeakReference<URLDispatcherFactory> dispatcherFactoryWeakReference;
	/**
	 * Kept in a field so the dispatcher stays referenced while it runs, until it calls
	 * dispatcherDidFinish.
	 */
	private URLDispatcher dispatcher;

	public CustomActionSheetHandler(AppActivityManager appActivityManager, URLDispatcherFactory dispatcherFactory){
		this.appActivityManager = appActivityManager;
		this.dispatcherFactoryWeakReference = new WeakReference<URLDispatcherFactory>(dispatcherFactory);
		isAsync = true;
	}

	@Override
	public URLHandler clone() {
		CustomActionSheetHandler handler = new CustomActionSheetHandler(appActivityManager, dispatcherFactoryWeakReference.get());
		return handler;
	}
	
	public void cancel() {
		super.cancel();
		if (alertDialog != null) {
			// The index is reset before dismiss so that onDismiss finds no link and simply
			// finishes.
			buttonIdxClicked = -1;
			alertDialog.dismiss();
		}
	}
	
	@Override
	public void execute(){
		
		Activity activity = appActivityManager.getCurrentActivity();

		if(activity != null){
			String title = params.get(PARAM_TITLE);
			if(title == null){
				title = "";
			}
			
			ArrayList<String> options = new ArrayList<String>();
			int currentIndex = 0;
			// Indices must be contiguous from 0: with option0, option1 and option3 set, only the
			// first two are shown because option2 is missing.
			while (true) {
				String optionsStr = this.optionForIndex(currentIndex);
				if (optionsStr != null) {
					options.add(optionsStr);
					currentIndex++;
				} else {
					break;
				}
			}

			AlertDialog.Builder alertDialogBuilder =  new AlertDialog.Builder(activity)
										.setTitle(title);
			if(options.size() > 0){
				int numElements = options.size();
				String[] optionsArray = new String[numElements];
				options.toArray(optionsArray);
				//this method allows us to use dynamic number of buttons.
				alertDialogBuilder.setItems(optionsArray, this);
				String cancelText = params.get(PARAM_CANCEL_TEXT);
				if (cancelText != null && cancelText.length() > 0) {
					// Its listener is null, so a tap only dismisses the dialog and never goes
					// through onClick.
					alertDialogBuilder.setNegativeButton(cancelText, null);
				}
				// Dismiss the old dialog if one exists without telling the old URLHandler
				if (alertDialog != null) {
					alertDialog.setOnDismissListener(null);
				}
				alertDialog = alertDialogBuilder.create(); 
				alertDialog.setOnDismissListener(this);
				alertDialog.show();
			} else{
				// Without option0 no dialog is shown and the handler finishes at once.
				finish();
			}
		} else{
			finish();
		}
	}

	private String sklinkForIndex(int index) {
		String paramKey = PARAM_SKLINK_PREFIX + index; 
		return params.get(paramKey);
	}
	
	private String optionForIndex(int index) {
		String paramKey = PARAM_OPTION_PREFIX + index; 
		return params.get(paramKey);
	}

	/** Inherited method from the OnClickListener */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (dialog == alertDialog) {
			// which is the position in optionsArray, and that position is also the N of optionN,
			// so it names the matching sklinkN.
			buttonIdxClicked = which;
			dialog.dismiss();
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		if (dialog == alertDialog) {
			alertDialog.setOnDismissListener(null);
			alertDialog = null;
			String skLink = sklinkForIndex(buttonIdxClicked);
			if (skLink != null) {
				dispatcher = dispatcherFactoryWeakReference.get().dispatcher();
				dispatcher.setUrlDispatcherFinishedCallback(this);
				dispatcher.dispatchURL(skLink);
			} else {
				finish();
			}
		}
	}

	@Override
	public void dispatcherDidFinish() {
		finish();
	}
}
