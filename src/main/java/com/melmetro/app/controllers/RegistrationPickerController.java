/*
 * Drives the registration picker panel: buildLayout inflates the Google, e-mail, Facebook and
 * login buttons plus a legal statement with two clickable links, and onClick routes each button to
 * its action. Google and Facebook start the shared AuthFlowController only after subscribing to
 * its success, failure and cancel notifications, and onNotification drops all three subscriptions
 * on the first result. A success or failure that arrives while no activity is current is stored in
 * pendingAuthArgs and one of two flags, and onStart replays it. Ending the flow and handing off to
 * e-mail registration both go through the panel callback.
 */
package com.melmetro.app.controllers;

import android.content.Context;
import android.os.Handler;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import analytics.EventData;
import account.auth.AuthFlowController;

import com.melmetro.app.R;
import com.melmetro.app.account.authenticator.model.AuthAction;
import com.melmetro.app.account.authenticator.model.AuthMedium;
import com.melmetro.app.activities.BaseActivity;
import com.melmetro.app.activities.LoginRegistrationActivity;
import com.melmetro.app.activities.ScreenLink;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.application.dialog.DialogsManager;
import com.melmetro.app.logging.ScreenLogger;
import com.melmetro.app.registration.LoginPickerScreen;
import com.melmetro.app.registration.TosLinkClickListener;
import com.melmetro.app.util.INotificationObserver;
import com.melmetro.app.util.NotificationCenter;
import com.melmetro.app.util.SKAssertion;
import com.melmetro.app.widget.SKButton;
import com.melmetro.app.widget.SKTextView;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Controller for the registration picker panel.
 *
 */
public class RegistrationPickerController extends BasePanelController implements View.OnClickListener, INotificationObserver {

    public SKButton googleButton;
    public SKButton facebookButton;
    public SKButton emailButton;
    public SKButton loginButton;
    public SKTextView legalStatementView;

    // hold onto the currently pending completion, if one exists.
    public boolean hasPendingAuthSuccess;
    /**
     * Only one pending result is kept: a later success or failure overwrites pendingAuthArgs, and
     * onStart checks the success flag first.
     */
    public boolean hasPendingAuthFailure;
    public HashMap<String, Object> pendingAuthArgs;

    public AuthFlowController registrationAuthenticator;
    public NotificationCenter notificationCenter;
    public DialogsManager dialogManager;

    /**
     * Builds controller
     */
    public RegistrationPickerController(ScreenGlobals appDeps, ScreenLogger logger, Map<String, Object> controllerArgs, BaseActivity activity, Context context, PanelControllerCallback controllerCallback, PreferenceStore panelStateCallback) {
        // The authenticator, notification center and dialog manager all come from the screen
        // globals passed in, so this panel uses the instances held there.
        super(appDeps, logger, controllerArgs, activity, context, controllerCallback, panelStateCallback);
        this.registrationAuthenticator = appDeps.authFlowController;
        this.notificationCenter = appDeps.notificationCenter;
        this.dialogManager = appDeps.dialogController;
    }

    /**
     * Ends this registration flow
     */
    private void finishPanel() {
        panelCallback.onAuthenticated();
    }

    @Override
    public void onStart() {
        // Replays a result stored by onNotification. The fields are cleared before the handler
        // runs, so the same result is not delivered twice. With pendingAuthArgs null neither
        // branch runs, even if a flag is set.
        if (hasPendingAuthSuccess && pendingAuthArgs != null) {
            HashMap<String, Object> args = pendingAuthArgs;
            pendingAuthArgs = null;
            hasPendingAuthSuccess = false;
            onAuthSuccess(args);
        } else if (hasPendingAuthFailure && pendingAuthArgs != null) {
            HashMap<String, Object> args = pendingAuthArgs;
            pendingAuthArgs = null;
            hasPendingAuthFailure = false;
            onAuthFailure(args);
        }
    }

    @Override
    public void logViewed() {
        super.logViewed();
        // Hides any open keyboard each time the panel is logged as viewed.
        hideKeyboard();
    }

    @Override
    public void buildLayout(ViewGroup container) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View layout = inflater.inflate(R.layout.registration_picker_panel, container);
        // inflate with a non-null container returns the container itself, so the panel's own
        // layout is looked up by id before the buttons are found inside it.
        layout = layout.findViewById(R.id.registration_picker_panel_layout);

        googleButton = (SKButton) layout.findViewById(R.id.google_button);
        googleButton.setOnClickListener(this);
        logButtonClick(googleButton, 70);

        emailButton = (SKButton) layout.findViewById(R.id.email_button);
        emailButton.setOnClickListener(this);
        logButtonClick(emailButton, 31);

        facebookButton = (SKButton) layout.findViewById(R.id.facebook_button);
        facebookButton.setOnClickListener(this);
        logButtonClick(facebookButton, 30);

        loginButton = (SKButton) layout.findViewById(R.id.login_button);
        loginButton.setOnClickListener(this);
        logButtonClick(loginButton, 314);

        legalStatementView = (SKTextView) layout.findViewById(R.id.legal_statement);
        SpannableString legalStatement = new SpannableString(context.getString(R.string.registration_panel_legal_statement));

        // 3 identifies the terms of service webview, 2 the privacy policy webview
        LegalLinkSpan tosSpan = new LegalLinkSpan(activity, context.getResources().getColor(R.color.transparentWhite80), 3);
        LegalLinkSpan privacySpan = new LegalLinkSpan(activity, context.getResources().getColor(R.color.transparentWhite80), 2);

        String tosPhrase = context.getString(R.string.registration_panel_legal_statement_phrase_terms_of_service);
        String privacyPhrase = context.getString(R.string.registration_panel_legal_statement_phrase_privacy_policy);

        // Each span covers the first occurrence of its phrase in the full statement. If a phrase
        // is absent, indexOf gives -1 and setSpan throws, so both phrase strings must appear
        // verbatim in the statement string in every locale.
        int tosStartIndex = context.getString(R.string.registration_panel_legal_statement).indexOf(tosPhrase);
        int privacyStartIndex = context.getString(R.string.registration_panel_legal_statement).indexOf(privacyPhrase);

        legalStatement.setSpan(tosSpan, tosStartIndex, tosStartIndex + tosPhrase.length(), 0);
        legalStatement.setSpan(privacySpan, privacyStartIndex, privacyStartIndex + privacyPhrase.length(), 0);
        // LinkMovementMethod routes touches on the text to the ClickableSpans; without it the
        // links render but do not respond.
        legalStatementView.setMovementMethod(LinkMovementMethod.getInstance());
        legalStatementView.setText(legalStatement, TextView.BufferType.SPANNABLE);

        // Clicks on the panel background also reach onClick but match no button, so they are
        // consumed and ignored.
        layout.setOnClickListener(this);
        rootView = layout;
        logViewed();
    }

    @Override
    public void onNotification(String eventName, HashMap<String, Object> args) {
        // Each outcome first removes all three subscriptions, so only the first result of an auth
        // attempt is handled. Success and failure are acted on right away only when an activity is
        // current; otherwise they wait for onStart. Cancel is always handled at once and does
        // nothing.
        switch (eventName) {
            case "AUTHENTICATOR_SUCCESS":
                unregisterAuthObservers();
                if (this.screenGlobals.appActivityManager.getCurrentActivity() != null) {
                    onAuthSuccess(args);
                } else {
                    this.pendingAuthArgs = args;
                    this.hasPendingAuthSuccess = true;
                }
                break;
            case "AUTHENTICATOR_FAILURE":
                unregisterAuthObservers();
                if (this.screenGlobals.appActivityManager.getCurrentActivity() != null) {
                    onAuthFailure(args);
                } else {
                    this.pendingAuthArgs = args;
                    this.hasPendingAuthFailure = true;
                }
                break;
            case "AUTHENTICATOR_CANCEL":
                unregisterAuthObservers();
                onAuthCancel(args);
                break;
        }
    }

    /**
     * Add all possible observers for authentication
     */
    public final void registerAuthObservers() {
        notificationCenter.addObserver(this, "AUTHENTICATOR_SUCCESS", false);
        notificationCenter.addObserver(this, "AUTHENTICATOR_FAILURE", false);
        notificationCenter.addObserver(this, "AUTHENTICATOR_CANCEL", false);
    }

    /**
     * Handle user's authentication cancelation
     *
     * @param args Notification arguments.
     */
    public final void onAuthCancel(HashMap<String, Object> args) {
    }

    /**
     * Handle user's failed authentication
     *
     * @param args Notification arguments.
     */
    public final void onAuthFailure(HashMap<String, Object> args) {
        // Shows the error text from the result in an OK dialog with no title. args must not be
        // null here, and a missing message key yields a null message.
        String errorMessage = (String) args.get("AUTHENTICATOR_ERROR_MESSAGE_KEY");
        dialogManager.createOkDialog(null, errorMessage);
    }

    /**
     * Handle user's successful authentication
     */
    public final void onAuthSuccess(HashMap<String, Object> args) {
        // A LOGIN result only marks first use as completed and leaves the panel open. Any other
        // action, or a map without the action key, ends the flow. finishPanel is posted to a
        // Handler on the current thread's looper, so it runs after the current callback returns
        // rather than inside it.
        if (args != null && args.containsKey("AUTHENTICATOR_ACTION_KEY") && ((AuthAction) args.get("AUTHENTICATOR_ACTION_KEY")) == AuthAction.LOGIN) {
            this.screenGlobals.appPrefs.setFirstUseCompleted(true);
        } else {
            new Handler().post(this::finishPanel);
        }
    }

    @Override
    public void onClick(View view) {
        // Buttons are compared by identity with the fields set in buildLayout; any other view,
        // such as the panel layout, falls through.
        if (view == googleButton) {
            registerWithGoogle();
        } else if (view == emailButton) {
            openEmailRegistration();
        } else if (view == facebookButton) {
            registerWithFacebook();
        } else if (view == loginButton) {
            openLoginScreen();
        }
    }

    /**
     * Hands the e-mail registration choice to the panel callback
     */
    public final void openEmailRegistration() {
        panelCallback.onFlowDismissed();
    }

    /**
     * Attempts registration with Facebook credentials
     */
    public final void registerWithFacebook() {
        // Observers are added before startAuth, so a result delivered during or right after the
        // call is not missed.
        registerAuthObservers();
        registrationAuthenticator.startAuth(AuthAction.REGISTER, AuthMedium.FACEBOOK);
    }

    /**
     * Attempts registration with Google credentials
     */
    public final void registerWithGoogle() {
        registerAuthObservers();
        registrationAuthenticator.startAuth(AuthAction.REGISTER, AuthMedium.GOOGLE);
    }

    /**
     * Opens login screen
     */
    public final void openLoginScreen() {
        ScreenLink link = new ScreenLink(LoginRegistrationActivity.class, LoginPickerScreen.class, null);
        activity.navigateTo(link);
    }

    /**
     * Remove all possible observers for authentication
     */
    public final void unregisterAuthObservers() {
        // Removing each event by name lets this run after any single outcome and still clear the
        // other two subscriptions.
        this.notificationCenter.removeObserverForEvent(this, "AUTHENTICATOR_SUCCESS");
        this.notificationCenter.removeObserverForEvent(this, "AUTHENTICATOR_FAILURE");
        this.notificationCenter.removeObserverForEvent(this, "AUTHENTICATOR_CANCEL");
    }

    /**
     * Legal link span subclass for creating spannable and tagging clickable text
     */
    public class LegalLinkSpan extends ClickableSpan {
        /**
         * Color applied in updateDrawState; its alpha is replaced there by a fixed value.
         */
        public int normalTextColor;
        /**
         * Held weakly so a span kept inside the text view's buffer does not keep the activity
         * alive; clicks do nothing once the activity is gone.
         */
        public WeakReference<BaseActivity> activityRef;
        public int webviewIdentifier;

        /**
         * @param normalTextColor         Color to set the text span text to.
         * @param webviewIdentifier       Webview identifier used to identify the TOS type.
         */
        public LegalLinkSpan(BaseActivity activity, int normalTextColor, int webviewIdentifier) {
            this.activityRef = new WeakReference<>(activity);
            this.normalTextColor = normalTextColor;
            this.webviewIdentifier = webviewIdentifier;
        }

        @Override
        public void onClick(View textView) {
            // Logs an analytics event with action 7 and an element chosen by the identifier, then
            // opens the matching page through TosLinkClickListener. An identifier other than 3 or
            // 2 leaves the element unset and calls the assertion.
            if (activityRef.get() != null) {
                BaseActivity currentActivity = activityRef.get();
                EventData eventData = new EventData();
                eventData.setAction(7);
                if (webviewIdentifier == 3) {
                    eventData.setElement(315);
                } else if (webviewIdentifier == 2) {
                    eventData.setElement(316);
                } else {
                    SKAssertion.assertTrue(false, "Unsupported TOSWebviewType");
                }
                fillAndLog(eventData);
                if (currentActivity != null) {
                    TosLinkClickListener tosClickListener = new TosLinkClickListener(currentActivity, webviewIdentifier, screenGlobals.userAccountDataSource);
                    tosClickListener.onClick(textView);
                }
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // The base call applies the default link color and underline, which the next lines
            // then override.
            super.updateDrawState(ds);
            ds.setColor(normalTextColor);
            ds.setUnderlineText(true);
            // Alpha is set after the color, so it replaces the color's own alpha: 80 * 255 / 100 =
            // 20400 / 100 = 204 in integer math, about 80% opacity.
            ds.setAlpha(80 * 255 / 100);
        }
    }
}
