/*
 * Shows one of two three-step tutorial pages, chosen by the numeric screen id in the screen
 * parameters, with a link at the bottom that leads to the stores screen. init must run before
 * createScreen, because createScreen reads the id both to fill the header, icons and step texts
 * and to tag the link's click log record. After the texts are set, each step is sized by its
 * length, so long steps get a smaller font and a line cap. The link's listener holds the screen
 * only weakly and re-reads its state at click time.
 */
package com.melmetro.app.tutorials;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.activities.home.HomeActivity;
import com.melmetro.app.activities.PageIdentifierV2;
import com.melmetro.app.application.ClientFlagsManager;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.logging.IUserEventView;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.store.StoresScreen;
import com.melmetro.app.widget.SKButton;

import java.lang.ref.WeakReference;
import java.util.Map;

public class TutorialDetailsScreen extends AppScreen {
	
	/**
	 * A step text longer than the character limit below drops from this size to the small size.
	 * TextView.setTextSize reads both values as scaled pixels.
	 */
	private static final float TUTORIAL_DETAILS_TEXT_LARGE_FONT_SIZE = 15;
	private static final float TUTORIAL_DETAILS_TEXT_SMALL_FONT_SIZE = 13;
	private static final int TUTORIAL_DETAILS_TEXT_MAX_LARGE_FONT_LENGTH = 87;
	/**
	 * Applied only together with the small font, so a long step wraps to at most five lines.
	 */
	private static final int TUTORIAL_DETAILS_TEXT_MAX_NUMBER_OF_LINES = 5;
	
	/**
	 * 0 selects the walk-in page and 1 the scan page; any other value leaves the layout's own
	 * texts and icons in place.
	 */
	private int screenID;
	private ClientFlagsManager clientFlags;
	/**
	 * The link listener reads this and ignores clicks while it is true.
	 */
	private boolean fetching = false;
	
    private SKButton bottomLink;

	public TutorialDetailsScreen(){
	}

    @Override
    public void init(ScreenGlobals screenGlobals, Map<String, String> params) {
    	// The id arrives as a string, so a missing or non-numeric value makes Integer.valueOf
    	// throw NumberFormatException.
    	screenID = Integer.valueOf(params.get("tutorial_details_screen_id"));
    	clientFlags = screenGlobals.clientFlagsManager;
    }

    @Override
    public View createScreen(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mainView = inflater.inflate(R.layout.tutorial_details_screen, container, false);
        
        TextView headerText = (TextView)mainView.findViewById(R.id.tutorial_details_header_text);

        ImageView step1Icon = (ImageView)mainView.findViewById(R.id.tutorial_details_step_1_icon);
        TextView step1Text = (TextView)mainView.findViewById(R.id.tutorial_details_step_1_text);

        ImageView step2Icon = (ImageView)mainView.findViewById(R.id.tutorial_details_step_2_icon);
        TextView step2Text = (TextView)mainView.findViewById(R.id.tutorial_details_step_2_text);

        ImageView step3Icon = (ImageView)mainView.findViewById(R.id.tutorial_details_step_3_icon);
        TextView step3Text = (TextView)mainView.findViewById(R.id.tutorial_details_step_3_text);
        
        bottomLink = (SKButton)mainView.findViewById(R.id.tutorial_details_link);        
        // Must come after bottomLink is looked up, since the logging setup configures that view.
        // It also copies screenID into the log record, which is why init has to run first.
        setUpLinkClickLogging();
        bottomLink.setOnClickListener(new TutorialButtonClick(this));
        
        if (screenID == 0){
	        setAppScreenTitle(R.string.tutorial_details_screen_walk_in_information_title);
	        headerText.setText(R.string.tutorial_details_screen_walk_in_information_subtitle);
	        step1Icon.setImageResource(R.drawable.learn_how_icon_kicks_walkins);
	        step1Text.setText(R.string.tutorial_details_screen_walk_in_information_step1);
	        step2Icon.setImageResource(R.drawable.learn_how_icons_walk_2);
	        step2Text.setText(R.string.tutorial_details_screen_walk_in_information_step2);
	        step3Icon.setImageResource(R.drawable.learn_how_icons_walk_blue);
	        step3Text.setText(R.string.tutorial_details_screen_walk_in_information_step3);
	        bottomLink.setButtonText(R.string.tutorial_details_screen_walk_in_information_button_link);
        }
        else if (screenID == 1){
        	setAppScreenTitle(R.string.tutorial_details_screen_scan_information_title);
	        headerText.setText(R.string.tutorial_details_screen_scan_information_subtitle);
	        step1Icon.setImageResource(R.drawable.learn_how_icon_kicks_scans);
	        step1Text.setText(R.string.tutorial_details_screen_scan_information_step1);
	        step2Icon.setImageResource(R.drawable.learn_how_icon_scan_blue);
	        step2Text.setText(R.string.tutorial_details_screen_scan_information_step2);
	        step3Icon.setImageResource(R.drawable.learn_how_icon_scan_3);
	        // On the scan page only the third step's wording depends on the client flag; the other
	        // steps are the same either way.
	        if(clientFlags.clientFlags.useNonReceiptScanningStrings){
	        	step3Text.setText(R.string.tutorial_details_screen_scan_information_step3_without_receipt);
	        }else{
	        	step3Text.setText(R.string.tutorial_details_screen_scan_information_step3);
	        }
	        bottomLink.setButtonText(R.string.tutorial_details_screen_scan_information_button_link);
        }
        
        // Runs after every setText, so the length test sees the final text, including the
        // flag-dependent third step.
        maybeShrinkText(step1Text);
        maybeShrinkText(step2Text);
        maybeShrinkText(step3Text);
        
        return mainView;
    }

    @Override
    public void onDestroy() {
    	super.onDestroy();
    }
    
    private void setUpLinkClickLogging() {
        // The element and action are fixed codes. The screen id is stored as its decimal string,
        // for example "1" for the scan page.
        SKAPI.ClientLogRecord clickRecord = new SKAPI.ClientLogRecord();
        clickRecord.element = 125;
        clickRecord.action = 4;
        clickRecord.tutorialDetailsScreenId = Integer.toString(screenID);
        
        IUserEventView.OptionalSetupParams clickParams = new IUserEventView.OptionalSetupParams();
        // Only clicks on this link are logged, not its appearances.
        clickParams.suppressImpressions = true;
         
        bottomLink.setupEventLog(clickRecord, eventLogger, clickParams);
    }
    
    private void maybeShrinkText(TextView view){
    	// For example, a 100-character step gets size 13 and at most five lines. An 87-character
    	// step keeps size 15, and no line cap is set here.
    	if(view.getText().length() > TUTORIAL_DETAILS_TEXT_MAX_LARGE_FONT_LENGTH){
    		view.setTextSize(TUTORIAL_DETAILS_TEXT_SMALL_FONT_SIZE);
    		view.setMaxLines(TUTORIAL_DETAILS_TEXT_MAX_NUMBER_OF_LINES);
    	}else{
    		view.setTextSize(TUTORIAL_DETAILS_TEXT_LARGE_FONT_SIZE);
    	}
    }
    
    /**
     * listener for the link at the bottom of the screen
     */
    private static class TutorialButtonClick implements View.OnClickListener {
    	
    	/**
    	 * Weak, so the listener that the button holds does not keep the screen reachable by
    	 * itself.
    	 */
    	private WeakReference<TutorialDetailsScreen> tutorialDetailsRef;
    	
    	public TutorialButtonClick(TutorialDetailsScreen tutorialDetailsScreen) {
    		tutorialDetailsRef = new WeakReference<TutorialDetailsScreen>(tutorialDetailsScreen);
    	}
    	
		@Override
		public void onClick(View v) {

			// Returns quietly once the screen has been collected.
			if(tutorialDetailsRef.get() == null) return;
			if(tutorialDetailsRef.get().fetching) return;

			// Both tutorial pages lead to the same place: the stores screen inside the home
			// activity, with no extra parameters.
			if(tutorialDetailsRef.get().screenID == 0 ||
					tutorialDetailsRef.get().screenID == 1){
				PageIdentifierV2 pageId = new PageIdentifierV2(
						HomeActivity.class,
						StoresScreen.class, null
						);

				tutorialDetailsRef.get().getBaseActivity().goToScreenForPageIdentifierV2(pageId);
				return;
			}
		}
    }

}
