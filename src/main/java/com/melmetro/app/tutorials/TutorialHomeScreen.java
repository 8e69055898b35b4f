/*
 * Shows the tutorial menu of four tiles: two open the detail page for a chosen tutorial, one opens
 * card linking, and one starts the invite flow through the URL dispatcher. init stores the
 * account, the flags and a dispatcher, which createScreen and the invite action use later. Each
 * tile gets its own weakly held listener, which tells the tiles apart by view id. The listener
 * passes the detail page the same numeric id that TutorialDetailsScreen parses: 0 for walk-in and
 * 1 for scan. The description texts are sized by length after the flag-dependent scan text is set.
 */
package com.melmetro.app.tutorials;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.account.UserAccount;
import com.melmetro.app.application.ClientFlagsManager;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.buyandcollect.GenericCardLinkingScreen;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.logging.IUserEventView;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.url.URLDispatcher;
import com.melmetro.app.widget.UserEventRelativeLayout;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class TutorialHomeScreen extends AppScreen {
	
	private final static float TUTORIAL_HOME_TEXT_LARGE_FONT_SIZE = 15;
	private final static float TUTORIAL_HOME_TEXT_SMALL_FONT_SIZE = 13;
    /**
     * A description longer than this many characters uses the small font. Unlike the detail page,
     * no line cap is applied.
     */
    private final static int TUTORIAL_HOME_TEXT_MAX_LARGE_FONT_LENGTH = 59;
    
	private URLDispatcher urlDispatcher;
	private UserAccount userAccount;
	private ClientFlagsManager flagsManager;
	
	public TutorialHomeScreen(){
	}

    @Override
    public void init(ScreenGlobals screenGlobals, Map<String, String> params) {
    	userAccount = screenGlobals.userAccount;
    	flagsManager = screenGlobals.clientFlagsManager;
    	// The dispatcher is obtained once here and reused for every invite click.
    	urlDispatcher = screenGlobals.urlDispatcherFactory.dispatcher();
    }

    @Override
    public View createScreen(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mainView = inflater.inflate(R.layout.tutorial_home_screen, container, false);
        
        setAppScreenTitle(R.string.tutorial_home_screen_title);
        
        RelativeLayout walkinButton = (RelativeLayout) mainView.findViewById(R.id.tutorial_button_walkin);
        walkinButton.setOnClickListener(new TutorialButtonClick(this));
        
        RelativeLayout scanButton = (RelativeLayout) mainView.findViewById(R.id.tutorial_button_scan);
        scanButton.setOnClickListener(new TutorialButtonClick(this));
        
        RelativeLayout purchasesButton = (RelativeLayout) mainView.findViewById(R.id.tutorial_button_purchases);
        // When the account's country is 58, the purchases tile is hidden and gets no click
        // listener. A null account or null country leaves it shown and clickable.
        if(userAccount != null && userAccount.getCountry() != null && userAccount.getCountry().intValue() == 58) {
        	purchasesButton.setVisibility(View.GONE);
        } else {
        	purchasesButton.setVisibility(View.VISIBLE);
        	purchasesButton.setOnClickListener(new TutorialButtonClick(this));
        }

        UserEventRelativeLayout inviteButton = (UserEventRelativeLayout) mainView.findViewById(R.id.tutorial_button_invite);
        // The invite tile logs clicks only, with impressions suppressed. Its element code is the
        // same 62 that goToContactPicker passes to the dispatcher.
        SKAPI.ClientLogRecord clickRecord = new SKAPI.ClientLogRecord();
        clickRecord.element = 62;
        clickRecord.action = 4;
        IUserEventView.OptionalSetupParams clickParams = new IUserEventView.OptionalSetupParams();
        clickParams.suppressImpressions = true;
        inviteButton.setupEventLog(clickRecord, eventLogger, clickParams);
        inviteButton.setOnClickListener(new TutorialButtonClick(this));

        TextView walkinText = (TextView)mainView.findViewById(R.id.tutorial_walkin_description_text);
        TextView scanText = (TextView)mainView.findViewById(R.id.tutorial_scan_description_text);
        // When the flag is off, the layout's own scan description stays; only the alternate
        // wording is set here.
        if(flagsManager.clientFlags.useNonReceiptScanningStrings){
        	scanText.setText(R.string.tutorial_home_screen_link_scan_details_without_receipt);
        }
        TextView purchasesText = (TextView)mainView.findViewById(R.id.tutorial_purchases_description_text);
        TextView inviteText = (TextView)mainView.findViewById(R.id.tutorial_invite_description_text);
        
        // Runs after the scan text may have been replaced, so the length check uses the text
        // actually shown. For example, a 60-character description drops to 13, while a
        // 59-character one keeps 15.
        maybeShrinkText(walkinText);        
        maybeShrinkText(scanText);        
        maybeShrinkText(purchasesText);        
        maybeShrinkText(inviteText);
        
        return mainView;
    }
    
    private void maybeShrinkText(TextView view){
    	if(view.getText().length() > TUTORIAL_HOME_TEXT_MAX_LARGE_FONT_LENGTH){
    		view.setTextSize(TUTORIAL_HOME_TEXT_SMALL_FONT_SIZE);
    	}else{
    		view.setTextSize(TUTORIAL_HOME_TEXT_LARGE_FONT_SIZE);
    	}
    }
    
    /**
     * go to contact picker for inviting friends
     */
    private void goToContactPicker(){
        HashMap<String, String> args = new HashMap<String, String>();
        args.put("location_source", Integer.toString(38));

        String url = String.format("sk://%s", "invite");
        urlDispatcher.dispatchURL(url, args, Integer.valueOf(109), null, Integer.valueOf(62), null);
    }

    /**
     * listener for the tutorial tiles on this screen
     */
    private static class TutorialButtonClick implements View.OnClickListener {
    	
    	/**
    	 * Held weakly so a tile's listener does not keep the screen reachable.
    	 */
    	private WeakReference<TutorialHomeScreen> tutorialHomeRef;
    	
    	public TutorialButtonClick(TutorialHomeScreen mivaNiaScreen) {
    		tutorialHomeRef = new WeakReference<TutorialHomeScreen>(mivaNiaScreen);
    	}
    	
		@Override
		public void onClick(View v) {

			if(tutorialHomeRef.get() == null) return;

			String key = "tutorial_details_screen_id";
			HashMap<String, String> params = new HashMap<String, String>();

			// All four tiles share one listener class, so the view id decides the action; an id
			// not listed here does nothing.
			switch(v.getId()){
			case R.id.tutorial_button_walkin:
				// Must match what TutorialDetailsScreen.init parses: "0" selects the walk-in page
				// and "1" the scan page.
				params.put(key, Integer.toString(0));
				tutorialHomeRef.get().goToScreenInCurrentActivity(TutorialDetailsScreen.class, params);
				break;
			case R.id.tutorial_button_scan:
				params.put(key, Integer.toString(1));
				tutorialHomeRef.get().goToScreenInCurrentActivity(TutorialDetailsScreen.class, params);
				break;
			case R.id.tutorial_button_purchases:
				// Card linking takes no parameters, so null is passed instead of the map.
				tutorialHomeRef.get().goToScreenInCurrentActivity(GenericCardLinkingScreen.class, null);
				break;
			case R.id.tutorial_button_invite:
			    tutorialHomeRef.get().goToContactPicker();
				break;
			default:
				break;
			}
		}
    }
}
