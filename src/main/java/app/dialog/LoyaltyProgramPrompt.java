/*
 * Builds a bottom-sheet prompt with a Visa button and a Mastercard button. Depending on the flags
 * passed in, each button is either active and wired to the callback, or greyed out with its limit
 * notice shown. The constructor registers an event-tracking coordinator when the logger has none,
 * then inflates the view and creates the dialog, so show can be called straight away. Button taps
 * are only reported to the callback, and closing the sheet is left to the owner. A cancel, by
 * contrast, notifies the callback and dismisses the prompt itself.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.melmetro.app.R;
import com.melmetro.app.application.AppConfig;
import com.melmetro.app.logging.ViewLoggable.LogElementParams;
import com.melmetro.app.logging.PageConstraintTracker;
import com.melmetro.app.logging.ScreenLogger;
import com.melmetro.app.widget.SKButton;

import analytics.EventData;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Bottom Align dialog asks the user to choose between Visa and Mastercard
 *
 */
public class LoyaltyProgramPrompt {
	public static final int BUTTON_VISA = 1 ;
	public static final int BUTTON_MASTERCARD = 2 ;
	public static final int BUTTON_CANCEL = 3 ;
	
	public PageConstraintTracker eventContext;
	public ScreenLogger userEventLogger;
	public Activity activity ;
	public Dialog dialog ;
	public LoyaltyPromptCallback callback ;
	public List<Integer> enabledProgramIds;
	public boolean canEnrollVisa;
	public boolean canEnrollMC;

	public LoyaltyProgramPrompt(Activity activity, boolean canEnrollVisa, boolean canEnrollMC, LoyaltyPromptCallback callback, ScreenLogger userEventLogger) {
		this.activity = activity ;
		this.enabledProgramIds = AppConfig.getInstance().enabledBuyAndCollectProgramIds;
		this.callback = callback ;
		this.canEnrollVisa = canEnrollVisa;
		this.canEnrollMC = canEnrollMC;
		this.userEventLogger = userEventLogger;
		// eventContext is created only here; if the logger already has a coordinator, it stays
		// null and the bound buttons get a null viewability listener.
		if(userEventLogger.getCoordinator() == null) {
			eventContext = new PageConstraintTracker();
			userEventLogger.addCoordinator(eventContext);
		}
		// cancelListener is a field initializer, and those run before this constructor body, so it
		// is already set when inflateView hands it to the dialog.
		inflateView() ;
	}
	

	public final void inflateView() {
		LayoutInflater inflater = LayoutInflater.from(activity) ;
		
		RelativeLayout rootView = (RelativeLayout) inflater.inflate(R.layout.buy_and_collect_loyalty_program_prompt_v2, null) ;
		SKButton visaButton = (SKButton) rootView.findViewById(R.id.visa_button) ;
		SKButton mastercardButton = (SKButton) rootView.findViewById(R.id.mastercard_button) ;

		// An enabled button gets logging data, the click listener and the colour logo, and its
		// max-cards notice is hidden. A disabled button loses its listener, shows a grey logo and
		// displays the notice.
		if (canEnrollVisa) {
			EventData eventData = new EventData(Integer.valueOf(25), Integer.valueOf(17));
			eventData.setLoyaltyProgramId(8);
			LogElementParams params = new LogElementParams();
			params.viewabilityListener = eventContext;
			visaButton.bindElement(eventData, userEventLogger, params);

			visaButton.setOnClickListener(new WeakButtonClickListener(callback, BUTTON_VISA)) ;
			visaButton.setClickable(true) ;
			visaButton.setButtonIcon(R.drawable.card_chooser_visa_logo) ;
			rootView.findViewById(R.id.visa_max_cards_linked).setVisibility(View.GONE) ;
		}
		else {
			visaButton.setOnClickListener(null) ;
			visaButton.setClickable(false) ;
			visaButton.setButtonIcon(R.drawable.card_chooser_visa_logo_gray) ;
			rootView.findViewById(R.id.visa_max_cards_linked).setVisibility(View.VISIBLE) ;
		}
		
		if (canEnrollMC) {
			EventData eventData = new EventData(Integer.valueOf(26), Integer.valueOf(17));
			eventData.setLoyaltyProgramId(10);
			LogElementParams params = new LogElementParams();
			params.viewabilityListener = eventContext;
			mastercardButton.bindElement(eventData, userEventLogger, params);

			mastercardButton.setOnClickListener(new WeakButtonClickListener(callback, BUTTON_MASTERCARD)) ;
			mastercardButton.setClickable(true) ;
			mastercardButton.setButtonIcon(R.drawable.card_chooser_mastercard_logo) ;
			rootView.findViewById(R.id.mastercard_max_cards_linked).setVisibility(View.GONE) ;
		}
		else {
			mastercardButton.setOnClickListener(null) ;
			mastercardButton.setClickable(false) ;
			mastercardButton.setButtonIcon(R.drawable.card_chooser_mastercard_logo_gray) ;
			rootView.findViewById(R.id.mastercard_max_cards_linked).setVisibility(View.VISIBLE) ;
		}

		// Passing a non-null cancel listener makes the sheet cancelable by back press or outside
		// touch.
		dialog = new BottomSheetDialog2(activity, rootView, cancelListener) ;
	}
	

	public void show() {
		dialog.show() ;
	}
	

	/**
	 * Dismisses the prompt. Note; prompt is removed from memory after this call.
	 */
	public final void dismissPrompt() {
		// Precondition: dialog must be non-null, since a second call would dereference the field
		// nulled below. The guarded methods check this first.
		dialog.dismiss() ;
		dialog = null ;
		userEventLogger.removeCoordinator(eventContext);
	}
	
	/**
	 * Dismisses the prompt if it's currently visible. Note; prompt is removed from memory after this call.
	 */
	public void dismissIfShowing() {
		if (dialog != null) {
			dismissPrompt() ;
		}
	}


	/**
	 * Behaves exactly like dismissIfShowing: the dialog is dismissed and released, and the
	 * coordinator is removed.
	 */
	public void hideIfShowing() {
		if (dialog != null) {
			dismissPrompt();
		}
	}
	
	public DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {


		@Override
		public void onCancel(DialogInterface dialogInterface) {
			// The null check skips cancels that arrive after dismissPrompt has run. The callback
			// is told before the dialog is released.
			if (dialog != null) {
				callback.onPromptCancelled() ;
				dismissPrompt() ;
			}
		}
	} ;
	
	/**
	 * Holds the callback weakly so a button listener does not keep it reachable; once the callback
	 * has been collected, clicks are silently dropped.
	 */
	public static class WeakButtonClickListener implements View.OnClickListener {
		public WeakReference<LoyaltyPromptCallback> callbackRef ;
		public int buttonType ;
		
		public WeakButtonClickListener(LoyaltyPromptCallback callback, int buttonType) {
			this.callbackRef = new WeakReference<LoyaltyPromptCallback>(callback) ;
			this.buttonType = buttonType ;
		}
		
		@Override
		public void onClick(View v) {
			LoyaltyPromptCallback callback = callbackRef.get() ;
			
			if (callback != null) {
				callback.onButtonClicked(buttonType);
			}
		}
	}
}
