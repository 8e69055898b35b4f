package app.overlay7;

import android.view.View;

import com.melmetro.app.account.UserAccount;
import com.melmetro.app.application.AppActivityManager;
import com.melmetro.app.controllers.PhoneVerificationRouter;
import com.melmetro.app.fetchers.api.skapi.OverlayButtonAction;
import com.melmetro.app.url.UrlRouterFactory;

/**
 * Binds elements of OverlayButtonAction data to a control.
 */
public class OverlayActionBinder {

	public UrlRouterFactory urlDispatcherFactory ;
	public AppActivityManager appActivityManager ;
	public UserAccount userAccount ;
	public PhoneVerificationRouter phoneVerificationController;

	public OverlayActionBinder(UrlRouterFactory urlDispatcherFactory, AppActivityManager appActivityManager, UserAccount userAccount,PhoneVerificationRouter phoneVerificationController) {
		this.phoneVerificationController = phoneVerificationController;
		this.urlDispatcherFactory = urlDispatcherFactory ;
		this.appActivityManager = appActivityManager ;
		this.userAccount = userAccount ;
	}
	

	/**
	 * Binds actions to the given button
	 * @param dismissible what the action dismisses when done
	 * @param action request behavior
	 * @param button the button to bind the action to (clicking will invoke action).
	 */
	
	public void bindAction(Dismissible dismissible, OverlayButtonAction action, View button) {
		// A null action leaves the button's existing click listener in place.
		if (action == null) {
			return ;
		}

		View.OnClickListener clickListener = null ;
		
		// The action type selects the listener: 1 dismiss, 2 view intent, 3 registration then
		// phone verification, 4 verify phone, 5 in-app URL routing. A null type throws on
		// unboxing.
		if (1 == action.type.intValue()) {
			clickListener = new DismissClickListener(dismissible) ;
		}
		else if (2 == action.type.intValue()) {
			clickListener = new ViewUrlClickListener(dismissible, action, appActivityManager, action.url) ;
		}
		else if (3 == action.type.intValue()) {
			clickListener = new PhoneVerificationClickListener(appActivityManager, dismissible, action, userAccount) ;	
		}
		else if (4 == action.type.intValue()) {
			clickListener = new VerifyPhoneClickListener(dismissible, action, appActivityManager, userAccount, phoneVerificationController) ;
		}
		else if (5 == action.type.intValue()) {
			clickListener = new UrlClickListener(dismissible, action, urlDispatcherFactory, action.url) ;
		}
		
		// Unknown type values bind nothing, so the button keeps whatever listener it already had.
		if (clickListener != null) {
			button.setOnClickListener(clickListener) ;
		}
	}
	
	/**
	 * Something that knows how to dismiss itself.
	 */
	public static interface Dismissible {
		public void dismiss() ;
	}
}
