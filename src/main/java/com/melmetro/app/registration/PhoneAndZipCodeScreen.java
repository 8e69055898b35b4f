/*
 * Collects a phone number, a five-character zip code and, when the showEmail parameter is true, an
 * email address, then passes them to the current registration flow and advances it. Each edit and
 * checkbox click runs areFieldsValid to switch the submit button between a white and a gray image,
 * while a submit tap runs fieldsValid, which shows the first error found. After a submit, both
 * buttons stop taking clicks until a FlowEndedEvent or CreateGuestRequestFailure notification
 * reports a problem, or the screen is shown again. Country id 58 adds a required terms checkbox
 * and an optional permission checkbox to the layout and to the checks.
 */
package com.melmetro.app.registration;

import com.melmetro.app.account.UserAccountDataSource;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.activity.AppScreenActivity;
import com.melmetro.app.application.AlertViewFactory;
import com.melmetro.app.application.AppPreferences;
import com.melmetro.app.application.DeviceInfo;
import com.melmetro.app.application.ProfileInfo;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.launch.FirstUseController;
import com.melmetro.app.logging.EmailValidationLogHelper;
import com.melmetro.app.logging.UserEventLogger;
import com.melmetro.app.newUserBonusFlow.NewUserScanBonusFlowController;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.util.INotificationObserver;
import com.melmetro.app.util.NotificationCenter;
import com.melmetro.app.util.SKPhoneNumberUtils;
import com.melmetro.app.util.TypeUtils;
import com.melmetro.app.validators.EmailValidator;
import com.melmetro.app.validators.PhoneNumberValidator;
import com.melmetro.app.widget.SKButton;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class PhoneAndZipCodeScreen extends AppScreen implements INotificationObserver {
    private DeviceInfo deviceInfo;
    private ProfileInfo profileInfo;
    private AppPreferences appPreferences;
    private EditText phoneNumber, zipCode, emailAddress;
    private TextView errorText;
    private SKButton skipButton;
    private SKButton submitButton;
    private FirstUseController firstUseController;
    private NotificationCenter notificationCenter;
    /**
     * Country id read from the account data source in createScreen. It drives phone validation,
     * live formatting and network formatting, and the value 58 turns on the terms layout and the
     * terms rule.
     */
    private Integer country;
    /**
     * These plain views act as checkboxes: CheckboxClick flips their selected state, and
     * isSelected is read as the checked value.
     */
    private View tosCheckbox;
    private View friendsPermissionCheckbox;
    private NewUserScanBonusFlowController newUserScanBonusFlowController;
    private AlertViewFactory alertViewFactory;
    private UserAccountDataSource userAccountDataSource;
    private EmailValidationLogHelper emailLogHelper;
    /**
     * Copied from the showEmail screen parameter in init. It decides whether the email field is
     * shown, watched, validated and handed to the flow.
     */
    private boolean showEmail;

    @Override
    public void init(ScreenGlobals screenGlobals, Map<String, String> params) {
        this.deviceInfo = screenGlobals.deviceInfo;
        this.appPreferences = screenGlobals.appPrefs;
        this.firstUseController = screenGlobals.firstUseController;
        this.notificationCenter = screenGlobals.notificationCenter;
        this.newUserScanBonusFlowController = screenGlobals.newUserScanBonusFlowController;
        this.alertViewFactory = screenGlobals.alertFactory;
        this.userAccountDataSource = screenGlobals.userAccountDataSource;
        this.profileInfo = screenGlobals.profileInfo;

        // This observer is added here and again in onScreenDidShow, and removed in
        // onScreenWillHide, so flow results arrive while the screen is showing; onDestroy removes
        // every registration.
        this.notificationCenter
                .addObserver(this, "FlowEndedEvent");

        String showEmail = params.get("showEmail");
        this.showEmail = TypeUtils.isTrue(showEmail);
    }

    @Override
    public View createScreen(LayoutInflater vi, ViewGroup viewGroup,
                             Bundle savedInstanceState) {
        View view = vi.inflate(R.layout.phone_and_zipcode_screen_v2, viewGroup, false);
        this.skipButton = (SKButton) view.findViewById(R.id.skip_flow);

        // A device that has already registered cannot skip this step, so the skip button is taken
        // out of the layout.
        if (this.appPreferences.isDeviceHasRegistered()) {
            this.skipButton.setVisibility(View.GONE);
        }
        SKAPI.ClientLogRecord elrSkip = new SKAPI.ClientLogRecord();
        elrSkip.action = 7;
        elrSkip.element = 32;
        skipButton.setupEventLog(elrSkip, this.eventLogger, null);
        skipButton.setOnClickListener(this.skipButtonClickListener);
        RelativeLayout container = (RelativeLayout) view.findViewById(R.id.phone_and_zip_screen_container);
        container.setOnClickListener(this.backgroundClickListener);
        // Flow origin parameters are added to this screen's event log only when a flow is running.
        if (getAppScreenActivity().getCurrentFlow() != null) {
            this.eventLogger.addScreenParams(getAppScreenActivity().getCurrentFlow().getFlowOriginParams());
        }
        emailAddress = (EditText) view.findViewById(R.id.email);
        emailAddress.setTypeface(Typeface.DEFAULT);
        phoneNumber = (EditText) view.findViewById(R.id.phone_number);
        phoneNumber.setTypeface(Typeface.DEFAULT);
        zipCode = (EditText) view.findViewById(R.id.zip_code);
        zipCode.setTypeface(Typeface.DEFAULT);
        submitButton = (SKButton) view.findViewById(R.id.submit);
        tosCheckbox = view.findViewById(R.id.tos_checkbox);
        friendsPermissionCheckbox = view.findViewById(R.id.friends_permission_checkbox);

        // Only with showEmail does the email field appear and feed the submit check, and only then
        // is the title swapped for the email variant.
        if (showEmail) {
            emailAddress.setVisibility(View.VISIBLE);
            emailAddress
                    .addTextChangedListener(new SubmitButtonChecker(this));
            TextView titleText = (TextView) view.findViewById(R.id.title_text);
            titleText.setText(getString(R.string.phone_and_zipcode_screen_title_with_email));
        }

        // country must be set before the phone watcher can fire, because both the formatter and
        // the validator read it.
        this.country = userAccountDataSource.getCountryId();
        phoneNumber.addTextChangedListener(phoneNumberWatcher);
        zipCode.addTextChangedListener(new SubmitButtonChecker(this));

        // setText runs phoneNumberWatcher, so a prefilled device number is formatted and the
        // submit look is computed at once. This depends on submitButton, tosCheckbox and country
        // already being assigned above.
        String phone = this.deviceInfo.getDevicePhoneNumber();
        if (phone != null) {
            this.phoneNumber.setText(phone);
        }

        SKAPI.ClientLogRecord elrSubmit = new SKAPI.ClientLogRecord();
        elrSubmit.action = 7;
        elrSubmit.element = 42;
        submitButton.setupEventLog(elrSubmit, this.eventLogger, null);
        submitButton.setOnClickListener(this.submitClickListener);
        errorText = (TextView) view.findViewById(R.id.error_text);
        // maybeSetupTOSView changes the layout params of errorText, so it must run after errorText
        // is found.
        maybeSetupTOSView(view);

        this.notificationCenter
                .addObserver(this, "CreateGuestRequestFailure");
        // fieldsValid logs invalid emails through this helper, so a submit tap relies on
        // createScreen having run.
        this.emailLogHelper = new EmailValidationLogHelper(this.eventLogger, screenGlobals.clientFlagsManager);

        return view;
    }

    @Override
    public void onDestroy() {
        this.notificationCenter.removeObserver(this);
        super.onDestroy();
    }

    @Override
    public void onScreenDidShow(Object params) {
        // Showing the screen again undoes the disabling done by a submit: the button look is
        // recomputed, both buttons take clicks again, and the FlowEndedEvent observer dropped in
        // onScreenWillHide is added back.
        super.onScreenDidShow(params);
        checkSubmitButton();
        this.submitButton.setClickable(true);
        toggleSkipButton(true);
        this.notificationCenter.addObserver(this,
                "FlowEndedEvent");
    }

    @Override
    public void onScreenWillHide() {
        this.notificationCenter.removeObserver(this,
                "FlowEndedEvent");
        super.onScreenWillHide();
    }

    @Override
    public void onScreenDidHide() {
        super.onScreenDidHide();
    }


    private void maybeSetupTOSView(View view) {
        // Everything below applies only to country id 58; other countries keep the default layout
        // and have no terms rule. The subtitle is swapped for german_subtitle_text, and the error
        // text is anchored to that view's bottom. The terms checkbox appears with its larger click
        // area and an underlined learn-more link, and the permission checkbox is added when the
        // profile allows it.
        if (this.country == 58) {
            view.findViewById(R.id.subtitle_text).setVisibility(View.GONE);
            view.findViewById(R.id.title_text).setPadding(0, 0, 0, 0);
            TextView germanSubtitle = (TextView) view.findViewById(R.id.german_subtitle_text);
            germanSubtitle.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.errorText.getLayoutParams();
            params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.german_subtitle_text);
            this.errorText.setLayoutParams(params);

            this.tosCheckbox.setVisibility(View.VISIBLE);

            view.findViewById(R.id.tos_text).setVisibility(View.VISIBLE);
            view.findViewById(R.id.tos_checkbox_click).setVisibility(View.VISIBLE);
            view.findViewById(R.id.tos_checkbox_click).setOnClickListener(new CheckboxClick(this, tosCheckbox));

            TextView tosLearnMoreLink = (TextView) view.findViewById(R.id.tos_link);
            String learnMoreText = getString(R.string.common_learn_more_here_link);

            // The underline covers the whole string, from 0 to its length. The same underlined
            // text is reused for the permission link.
            SpannableString learnMoreUnderlined = new SpannableString(learnMoreText);
            learnMoreUnderlined.setSpan(new UnderlineSpan(), 0, learnMoreText.length(), 0);
            tosLearnMoreLink.setText(learnMoreUnderlined);
            tosLearnMoreLink.setOnClickListener(new LegalDetailsWebViewLauncher(getBaseActivity(), 1, screenGlobals.clientFlagsManager));
            tosLearnMoreLink.setVisibility(View.VISIBLE);

            if (shouldHideFriendsPermission()) {
                this.friendsPermissionCheckbox.setVisibility(View.GONE);
                view.findViewById(R.id.friends_permission_text).setVisibility(View.GONE);
            }else {
                this.friendsPermissionCheckbox.setVisibility(View.VISIBLE);
                view.findViewById(R.id.friends_permission_text).setVisibility(View.VISIBLE);
                view.findViewById(R.id.friends_permission_checkbox_click).setVisibility(View.VISIBLE);
                view.findViewById(R.id.friends_permission_checkbox_click).setOnClickListener(new CheckboxClick(this, friendsPermissionCheckbox));

                TextView privacyPolicyLink = (TextView) view.findViewById(R.id.friends_permission_link);
                privacyPolicyLink.setText(learnMoreUnderlined);
                privacyPolicyLink.setOnClickListener(new LegalDetailsWebViewLauncher(getBaseActivity(), 2, screenGlobals.clientFlagsManager));
                privacyPolicyLink.setVisibility(View.VISIBLE);
            }

            // The button row sits below the last visible link: the terms link when the permission
            // block is hidden, otherwise the permission link.
            View buttonContainer = view.findViewById(R.id.button_container);
            RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) buttonContainer.getLayoutParams();
            if (shouldHideFriendsPermission()) {
                params2.addRule(RelativeLayout.BELOW, R.id.tos_link);
            } else {
                params2.addRule(RelativeLayout.BELOW, R.id.friends_permission_link);
            }
            buttonContainer.setLayoutParams(params2);
        }
    }

    /**
     * True only when a profile is loaded and it is not private. A missing profileInfo or profile
     * gives false, so the permission checkbox is shown.
     */
    private boolean shouldHideFriendsPermission() {
        return (profileInfo != null &&
                profileInfo.profile != null &&
                !profileInfo.profile.isPrivate);
    }

    private void resetError() {
        this.errorText.setVisibility(View.GONE);
    }

    private void setErrorText(String txt) {
        this.errorText.setText(txt);
        this.errorText.setVisibility(View.VISIBLE);
    }

    private void setErrorText(int id) {
        this.errorText.setText(id);
        this.errorText.setVisibility(View.VISIBLE);
    }


    /**
     * Runs on submit and, unlike areFieldsValid, clears and then sets the error text and logs bad
     * emails. Checks run in the order email, phone, zip, terms, and only the first failure is
     * reported. For example, with a bad email and a four-character zip, only the email error
     * appears. The email is trimmed before checking, while the phone text is checked as typed
     * against country.
     */
    private boolean fieldsValid() {
        boolean valid = true;
        resetError();
        if (showEmail && !EmailValidator.isValid(emailAddress.getText().toString().trim())) {
            valid = false;
            setErrorText(getString(R.string.phone_and_zipcode_screen_email_error_text));
			emailLogHelper.maybeLogInvalidEmail(emailAddress.getText().toString().trim());
        }
        else if (!PhoneNumberValidator.isValid(phoneNumber.getText().toString(), this.country)) {
            valid = false;
            setErrorText(PhoneNumberValidator.getValidationError(phoneNumber.getText().toString(), this.country));
        } else if (zipCode.getText().toString().equals("") || zipCode.getText().toString().length() != 5) {
            valid = false;
            setErrorText(R.string.phone_and_zipcode_screen_zip_code_error_text);
        } else if (this.country == 58 && !tosCheckbox.isSelected()) {
            valid = false;
            setErrorText(getString(R.string.phone_and_zipcode_screen_error_must_grant_permission_message));
        }
        return valid;
    }

    /**
     * Applies the same rules as fieldsValid but evaluates all of them without touching the error
     * text or the log. That lets it run on every edit to pick the submit image.
     */
    private boolean areFieldsValid() {
        boolean valid = true;
        boolean emailValid = true;
        if (showEmail) {
            emailValid = EmailValidator.isValid(emailAddress.getText().toString().trim());
        }
        boolean zipCodeValid = false;
        if (zipCode.getText().length() == 5) {
            zipCodeValid = true;
        }
        boolean phoneNumberValid = PhoneNumberValidator.isValid(phoneNumber.getText().toString(),
                this.country);
        boolean tosValid = true;
        if (this.country == 58) {
            tosValid = tosCheckbox.isSelected();
        }
        if (!emailValid || !zipCodeValid || !phoneNumberValid || !tosValid) {
            valid = false;
        }
        return valid;
    }

    /**
     * The submit button stays clickable even when gray, so a tap on an incomplete form lands here,
     * and fieldsValid shows why it was rejected.
     */
    private View.OnClickListener submitClickListener = new View.OnClickListener() {

        public void onClick(View v) {
            if (fieldsValid()) {
                if (getAppScreenActivity() != null && getAppScreenActivity().getCurrentFlow() != null) {
                    // Both buttons are disabled before the data goes to the flow, so a second tap
                    // cannot resubmit. They come back through onNotification on an error, or
                    // through onScreenDidShow.
                    toggleSubmitButton(false);
                    submitButton.setClickable(false);
                    toggleSkipButton(false);
                    // The flow gets the phone number in the validator's network format for the
                    // country, the zip as typed and the email trimmed.
                    getAppScreenActivity().getCurrentFlow().setPhoneNumber(
                            PhoneNumberValidator.numberFormattedForNetwork(
                                    phoneNumber.getText().toString(), country));
                    getAppScreenActivity().getCurrentFlow().setZipCode(
                            zipCode.getText().toString());
                    if (showEmail) {
                        getAppScreenActivity().getCurrentFlow().setEmail(
                                emailAddress.getText().toString().trim());
                    }
                    // setMakePublic follows the visible checkbox; a hidden checkbox leaves the
                    // flow's value as it was.
                    if (friendsPermissionCheckbox.getVisibility() == View.VISIBLE) {
                        getAppScreenActivity().getCurrentFlow().setMakePublic(friendsPermissionCheckbox.isSelected());
                    }
                    getAppScreenActivity().getCurrentFlow().next(getOriginParams());
                }
            }
        }
    };

    /**
     * Fixed origin values. Element 42 is the same element number set on the submit button's log
     * record.
     */
    private Map<String, String> getOriginParams() {
        Map<String, String> originParams = new HashMap<String, String>();
        originParams.put("origin_screen", Integer
                .toString(64));
        originParams.put("origin_element", Integer.toString(42));
        return originParams;
    }

    /**
     * Reformats the phone number for the country after every edit, then refreshes the submit
     * button look.
     */
    private TextWatcher phoneNumberWatcher = new TextWatcher() {
        // Guard flag: formatNumber edits the same Editable, which fires afterTextChanged again.
        // While the flag is set, that nested call does nothing, which stops endless recursion.
        private boolean isInAfterTextChanged = false;

        @Override
        public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                  int arg3) {}

        @Override
        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {}


        public synchronized void syncedAfterTextChangedListener(Editable s) {
            if (!isInAfterTextChanged) {
                isInAfterTextChanged = true;
                SKPhoneNumberUtils.formatNumber(s, PhoneAndZipCodeScreen.this.country);
                checkSubmitButton();
                isInAfterTextChanged = false;
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            syncedAfterTextChangedListener(s);
        }

    };

    /**
     * Flips the selected state of a plain view used as a checkbox, then refreshes the submit look.
     * The screen is held weakly so the listener does not keep it alive; if the screen is gone,
     * only the flip happens.
     */
    private static class CheckboxClick implements View.OnClickListener {
        private View checkbox;
        private WeakReference<PhoneAndZipCodeScreen> phoneAndZipCodeScreenRef;

        public CheckboxClick(PhoneAndZipCodeScreen phoneAndZipCodeScreen, View checkbox) {
            this.phoneAndZipCodeScreenRef = new WeakReference<PhoneAndZipCodeScreen>(phoneAndZipCodeScreen);
            this.checkbox = checkbox;
        }

        @Override
        public void onClick(View v) {
            this.checkbox.setSelected(!this.checkbox.isSelected());
            if (this.phoneAndZipCodeScreenRef.get() != null) {
                this.phoneAndZipCodeScreenRef.get().checkSubmitButton();
            }
        }
    }

    /**
     * Text watcher for the email and zip fields. It reruns the submit button check after each edit
     * through a weak screen reference.
     */
    private static class SubmitButtonChecker implements TextWatcher {
        private WeakReference<PhoneAndZipCodeScreen> phoneAndZipScreenRef;

        public SubmitButtonChecker(PhoneAndZipCodeScreen phoneAndZipCodeScreen) {
            this.phoneAndZipScreenRef = new WeakReference<PhoneAndZipCodeScreen>(phoneAndZipCodeScreen);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (this.phoneAndZipScreenRef.get() != null) {
                this.phoneAndZipScreenRef.get().checkSubmitButton();
            }
        }
    }

    ;


    /**
     * While the new-user bonus flow is active, skipping first shows a confirmation that includes
     * the bonus text and offers sign up or skip. Otherwise the flow is finished directly, but only
     * when one exists, since closeScreen needs a current flow.
     */
    private View.OnClickListener skipButtonClickListener = new View.OnClickListener() {

        public void onClick(View v) {
            if (newUserScanBonusFlowController.isActive()) {
                alertViewFactory.showCustomAlert(getBaseActivity(), null,
                        getString(R.string.phone_and_zipcode_screen_skip_confirmation,
                                newUserScanBonusFlowController.getKicksString()),
                        true, getString(R.string.common_button_sign_up), new SignUpClick(eventLogger), getString(R.string.common_button_skip),
                        new CloseClick(PhoneAndZipCodeScreen.this, eventLogger), null, null);
            } else if (getAppScreenActivity() != null && getAppScreenActivity().getCurrentFlow() != null) {
                closeScreen();
            }
        }

        ;
    };

    /**
     * Tapping the empty background hides the keyboard.
     */
    private View.OnClickListener backgroundClickListener = new View.OnClickListener() {

        public void onClick(View v) {
            hideKeyboard();
        }

        ;
    };

    /**
     * Skip choice in the confirmation dialog. It finishes the flow, closes the activity's top
     * context and logs the skip, all only while the screen is still referenced.
     */
    private static class CloseClick implements DialogInterface.OnClickListener{
        private WeakReference<PhoneAndZipCodeScreen> screenRef;
        private UserEventLogger logger;

        public CloseClick(PhoneAndZipCodeScreen screen, UserEventLogger logger) {
            this.screenRef = new WeakReference<PhoneAndZipCodeScreen>(screen);
            this.logger = logger;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (screenRef.get() != null) {
                screenRef.get().closeScreen();
                screenRef.get().getAppScreenActivity().closeTopContext();
                SKAPI.ClientLogRecord clientLogRecord = new SKAPI.ClientLogRecord();
                clientLogRecord.element = 116;
                clientLogRecord.action = 31;
                logger.detectedEvent(clientLogRecord);

            }

        }

    };


    /**
     * Sign-up choice in the confirmation dialog. It only logs an event and changes neither the
     * screen nor the flow.
     */
    private static class SignUpClick implements DialogInterface.OnClickListener {
        private UserEventLogger logger;

        public SignUpClick(UserEventLogger logger) {
            this.logger = logger;
        }

        @Override
        public void onClick(DialogInterface arg0, int arg1) {
            SKAPI.ClientLogRecord clientLogRecord = new SKAPI.ClientLogRecord();
            clientLogRecord.element = 116;
            clientLogRecord.action = 7;
            logger.detectedEvent(clientLogRecord);
        }

    }

    ;

    /**
     * Precondition: a current flow must exist. Both buttons are disabled before the flow is
     * finished.
     */
    private void closeScreen() {
        toggleSkipButton(false);
        toggleSubmitButton(false);
        getAppScreenActivity().getCurrentFlow().finish();
    }

    @Override
    public boolean shouldDisplayAppScreenHeader() {
        return false;
    }

    /**
     * The flow steps back first when one is running. During first use the screen then asks for its
     * own back step; otherwise the base class decides.
     */
    @Override
    public BackPressedState onBackPressed() {
        AppScreenActivity prof = getAppScreenActivity();
        if (prof != null && prof.getCurrentFlow() != null) {
            prof.getCurrentFlow().back();
        }
        if (this.firstUseController.isInFirstUse()) {
            return BackPressedState.PERFORM_SCREEN_BACK;
        }
        return super.onBackPressed();
    }

    /**
     * Only the top screen reacts. An ERROR flow status shows the message carried in FlowErrorMsg,
     * while FAILURE and CreateGuestRequestFailure show the connection-issue text. Each case then
     * recomputes the submit look and makes both buttons clickable again, undoing the disabling
     * done at submit. Other statuses change nothing.
     */
    @Override
    public void onNotification(String name, HashMap<String, Object> params) {
        if (isTopScreen()) {
            if (name.equals("FlowEndedEvent")) {
                if (params.get("FlowStatus") == IRegistrationAndLoginFlow.FlowStatus.ERROR) {
                    resetError();
                    setErrorText((String) params
                            .get("FlowErrorMsg"));
                    checkSubmitButton();
                    submitButton.setClickable(true);
                    toggleSkipButton(true);
                }
                if (params.get("FlowStatus") == IRegistrationAndLoginFlow.FlowStatus.FAILURE) {
                    resetError();
                    setErrorText(getString(R.string.phone_and_zipcode_screen_connection_issue_error));
                    checkSubmitButton();
                    submitButton.setClickable(true);
                    toggleSkipButton(true);
                }

            } else if (name.equals("CreateGuestRequestFailure")) {
                resetError();
                setErrorText(getString(R.string.phone_and_zipcode_screen_connection_issue_error));
                checkSubmitButton();
                submitButton.setClickable(true);
                toggleSkipButton(true);
            }

        }
    }

    /**
     * Skip only loses or regains clickability; its look stays the same. The null check covers
     * calls made before createScreen finds the button.
     */
    private void toggleSkipButton(boolean shouldShow) {
        if (this.skipButton != null) {
            this.skipButton.setClickable(shouldShow);
        }
    }

    /**
     * Reads the current field values on each call, so it reflects edits, checkbox flips and the
     * prefilled phone number alike.
     */
    private void checkSubmitButton() {
        if (areFieldsValid()) {
            toggleSubmitButton(true);
        }
        else {
            toggleSubmitButton(false);
        }
    }

    /**
     * Changes only the image, white for valid and gray for not. Clickability is handled
     * separately, so a gray button can still be tapped.
     */
    private void toggleSubmitButton(boolean shouldShow) {
        if (shouldShow) {
            this.submitButton.setButtonImage(getResources().getDrawable(
                    R.drawable.round_white_button));
        }
        else {
            this.submitButton.setButtonImage(getResources().getDrawable(
                    R.drawable.round_gray_button));
        }
    }

    @Override
    public boolean shouldHideBack() {
        if (this.firstUseController.isInFirstUse()) {
            return true;
        }
        return false;
    }

}
