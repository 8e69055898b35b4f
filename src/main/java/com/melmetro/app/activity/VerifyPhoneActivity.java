/*
 * Hosts the phone-verification flow in its own StackScreen, starting at the code-entry screen when
 * an SMS was already sent or a code is in the intent, and otherwise at the verify screen. It logs
 * which entry screen was shown, tagged with the caller's FROM_SCREEN extra. Each call to finish
 * broadcasts VerifyPhoneCompleteEvent before closing.
 */
package com.melmetro.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.melmetro.app.R;
import com.melmetro.app.application.SKApp;
import com.melmetro.app.application.SKLogger;

import java.util.HashMap;

public class VerifyPhoneActivity extends BaseActivity {

	/**
	 * Intent extra holding a verification code, handed unchanged to the first screen as its
	 * argument.
	 */
	public static String VERIFY_CODE_ARG = "VerifyPhoneActivity_code";
	public static String FROM_SCREEN = "fromScreen";
	public static final String VERIFY_PHONE_COMPLETE_EVENT = "VerifyPhoneCompleteEvent";
	
	
	SKLogger logger;
	RelativeLayout mainLayout;
	
	@Override
	public boolean blocksPopups() {
		return true;
	}

	@Override
	protected IScreen createScreen(Bundle savedState) {
		
		SKApp app = (SKApp)getApplication();
		logger = app.logger;
		
		Intent i = getIntent();
		String code = i.getStringExtra(VERIFY_CODE_ARG);
		
		StackScreen stack = null;
		Class<? extends IScreen> firstScreenClass = null;
		
		//if we have sent the sms code, we should go straight to the enter code screen
		if(app.appPrefs.isVerificationSmsSent() || code != null){
			firstScreenClass = EnterCodeScreen.class;
		}else{
			//otherwise start with the verify flow
			firstScreenClass = VerifyPhoneScreen.class;
		}
		
		mainLayout = new RelativeLayout(this);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		mainLayout.setLayoutParams(layoutParams);
		mainLayout.setBackgroundResource(R.drawable.background_clean);
		
		stack = new StackScreen();
		stack.onCreate(this, savedState, mainLayout, null, null);
		stack.pushScreenFromOnCreate(firstScreenClass,code);
		
		logger.onStartSession(this);
		
		String fromScreen = i.getStringExtra(FROM_SCREEN);
		
		HashMap<String,String> args = new HashMap<String,String>();
		
		// Callers that set no FROM_SCREEN extra are logged as "Unknown".
		args.put("FromScreen", fromScreen != null ? fromScreen : "Unknown");
		if(firstScreenClass == EnterCodeScreen.class){
			logger.onEvent("Registration|ShowEnterCode", args);	
		}else{
			logger.onEvent("Registration|ShowVerifyPhone", args);	
		}
		

		logger.onEndSession(this);
		
		
		return stack;
		
	}

	@Override
	protected View getContentView() {
		return mainLayout;
	}

	@Override
	public void finish() {
		//notify interested parties that we are done with the chain
		SKApp app = (SKApp)getApplication();
		
		// Sent before super.finish on every finish, whether or not verification succeeded.
		app.notificationCenter.notifyEvent(VERIFY_PHONE_COMPLETE_EVENT);
		
		//then actually finish
		super.finish();
	}
	
	

}
