/*
 * Builds an overlay dialog from an inflated layout with a continue button and a cancel button, and
 * wires user-event logging onto its root and both buttons. The content view is inflated and wired
 * in the constructor and only attached in onCreate. Continue closes the dialog and then runs the
 * caller's listener; cancel only closes it. The three log records share screen 123, element 167
 * and the caller's chainId, and differ only in action code.
 */
package com.melmetro.app.receipts;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.melmetro.app.R;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.logging.IUserEventView;
import com.melmetro.app.logging.UserEventLogger;
import com.melmetro.app.widget.SKButton;
import com.melmetro.app.widget.UserEventRelativeLayout;

import java.util.ArrayList;

public class ReceiptScanCancelConfirmDialog extends Dialog {
	/**
	 * Shared by the root and both buttons; the list holds the codes 48, 47 and 3, which are
	 * exactly the action codes this dialog assigns.
	 */
	private final static ArrayList<Integer> RepeatableLogActions = new ArrayList<Integer>() {
		{
			this.add(48);
			this.add(47);
			this.add(3);
		}
	};
	private View contentView;

	public ReceiptScanCancelConfirmDialog(Context context,
			final View.OnClickListener continueListener, UserEventLogger eventLogger, String chainId ) {
		super(context, R.style.Theme_Overlay);
		// Inflated here rather than in onCreate so the constructor can look up and wire the
		// buttons before the dialog is first shown.
		this.contentView = LayoutInflater.from(context).inflate(
				R.layout.receipt_scan_cancel_confirm_dialog, null);

		UserEventRelativeLayout dialogRootView = (UserEventRelativeLayout) contentView
				.findViewById(R.id.dialogRoot);
		SKButton continueBtn = (SKButton) contentView.findViewById(R.id.btnContinue);
		SKButton cancelBtn = (SKButton) contentView.findViewById(R.id.btnCancel);

		SKAPI.ClientLogRecord logRecord = new SKAPI.ClientLogRecord();
		logRecord.screen = 123;
		logRecord.element = 167;
		logRecord.action = 3;
		logRecord.chainId = chainId;

		dialogRootView.setRepeatableLogActions(RepeatableLogActions);
		// Passing null setup params keeps the root on default behaviour, so it does not get the
		// impression suppression the buttons get.
		dialogRootView.setupEventLog(logRecord, eventLogger, null);
		
		setupLogging( eventLogger, continueBtn, 47, chainId );
		setupLogging( eventLogger, cancelBtn, 48, chainId );

		continueBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Dismisses first, so the caller's listener runs after the dialog is closed;
				// continueListener must be non-null or this click throws.
				ReceiptScanCancelConfirmDialog.this.dismiss();
				continueListener.onClick(view);
			}
		});

		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ReceiptScanCancelConfirmDialog.this.dismiss();
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(this.contentView);
	}
	/**
	 * Builds a separate record per button so each carries its own action code (47 for continue, 48
	 * for cancel) and sets suppressImpressions.
	 */
	private void setupLogging( UserEventLogger eventLogger, SKButton view, int action, String chainId )
	{
		SKAPI.ClientLogRecord logRecord = new SKAPI.ClientLogRecord();
		logRecord.screen = 123;
		logRecord.element = 167;
		logRecord.action = action;
		logRecord.chainId = chainId;

		IUserEventView.OptionalSetupParams logParams = new IUserEventView.OptionalSetupParams();
		logParams.suppressImpressions = true;
		
		view.setRepeatableLogActions(RepeatableLogActions);
		view.setupEventLog(logRecord, eventLogger, logParams );
	}

}
