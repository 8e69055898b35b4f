/*
 * Builds a cancellable dialog of sample overlay entries, where each tap appends a numeric overlay
 * code to a comma-separated list shown in the dialog. show() inflates the layout, looks up every
 * entry and hooks it to the shared clickListener, but only while the dialog field is null, so
 * later calls reuse the same views. Each show() then empties the selection text before displaying.
 * dismiss() nulls the dialog so the next show() rebuilds everything, while the Cancel button only
 * hides it. The two fetch callbacks have empty bodies, so any result delivered to this listener is
 * ignored.
 */
package com.melmetro.app.more;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.application.dialog.DialogsManager;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.widget.SKButton;

import app.api.FetchResultListener;

import network.ApiResponse2;

public class SampleOverlaysDialog implements FetchResultListener {
	
	// UI I/O	    
	public ScrollView 	scrollView = null;

	/**
	 * Holds the comma-separated codes picked so far; emptied by every show() and appended to by
	 * onOverlayClicked.
	 */
	public TextView    	selectedOverlaysText = null;
	
	public SKButton 		okButton = null;
	public SKButton 		cancelButton = null;
	
	/**
	 * Null until the first show(); dismiss() sets it back to null, which makes the next show()
	 * inflate and wire a fresh view tree.
	 */
	public Dialog 		dialog = null;	
		
	public TextView 		globalLayeredText = null;
	public TextView 		globalLayeredDelayedText = null;
	public TextView 		globalAutoDismissedLayeredText = null;
	
	public TextView 		localTopScreenLayeredText = null;
	public TextView 		localDelayedLayeredText = null;
	public TextView 		localAutoDismissedLayeredText = null;
	
	public TextView 		globalTapToDismissLayeredText = null;
	public TextView 		globalWebviewLayeredText = null;
	
	public TextView      globalBallAnimationText = null;
	public TextView      globalInstantBonusText = null;
	public TextView      globalClearBgText = null;
	public TextView      globalYellowBgText = null;
	
	//post-scan common overlays
	public TextView		globalPostScanText = null;
	public TextView		globalPostScanSurveyText = null;
	public TextView		globalScanMissionCompletedText = null;
	
	public TextView		globalBirthdayText = null;
	
	public TextView		globalReceiptScanReminderText = null;
	public TextView		globalCelebratoryReceiptKicksText = null;
	public TextView		globalCelebratoryEscrowMaturedKicksText = null;
	public TextView globalKicksOnTheWayText = null;
	public TextView		globalMikaReceiverText = null;
	public TextView		globalReceiptScanReminderV2Text = null;
	
	/**
	 * Used both to inflate the layout and to construct the Dialog, so it must be set (by the
	 * constructor) before show().
	 */
	public Context 		context = null;	
	public DialogsManager 	alertFactory = null;
	
	@SuppressLint("InflateParams")
	public void show( ) {
					
		LayoutInflater inflater = LayoutInflater.from(context);
		
		// Inflation and listener wiring happen once per dialog; a repeat show() skips straight to
		// clearing the text and showing.
		if ( dialog == null )
		{
			// No parent exists yet, so the root's XML layout params are not applied;
			// addContentView below supplies WRAP_CONTENT sizing instead.
			View content = inflater.inflate( R.layout.get_sample_overlays_dialog, null );
			
			scrollView = (ScrollView)content.findViewById(R.id.get_sample_overlays_dialog_scrollview);

			selectedOverlaysText = (TextView)content.findViewById(R.id.selected_overlays);
			okButton = (SKButton)content.findViewById( R.id.dialog_ok );
			cancelButton = (SKButton)content.findViewById( R.id.dialog_cancel );
			
			// These ids are searched only under the scroll view, so each must sit inside it in the
			// layout; a missing id leaves the field null and its setOnClickListener call below
			// throws NullPointerException.
			globalLayeredText = (TextView)scrollView.findViewById( R.id.global_layered );
			globalLayeredDelayedText = (TextView)scrollView.findViewById( R.id.global_layered_delayed );
			globalAutoDismissedLayeredText = (TextView)scrollView.findViewById( R.id.global_auto_dismissed_layered );
			
			localTopScreenLayeredText = (TextView)scrollView.findViewById( R.id.local_top_screen_layered );
			localDelayedLayeredText = (TextView)scrollView.findViewById( R.id.local_delayed_layered );
			localAutoDismissedLayeredText = (TextView)scrollView.findViewById( R.id.local_auto_dismissed_layered );
				
			globalTapToDismissLayeredText = (TextView)scrollView.findViewById( R.id.global_tap_to_dismiss_layered );	
			globalWebviewLayeredText = (TextView)scrollView.findViewById( R.id.global_webview_layered );
			
			globalBallAnimationText  = (TextView)scrollView.findViewById( R.id.global_ball_animation );	
			globalInstantBonusText  = (TextView)scrollView.findViewById( R.id.global_instant_bonus );
			globalClearBgText = (TextView)scrollView.findViewById( R.id.global_clear_bg );	
			globalYellowBgText = (TextView)scrollView.findViewById( R.id.global_yellow_bg );
			
			//post-scan common overlays
			globalPostScanText = (TextView)scrollView.findViewById( R.id.global_post_scan );
			globalPostScanSurveyText = (TextView)scrollView.findViewById( R.id.global_post_scan_survey );
			globalScanMissionCompletedText = (TextView)scrollView.findViewById( R.id.global_scan_mission_completed );
			
			globalBirthdayText = (TextView)scrollView.findViewById( R.id.global_birthday );
			
			globalCelebratoryReceiptKicksText = (TextView)scrollView.findViewById( R.id.global_celebratory_receipt_kicks );
			globalCelebratoryEscrowMaturedKicksText = (TextView)scrollView.findViewById( R.id.global_celebratory_escrow_matured_kicks );
			globalKicksOnTheWayText = (TextView)scrollView.findViewById( R.id.global_kicks_on_the_way );
			globalMikaReceiverText = (TextView)scrollView.findViewById( R.id.global_mika_receiver );
			
			globalReceiptScanReminderText = (TextView)scrollView.findViewById( R.id.global_receipt_scan_reminder );
			globalReceiptScanReminderV2Text = (TextView)scrollView.findViewById( R.id.global_receipt_scan_reminder_v2 );
			
			// set listeners
			
			globalLayeredText.setOnClickListener( clickListener );
			globalLayeredDelayedText.setOnClickListener( clickListener );
			globalAutoDismissedLayeredText.setOnClickListener( clickListener );
			
			localTopScreenLayeredText.setOnClickListener( clickListener );	
			localDelayedLayeredText.setOnClickListener( clickListener );
			localAutoDismissedLayeredText.setOnClickListener( clickListener );
			localAutoDismissedLayeredText.setOnClickListener( clickListener );
			
			globalTapToDismissLayeredText.setOnClickListener( clickListener );
			globalWebviewLayeredText.setOnClickListener( clickListener );
			
			globalBallAnimationText.setOnClickListener( clickListener );
			globalInstantBonusText.setOnClickListener( clickListener );
			globalClearBgText.setOnClickListener( clickListener );
			globalYellowBgText.setOnClickListener( clickListener );
			
			//post-scan common overlays
			globalPostScanText.setOnClickListener( clickListener );
			globalPostScanSurveyText.setOnClickListener( clickListener );
			globalScanMissionCompletedText.setOnClickListener( clickListener );
			
			globalBirthdayText.setOnClickListener( clickListener );
			
			globalReceiptScanReminderText.setOnClickListener( clickListener );
			globalCelebratoryReceiptKicksText.setOnClickListener( clickListener );
			globalCelebratoryEscrowMaturedKicksText.setOnClickListener( clickListener );
			globalKicksOnTheWayText.setOnClickListener( clickListener );
			globalMikaReceiverText.setOnClickListener( clickListener );
			globalReceiptScanReminderV2Text.setOnClickListener( clickListener );
			
			// OK and Cancel share the entry listener; onOverlayClicked tells them apart by
			// comparing view identity before treating a tap as an overlay pick.
			okButton.setOnClickListener( clickListener );
			cancelButton.setOnClickListener( clickListener );
					
			dialog = new Dialog( context );
			
			// Back press or an outside tap only hides the dialog, leaving the field set, so the
			// next show() reuses it.
			dialog.setCancelable( true );
			dialog.addContentView( content, new ViewGroup.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT ) );
		}	
		
		// Starting from empty text means a reopened dialog never carries over the previous
		// selection.
		selectedOverlaysText.setText( null );
		
		dialog.show( );
	}
		
	/**
	 * Clears scrollView and dialog, but the other view fields keep pointing at the old views until
	 * the next show() replaces them.
	 */
	public void dismiss( )
	{			
		scrollView =  null;
		
		if ( dialog != null )
			dialog.dismiss( );
		
		dialog = null;
	}
		
	/**
	 * Cancel hides the dialog without clearing the field, and OK returns with the list unchanged;
	 * any other view is mapped to a code and appended.
	 */
	private void onOverlayClicked( View view )
	{
		if ( view == cancelButton )
		{
			if ( dialog != null )
				dialog.dismiss( );
			
			return;
		}
		
		if ( view == okButton )
		{
			return;
		}
		
		String overlaysText = selectedOverlaysText.getText( ).toString( );
		
		overlaysText = overlaysText != null ? overlaysText : "";
		
		// Matched by reference against the stored fields, so the order of checks does not matter;
		// any view not listed yields -1. For example, globalBirthdayText maps to 400 and
		// globalClearBgText to 9.
		int overlayId = ( view == globalLayeredText ) ? 1:
						( view == globalLayeredDelayedText ) ? 2:
						( view == globalAutoDismissedLayeredText ) ? 3:
						( view == localTopScreenLayeredText ) ? 4:
						( view == localDelayedLayeredText ) ? 5:
						( view == localAutoDismissedLayeredText ) ? 6:
						( view == globalTapToDismissLayeredText ) ? 7:
						( view == globalWebviewLayeredText ) ? 8:
						( view == globalBallAnimationText ) ? 100:
						( view == globalInstantBonusText ) ? 200:
						( view == globalClearBgText ) ? 9:
						( view == globalYellowBgText ) ? 10:
						( view == globalPostScanText ) ? 300:
						( view == globalPostScanSurveyText ) ? 301:
						( view == globalScanMissionCompletedText ) ? 302:
						( view == globalBirthdayText ) ? 400:
						( view == globalReceiptScanReminderText ) ? 304:
						( view == globalCelebratoryReceiptKicksText ) ? 305:
						( view == globalCelebratoryEscrowMaturedKicksText ) ? 306:
						( view == globalKicksOnTheWayText ) ? 307:
						( view == globalMikaReceiverText ) ? 401:
						( view == globalReceiptScanReminderV2Text ) ? 308:
						-1;
				
		// The comma is added only when text already exists: "" becomes "1", then a tap on
		// globalBirthdayText makes it "1,400". Repeated taps on one entry append duplicates, e.g.
		// "1,1".
		overlaysText += ( overlaysText.length() != 0 ? "," : "" ) + overlayId;
			
		selectedOverlaysText.setText( overlaysText );
	}
	
	/**
	 * A field initializer runs before the constructor body, so the listener is non-null by the
	 * time show() attaches it.
	 */
	public View.OnClickListener clickListener = (View v) -> {
	    onOverlayClicked( v );
	};

	/**
	 * Only stores its arguments; no view or dialog is created until show().
	 */
	public SampleOverlaysDialog( Context context, DialogsManager alertFactory ) 
	{
		this.context = context;
		this.alertFactory = alertFactory;
	}

	@Override
	public void onFailure( IAPIObject fetcher, ApiResponse2 response ) 
	{
	}

	@Override
	public void onResponse( IAPIObject fetcher, ApiResponse2 response ) 
	{
	}
}
