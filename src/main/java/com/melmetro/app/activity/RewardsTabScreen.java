package com.melmetro.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

/**
 * This is the main screen for the Rewards tab. 
 * It's really just a pass through to the Stack screen. 
 * It only does one thing: if this is the initial load of the
 * activity group then it pushes the rewards mall screen on the 
 * stack.
 */
public class RewardsTabScreen extends StackScreen {

	// Request code for redemption webview
	public static final int REDEEM_WEBVIEW = 1;
	
	/**
	 * Both cancel and OK count as a finished redemption. The screen pops only when a details
	 * screen is on top, so the grid shows again.
	 */
	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
	    switch(requestCode) {
	       case REDEEM_WEBVIEW:
	    	   /*
	    	    * Redemption completed. Now we need to go back to rewards grid.
	    	    */
	    	   if( resultCode == Activity.RESULT_CANCELED || resultCode == Activity.RESULT_OK  ) {
	    		   if(getTopOfStack() instanceof RewardsDetailsScreen) {
	    			   popScreen(null);
	    		   }
	    	   }
	    	   break;
	    }
	}
	
	@Override
	public void onCreateScreen(Activity activity,  Bundle savedInstanceState, ViewGroup parentView, Object args) {
		super.onCreateScreen(activity, savedInstanceState, parentView, args);
		// The mall screen is pushed only when there are no arguments, since non-null arguments
		// mean this stack is being restored.
		if(args == null) {
			pushScreenFromOnCreate(RewardsMallScreen.class, args);
		}
	}
}
