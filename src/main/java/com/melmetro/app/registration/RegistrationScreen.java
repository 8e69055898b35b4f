/*
 * Builds and runs the account registration form, with an email path and a Facebook path. init
 * reads the experiment flag that decides whether a name field is used, and onCreateView runs after
 * it: it hides the name input and logs a different event type based on that flag. Clicks and the
 * keyboard Done action reach the screen through static listener classes that hold weak references,
 * and lead to submitEmailForm or submitFacebookForm. The email path runs validateInput first and
 * only then hands the name, email and password to authFlowController. The Facebook path starts
 * registration without any field checks.
 */
package com.melmetro.app.registration;

import android.graphics.Rect;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.account.authenticator.model.AuthAction;
import com.melmetro.app.account.authenticator.model.AuthMedium;
import com.melmetro.app.activities.BaseActivity;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.application.DeviceInfo;
import com.melmetro.app.fetchers.api.skapi.FirstUseExperimentData;
import com.melmetro.app.util.INotificationObserver;
import com.melmetro.app.util.KeyboardUpAutoScrollListener;
import com.melmetro.app.widget.AuthV3EditText;
import com.melmetro.app.widget.AuthV3ErrorBox;
import com.melmetro.app.widget.SKButton;
import com.melmetro.app.widget.SKTextView;
import account.auth.AuthInfo;
import analytics.EventData;
import com.melmetro.app.validators.EmailValidator;

import java.lang.ref.WeakReference;
import java.util.Map;

public class RegistrationScreen extends AuthScreen implements
		INotificationObserver {
	public DeviceInfo accountData;
	public AuthV3EditText nameInput;
	public AuthV3EditText emailInput;
	public AuthV3EditText passwordInput;
	public SKButton createAccountButton;
	public SKButton facebookButton;
	public View wrapperView;
	public View rootView;
	public KeyboardUpAutoScrollListener keyboardScrollListener;
	public SKTextView legalStatementView;
	/**
	 * Defaults to true and is replaced in init only when the first use controller returns
	 * experiment data. It controls the name field's visibility, whether the name is validated and
	 * whether a name is sent.
	 */
	public boolean shouldAskForName = true;

	@Override
	public boolean shouldHideBack() {
		return false;
	}

	@Override
	public void init(ScreenGlobals screenGlobals, Map<String, String> params) {
		super.init(screenGlobals, params);

		accountData = screenGlobals.deviceInfo;
		userAccountDataSource = screenGlobals.userAccountDataSource;

		// A null result leaves shouldAskForName at its default of true.
		FirstUseExperimentData experimentData = firstUseController.getExperimentData();

		if (experimentData != null) {
			shouldAskForName = experimentData.shouldAskForName;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		DisplayMetrics metrics = getScreenGlobals().displayMetrics;
		this.rootView = inflater.inflate(R.layout.registration_v3_screen,
				container, false);
		nameInput = (AuthV3EditText) rootView.findViewById(R.id.name);

		EventData eventData = new EventData();

		// The event type logged on each view creation differs by whether the name field is shown,
		// so the logged event records which form variant was displayed.
		if (!shouldAskForName) {
			nameInput.setVisibility(View.GONE);
			eventData.setEventType(9020);
		}
		else {
			eventData.setEventType(9019);
		}
		getEventLogger().logEvent(eventData);

		emailInput = (AuthV3EditText) rootView.findViewById(R.id.email);
		passwordInput = (AuthV3EditText) rootView
				.findViewById(R.id.password);
		createAccountButton = (SKButton) rootView
				.findViewById(R.id.create_account);
		facebookButton = (SKButton) rootView.findViewById(R.id.facebook);
		errorBox = (AuthV3ErrorBox) rootView.findViewById(R.id.error_box);
		wrapperView = rootView.findViewById(R.id.wrapper);
		legalStatementView = (SKTextView) rootView
				.findViewById(R.id.legal_statement);

		// Fill in fields.
		emailInput.setText(accountData.getDeviceEmail());

		// Each button is bound to its own EventData carrying this screen's flowId, so the event
		// logger can tell the two buttons apart within the current flow.
		EventData facebookButtonClicked = new EventData(30, 7);
		facebookButtonClicked.setFlowId(flowId);
		facebookButton.bindElement(facebookButtonClicked, getEventLogger(), null);

		EventData createAccountButtonClicked = new EventData(42, 7);
		createAccountButtonClicked.setFlowId(flowId);
		createAccountButton
				.bindElement(createAccountButtonClicked, getEventLogger(), null);

		// Set listeners.
		ButtonClickListener buttonClickListener = new ButtonClickListener(this);
		// One listener instance serves both buttons and the wrapper, and it tells them apart by
		// comparing the clicked view with each field.
		createAccountButton.setOnClickListener(buttonClickListener);
		facebookButton.setOnClickListener(buttonClickListener);

		// The legal statement and its two tappable links are shown only when the account data
		// source's country id equals 1. For any other id the view is hidden entirely.
		if (!screenGlobals.userAccountDataSource.getCountryId().equals(1)) {
			legalStatementView.setVisibility(View.GONE);
		} else {
			SpannableString legalString = new SpannableString(
					getString(R.string.registration_v3_screen_legal_statement));

			LegalLinkSpan tosLinkSpan = new LegalLinkSpan(getBaseActivity(),
					getResourceColor(R.color.melmetroBlue), 3);

			LegalLinkSpan privacyPolicyLinkSpan = new LegalLinkSpan(
					getBaseActivity(), getResourceColor(R.color.melmetroBlue), 2);

			String tosPhrase = getString(R.string.registration_v3_screen_legal_statement_phrase_terms_of_service);
			String privacyPolicyPhrase = getString(R.string.registration_v3_screen_legal_statement_phrase_privacy_policy);
			// Span ranges come from finding each phrase inside the full statement. For example, a
			// terms phrase of length 16 that starts at index 40 gets a span from 40 to 56.
			int tosStartOffset = getString(
					R.string.registration_v3_screen_legal_statement).indexOf(
					tosPhrase);
			int privacyStartOffset = getString(
					R.string.registration_v3_screen_legal_statement).indexOf(
					privacyPolicyPhrase);

			legalString.setSpan(tosLinkSpan, tosStartOffset, tosStartOffset
					+ tosPhrase.length(), 0);
			legalString.setSpan(privacyPolicyLinkSpan, privacyStartOffset,
					privacyStartOffset + privacyPolicyPhrase.length(), 0);

			// LinkMovementMethod is what makes the ClickableSpans respond to taps. Without it the
			// text would only show the colored phrases.
			legalStatementView.setMovementMethod(LinkMovementMethod
					.getInstance());
			legalStatementView.setText(legalString,
					TextView.BufferType.SPANNABLE);
		}

		// Tapping the background wrapper hides the keyboard through the same listener.
		wrapperView.setOnClickListener(buttonClickListener);

		// Register the keyboard auto scroll listener
		keyboardScrollListener = new KeyboardUpAutoScrollListener(rootView,
				createAccountButton, metrics.density);
		// The listener is added on every view creation, re-added in onStart and removed in
		// onStop, so the calls must stay paired.
		rootView.getViewTreeObserver().addOnGlobalLayoutListener(
				keyboardScrollListener);
		// Pressing Done on the password keyboard submits the form the same way the create account
		// button does.
		passwordInput.setOnEditorActionListener(new EditorActionHandler(this));

		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();

		// Removing the listener before adding it keeps it registered once, even though
		// onCreateView has already added it. The observer would otherwise hold the same listener
		// twice.
		KeyboardUpAutoScrollListener.removeLayoutListener(rootView,
				keyboardScrollListener);
		rootView.getViewTreeObserver().addOnGlobalLayoutListener(
				keyboardScrollListener);
	}

	@Override
	public void onStop() {
		super.onStop();

		// Removed while stopped so that layout changes do not trigger auto scrolling. onStart puts
		// it back.
		KeyboardUpAutoScrollListener.removeLayoutListener(rootView,
				keyboardScrollListener);
	}

	public final void submitEmailForm() {
		// On failure validateInput has already set the error text and highlighted the field, so
		// this branch only decides whether to hide the keyboard.
		if (!validateInput()) {
			// if the error box is scrolled out of view, hide the keyboard.
			Rect rect = new Rect();
			rootView.getDrawingRect(rect);
			float y = errorBox.getY();
			// getDrawingRect includes the scroll offset, so rect.top is how far the view is
			// scrolled. For example, if the view is scrolled by 300 and the error box sits at y
			// 120, then 300 > 120 means the box is above the visible area and the keyboard is
			// hidden.
			if (rect.top > y) {
				hideKeyboard();
			}
			return;
		}

		// The email is trimmed but the password is sent exactly as typed, the same way
		// validateInput read them.
		String email = emailInput.getTrimmedInput();
		String password = passwordInput.getInput();

		// If the option is given to not ask the user for their name this will be
		// null.
		String name = null;

		if (shouldAskForName) {
			name = nameInput.getTrimmedInput();
		}

		AuthInfo authRequest = new AuthInfo();
		authRequest.setNameEmailAndPassword(name, email, password);

		// The screen only builds the request; the registration itself is started by
		// authFlowController.
		authFlowController.startAuthWithInfo(
				AuthAction.REGISTER, AuthMedium.EMAIL, authRequest);
	}

	public final void submitFacebookForm() {
		authFlowController.startAuth(
				AuthAction.REGISTER, AuthMedium.FACEBOOK);
	}

	/**
	 * @return true if every input field is legal
	 */
	public final boolean validateInput() {
		// Earlier errors and highlights are cleared first, so only the first failing check below
		// is shown. The checks run in this order: name, email present, email format, password
		// present, password length.
		errorBox.setError(null);
		nameInput.showDefaultBackground();
		emailInput.showDefaultBackground();
		passwordInput.showDefaultBackground();

		if (shouldAskForName && TextUtils.isEmpty(nameInput.getTrimmedInput())) {
			errorBox.setError(R.string.registration_v3_screen_error_name_missing);
			nameInput.showErrorBackground();
			return false;
		}

		String email = emailInput.getTrimmedInput();
		if (TextUtils.isEmpty(email)) {
			errorBox.setError(R.string.registration_v3_screen_error_email_missing);
			emailInput.showErrorBackground();
			return false;
		}
		if (!EmailValidator.isValid(email)) {
			errorBox.setError(R.string.registration_v3_screen_error_email_invalid);
			emailInput.showErrorBackground();
			return false;
		}

		String password = passwordInput.getInput();
		if (TextUtils.isEmpty(password)) {
			errorBox.setError(R.string.registration_v3_screen_error_password_missing);
			passwordInput.showErrorBackground();
			return false;
		}
		// Six characters is the minimum: "abc12" (length 5) fails here and "abc123" passes. The
		// password is not trimmed, so spaces count toward its length.
		if (password.length() < 6) {
			errorBox.setError(R.string.registration_v3_screen_error_password_short);
			passwordInput.showErrorBackground();
			return false;
		}

		return true;
	}

	public static class ButtonClickListener implements View.OnClickListener {
		/**
		 * Held weakly so the views that hold this listener do not keep the screen alive. Once the
		 * screen is collected, clicks are ignored.
		 */
		public WeakReference<RegistrationScreen> screenRef;

		public ButtonClickListener(RegistrationScreen screen) {
			screenRef = new WeakReference<RegistrationScreen>(screen);
		}

		@Override
		public void onClick(View v) {
			RegistrationScreen screen = screenRef.get();
			if (screen == null) {
				return;
			}

			if (v == getCreateAccountButton(screen)) {
				doSubmitEmailForm(screen);
			} else if (v == getFacebookButton(screen)) {
				doSubmitFacebookForm(screen);
			} else if (v == getWrapperView(screen)) {
				screen.hideKeyboard();
			}
		}
	}

	public static class EditorActionHandler implements
			TextView.OnEditorActionListener {

		public WeakReference<RegistrationScreen> screenRef;

		public EditorActionHandler(RegistrationScreen screen) {
			screenRef = new WeakReference<RegistrationScreen>(screen);
		}

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Only the Done action is handled. The method returns false in every case, so the
			// event is never reported as consumed.
			if (actionId == EditorInfo.IME_ACTION_DONE) {
				RegistrationScreen screen = screenRef.get();

				if (screen == null) {
					return false;
				}
				doSubmitEmailForm(screen);
				// Focus moves to the wrapper and the keyboard is hidden whether or not validation
				// passed.
				getWrapperView(screen).requestFocus();
				screen.hideKeyboard();
			}
			return false;
		}
	}

	/**
	 * These static accessors let the static listener classes reach the screen's views and actions
	 * through the screen they dereferenced.
	 */
	public static SKButton getCreateAccountButton(RegistrationScreen screen) {
		return screen.createAccountButton;
	}

	public static void doSubmitEmailForm(RegistrationScreen screen) {
		screen.submitEmailForm();
	}

	public static SKButton getFacebookButton(RegistrationScreen screen) {
		return screen.facebookButton;
	}

	public static void doSubmitFacebookForm(
			RegistrationScreen screen) {
		screen.submitFacebookForm();
	}

	public static View getWrapperView(RegistrationScreen screen) {
		return screen.wrapperView;
	}

	public static ScreenGlobals getScreenGlobals(
			RegistrationScreen screen) {
		return screen.getScreenGlobals();
	}

	/**
	 * Link span that hands clicks to a TosLinkClickListener. Used for tos and
	 * privacy policy links.
	 */
	public class LegalLinkSpan extends ClickableSpan {
		public WeakReference<BaseActivity> activityRef;
		public int textColor;
		/**
		 * Passed unchanged to TosLinkClickListener. This screen uses 3 for the terms phrase and 2
		 * for the privacy phrase.
		 */
		public int linkType;

		public LegalLinkSpan(BaseActivity activity,
				int textColor, int linkType) {
			this.activityRef = new WeakReference<BaseActivity>(activity);
			this.textColor = textColor;
			this.linkType = linkType;
		}

		@Override
		public void onClick(View v) {
			// Clicks are dropped once the weakly held activity has been collected.
			if (activityRef.get() != null) {
				TosLinkClickListener tosLinkClickListener = new TosLinkClickListener(
						getBaseActivity(), linkType, getScreenGlobals(RegistrationScreen.this).userAccountDataSource);
				tosLinkClickListener.onClick(v);
			}
		}

		@Override
		public void updateDrawState(TextPaint tp) {
			super.updateDrawState(tp);

			// Set color and remove underline.
			tp.setColor(textColor);
			tp.setUnderlineText(false);
		}
	}
}
