/*
 * Collects a PayPal payout email address twice, checks it locally and then with a server call, and
 * hands it to a redemption overlay. Text watchers and focus listeners on the two fields update
 * emailValid, emailEdited, showErrors and emailsMatch. Those flags drive the error text, the
 * checkmark icons and whether the submit button is visible. The submit button, the IME action or a
 * delayed check after the keyboard closes leads to validateEmail, which posts a
 * ValidateEmailAddressRequest. onResponse then either enqueues a PayPalRedemptionOverlay or shows
 * an error dialog, and onOverlayDismissed routes on the overlay's result status using the reward,
 * denomination and quantity values stored by init.
 */
package com.melmetro.app.paypal;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Space;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.melmetro.app.R;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.application.dialog.DialogsManager;
import com.melmetro.app.application.dialog.SKDialogFragment;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.SKAPIRetrofit;
import com.melmetro.app.fetchers.api.skapi.OverlaySpec;
import com.melmetro.app.fetchers.api.skapi.ValidateEmailAddressRequest;
import com.melmetro.app.fetchers.api.skapi.ValidateEmailAddressResponse;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.widget.SKButton;
import com.melmetro.app.widget.SKTextView;

import app.rewards.PayPalRedemptionOverlay;
import app.rewards.OverlaySuccessScreen;

import java.util.HashMap;
import java.util.Map;

import app.api.FetchResultListener;

import app.overlay6.OverlaysManager;
import app.overlay6.AbstractOverlay;

import app.dialog.FontCache;

import network.ApiResponse2;

import app.overlay9.ServiceLocator;
import com.melmetro.app.validators.EmailValidator;

import app.overlay.OverlayListener;

public class PayPalEnterEmailScreen extends AppScreen implements FetchResultListener, OverlayListener {

    public static final String EMAIL_KEY = "email";
    /**
     * Matched against one character at a time by isEmailCharacter; a single character outside this
     * class makes the input filter drop the whole inserted chunk.
     */
    public static final String EMAIL_REGEX = "[A-Za-z0-9@!#$%&'*+-/=?^_`.{|}~]";
    /**
     * Compared with OverlaySpec.awardDeptName in onOverlayDismissed to choose between the success
     * screen and the error dialog.
     */
    public static final String STATUS_OK = "ok";
    public static final String STATUS_FAILED = "failed";
    public TextInputLayout emailInputLayout;
    public PayPalTextInputEditText emailEditText;
    public TextInputLayout confirmEmailInputLayout;
    public PayPalTextInputEditText confirmEmailEditText;
    public SKButton submitButton;
    public ProgressBar loadingSpinner;
    public ValidateEmailAddressRequest pendingRequest;
    public String rewardId;
    public String denominationId;
    public String quantity;
    /**
     * Result of the most recent local format check of the first email field; checkEmailsMatch does
     * nothing while it is false.
     */
    public boolean emailValid = false;
    /**
     * Set on the first text change in the first field; until then, losing focus shows no error and
     * focus gain shows no invalid message.
     */
    public boolean emailEdited = false;
    /**
     * Becomes true on the first edit of the confirm field; after that, an invalid first email
     * shows its error while typing, and valid edits recheck the match.
     */
    public boolean showErrors = false;
    public DialogsManager dialogController;
    /**
     * Title text size read in createScreen and restored in onPause, because onResume replaces it
     * while this screen is visible.
     */
    public float savedOverlayLevel;
    public ScrollView scrollView;
    public Space space;
    /**
     * True only after checkEmailsMatch found the valid email equal to the confirm text; it gates
     * the submit button and the IME submit action.
     */
    public boolean emailsMatch = false;
    public String email;

    @Override
    public View createScreen(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.paypal_enter_email_screen, container, false);

        setAppScreenTitle(getString(R.string.paypal_enter_email_screen_title));
        setNavigationIcon(R.drawable.overlay_close_icon);

        scrollView = rootView.findViewById(R.id.paypal_scroll_view);
        space = rootView.findViewById(R.id.paypal_space);
        savedOverlayLevel = getBaseActivity().getTitleTextSize();
        Typeface nunitoSans = FontCache.getTypeface(getContext(), 6);
        SKTextView title = rootView.findViewById(R.id.paypal_title);
        title.setTypeface(nunitoSans);

        InputFilter filter = createEmailFilter();

        emailInputLayout = rootView.findViewById(R.id.paypal_email_text_input_layout);
        emailEditText = rootView.findViewById(R.id.paypal_email_text_input_edit_text);
        // Long clicks and text selection are turned off here and again after the callback and
        // listeners are set, so both fields reject selection-based copy and paste.
        emailEditText.setLongClickable(false);
        emailEditText.setTextIsSelectable(false);

        // Returning false from onCreateActionMode stops the selection action mode from starting,
        // so no cut, copy or paste toolbar appears for this field.
        emailEditText.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {

            }
        });

        emailEditText.setLongClickable(false);
        emailEditText.setTextIsSelectable(false);

        confirmEmailInputLayout = rootView.findViewById(R.id.paypal_confirm_email_text_input_layout);
        confirmEmailEditText = rootView.findViewById(R.id.paypal_confirm_email_text_input_edit_text);
        confirmEmailEditText.setLongClickable(false);
        confirmEmailEditText.setTextIsSelectable(false);

        confirmEmailEditText.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {

            }
        });
        confirmEmailEditText.setLongClickable(false);
        confirmEmailEditText.setTextIsSelectable(false);

        submitButton = rootView.findViewById(R.id.paypal_submit_button);
        loadingSpinner = rootView.findViewById(R.id.loading_spinner);

        emailEditText.setOnEditorActionListener(editorActionListener);
        emailEditText.setKeyImeChangeListener(keyImeListener);
        emailEditText.setOnFocusChangeListener(emailFocusListener);
        emailEditText.addTextChangedListener(emailTextWatcher);
        emailEditText.setOnClickListener(this::onEmailClick);
        emailEditText.setLongClickable(false);
        emailEditText.setTextIsSelectable(false);
        // Returning true consumes the long press, so default long-press handling such as starting
        // a selection never runs.
        emailEditText.setOnLongClickListener(v -> true); // Consume the event

        emailInputLayout.setTypeface(nunitoSans);
        emailEditText.setTypeface(nunitoSans);
        emailEditText.requestFocus();
        // setFilters replaces any filters set in the layout; both fields share this one filter
        // instance.
        emailEditText.setFilters(new InputFilter[]{filter});

        showKeyboard();

        confirmEmailEditText.setOnEditorActionListener(editorActionListener);
        confirmEmailEditText.setKeyImeChangeListener(keyImeListener);
        confirmEmailEditText.setOnFocusChangeListener(confirmFocusListener);
        confirmEmailEditText.addTextChangedListener(confirmTextWatcher);
        confirmEmailEditText.setOnClickListener(this::onConfirmEmailClick);
        confirmEmailEditText.setLongClickable(false);
        confirmEmailEditText.setTextIsSelectable(false);

        confirmEmailInputLayout.setTypeface(nunitoSans);
        confirmEmailEditText.setTypeface(nunitoSans);
        confirmEmailEditText.setFilters(new InputFilter[]{filter});

        submitButton.setOnClickListener(submitClickListener);

        // The same touch listener goes on the field container and on the root view, so a tap on
        // most of the screen can dismiss the keyboard.
        PayPalLinearLayout callbackLinearLayout = rootView.findViewById(R.id.paypal_enter_email_fields);
        callbackLinearLayout.setOnTouchListener(touchListener);
        rootView.setOnTouchListener(touchListener);

        return rootView;
    }

    @Override
    public void init(ScreenGlobals dependencies, Map<String, String> params) {
        if (params != null) {
            rewardId = params.get("reward_id");
            denominationId = params.get("denomination_id");
            quantity = params.get("quantity");
        }

        if (dependencies != null) {
            dialogController = dependencies.dialogsManager;
        }
    }

    @Override
    public void onDestroy() {
        try {
            // The finally block makes super.onDestroy run even if resetting the navigation icon
            // throws.
            setNavigationIcon(0);
        } finally {
            super.onDestroy();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Both onPause and onResume queue a simulated click on the first field 300 ms later
        // through scheduleFocusEmail.
        scheduleFocusEmail();
        getBaseActivity().setTitleTextSize(0, savedOverlayLevel);
    }

    @Override
    public void onResume() {
        super.onResume();
        scheduleFocusEmail();
        // Overrides the title size only while visible; onPause puts back savedOverlayLevel.
        getBaseActivity().setTitleTextSize(2, 18.0F);
    }

    /**
     * InputFilter contract: returning "" replaces the inserted range start..end with nothing,
     * while null keeps it unchanged. Example: typing "a" is kept, and inserting "a b" inserts
     * nothing because the space rejects the whole chunk.
     */
    private CharSequence filterEmailCharacters(CharSequence src, int start, int end, Spanned dst, int dstart, int dend) {
        for (int i = start; i < end; i++) {
            if (Character.isWhitespace(src.charAt(i))) {
                return "";
            }
            if (!isEmailCharacter(src.charAt(i))) {
                return "";
            }
        }
        return null;
    }

    /**
     * Runs from scheduleEmailCheck after its 400 ms delay. The button shows only when emailsMatch
     * is true, and checkEmailResponse true also starts the server validation right away.
     */
    private void updateSubmitButton(boolean checkEmailResponse) {
        if (emailsMatch) {
            submitButton.setVisibility(View.VISIBLE);

            if (checkEmailResponse) {
                validateEmail();
            }
        } else {
            submitButton.setVisibility(View.GONE);
        }
    }

    private void focusEmailField() {
        // The simulated click runs onEmailClick: it hides the submit button, shows the cursor and
        // scrolls to the bottom.
        emailEditText.performClick();
    }

    /**
     * Shared by both fields. When the emails match, it hides the keyboard, schedules a check that
     * also submits, and returns true to consume the action; otherwise false leaves the IME default
     * in place.
     */
    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (emailsMatch) {
            hideKeyboard();

            scheduleEmailCheck(true);
            return true;
        }
        return false;
    }

    /**
     * Runs before the IME handles the key; for back it schedules a check without a server call, so
     * the submit button can reappear once the keyboard is gone.
     */
    private void onKeyPreIme(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == event.getKeyCode()) {
            scheduleEmailCheck(false);
        }
    }

    /**
     * The submit button is hidden while a field is being edited and reappears only through
     * scheduleEmailCheck.
     */
    private void onEmailClick(View view) {
        submitButton.setVisibility(View.GONE);
        emailEditText.setCursorVisible(true);
        scheduleScrollToBottom();
    }

    private void onConfirmEmailClick(View view) {
        submitButton.setVisibility(View.GONE);
        confirmEmailEditText.setCursorVisible(true);
        scheduleScrollToBottom();
    }

    /**
     * Gaining focus refreshes the first field's error and icon and then runs its click handler;
     * losing focus revalidates its text.
     */
    private void onEmailFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            updateErrorForFocus();

            view.performClick();
        } else {
            validateEmailOnFocusLost();
        }
    }

    public final TextView.OnEditorActionListener editorActionListener = this::onEditorAction;
    public final PayPalTextInputEditText.KeyImeChangeListener keyImeListener = this::onKeyPreIme;
    public final View.OnFocusChangeListener emailFocusListener = this::onEmailFocusChange;

    /**
     * Only focus gain is handled, so leaving the confirm field triggers no validation.
     */
    public final View.OnFocusChangeListener confirmFocusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                submitButton.setVisibility(View.GONE);
                v.performClick();
                scheduleScrollToBottom();
            }
        }
    };

    public final TextWatcher emailTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // The flag is set before the check so that later focus-loss validation in
            // validateEmailOnFocusLost is enabled.
            emailEdited = true;
            onEmailTextChanged(editable);
        }
    };

    public final TextWatcher confirmTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // No text is passed; onConfirmTextChanged reads both fields itself.
            onConfirmTextChanged();
        }
    };

    private void onSubmitClick(View view) {
        validateEmail();
    }

    public final View.OnClickListener submitClickListener = this::onSubmitClick;
    /**
     * Raw screen coordinates are compared with getEditTextBounds, which is also in screen
     * coordinates. A down event outside the first email field's rectangle hides the keyboard,
     * hides both cursors and schedules a check without a server call.
     */
    public final View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Get the coordinates of the touched point
            int x = (int) event.getRawX();
            int y = (int) event.getRawY();

            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // Check if the touch is within the bounds of the email field
                if (!getEditTextBounds(emailEditText).contains(x, y)) {
                    InputMethodManager imm = (InputMethodManager) getBaseActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        // Dismiss the keyboard when touching outside of the email field
                        imm.hideSoftInputFromWindow(emailEditText.getWindowToken(), 0);
                        emailEditText.setCursorVisible(false);
                        confirmEmailEditText.setCursorVisible(false);
                        scheduleEmailCheck(false);
                    }
                }
            }

            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // performClick runs on the touched view for every down event, wherever it landed.
                v.performClick();
            }

            // Returning false lets the touch keep propagating to the views' normal handling.
            return false;
        }
    };

    /**
     * Does nothing until the first field has been edited. An invalid address shows its error here
     * even when showErrors is still false, unlike the while-typing check.
     */
    public final void validateEmailOnFocusLost() {
        if (emailEdited) {
            EditText editText = emailInputLayout.getEditText();

            if (editText != null) {
                Editable editable = editText.getText();

                if (editable != null) {
                    if (isValidEmail(editable)) {
                        emailValid = true;
                        setEmailError("", R.drawable.odp_checkmark_icon);

                        if (showErrors) {
                            checkEmailsMatch();
                        }
                    } else {
                        emailValid = false;
                        setEmailError(getString(R.string.paypal_enter_email_screen_error_invalid_email), 0);
                    }
                }
            }
        }
    }

    /**
     * Null or empty text is rejected before EmailValidator is consulted.
     */
    public final boolean isValidEmail(Editable editable) {
        return editable != null
                && !TextUtils.isEmpty(editable.toString())
                && EmailValidator.isValid(editable.toString());
    }

    /**
     * Valid text shows the checkmark and rechecks the match once showErrors is set. Invalid text
     * clears emailsMatch so submit cannot reappear, and shows the error only once showErrors is
     * set, clearing the confirm field's error and icon at that point. Example: typing "a@b" before
     * touching the confirm field shows neither an error nor an icon.
     */
    public final void onEmailTextChanged(Editable text) {
        if (text != null) {
            if (isValidEmail(text)) {
                emailValid = true;
                setEmailError("", R.drawable.odp_checkmark_icon);

                if (showErrors) {
                    checkEmailsMatch();
                }
            } else {
                emailValid = false;
                emailsMatch = false;
                String errorMessage = showErrors
                        ? getString(R.string.paypal_enter_email_screen_error_invalid_email) : "";
                setEmailError(errorMessage, 0);

                if (errorMessage.length() > 0) {
                    setConfirmError("", 0);
                }
            }
        }
    }

    /**
     * Any confirm edit turns on showErrors. If the first field holds text that is not a valid
     * email, nothing happens here; only an empty first field gets the invalid-email error.
     */
    public final void onConfirmTextChanged() {
        showErrors = true;

        if (emailEdited && emailValid) {
            checkEmailsMatch();
        } else if (isEmailEmpty()) {
            setEmailError(getString(R.string.paypal_enter_email_screen_error_invalid_email), 0);
        }
    }

    public final boolean isEmailEmpty() {
        Editable editText = emailEditText.getEditableText();
        return editText == null || editText.length() <= 0;
    }

    /**
     * If the email is valid and both email fields match, then this function clears any displayed
     * error on the confirmation field and shows a checkmark there.
     *
     * If the email fields don't match, then this function shows an error indicating that the two
     * email fields don't match.
     */
    public final void checkEmailsMatch() {
        if (emailValid) {
            EditText emailEditText = emailInputLayout.getEditText();
            EditText confirmEmailEditText = confirmEmailInputLayout.getEditText();

            if (emailEditText != null && confirmEmailEditText != null) {
                if (emailEditText.getText().toString().equals(confirmEmailEditText.getText().toString())) {
                    setConfirmError("", R.drawable.odp_checkmark_icon);
                    emailsMatch = true;
                } else {
                    setConfirmError(getString(R.string.paypal_enter_email_screen_error_emails_dont_match), 0);
                    emailsMatch = false;
                }
            }
        }
    }

    /**
     * An empty message hides the layout's error text; icon 0 removes the end drawable, and a
     * drawable id shows it at the end of the field.
     */
    public final void setEmailError(String message, int icon) {
        emailInputLayout.setError(message);
        TextView editText = emailInputLayout.getEditText();

        if (editText != null) {
            editText.setCompoundDrawablesWithIntrinsicBounds(0, 0, icon, 0);
        }
    }

    public final void setConfirmError(String message, int icon) {
        confirmEmailInputLayout.setError(message);
        TextView editText = confirmEmailInputLayout.getEditText();

        if (editText != null) {
            editText.setCompoundDrawablesWithIntrinsicBounds(0, 0, icon, 0);
        }
    }

    /**
     * Does nothing for invalid text and does not check emailsMatch itself. It stores the submitted
     * address in email, so onResponse and the overlay use it even if the field changes later.
     */
    public final void validateEmail() {
        EditText editText = emailInputLayout.getEditText();

        if (editText != null) {
            Editable text = editText.getText();

            if (isValidEmail(text)) {
                String email = text.toString();
                // The spinner is hidden again at the start of onResponse.
                loadingSpinner.setVisibility(View.VISIBLE);

                pendingRequest = new ValidateEmailAddressRequest();
                pendingRequest.email = email;
                this.email = email;
                SKAPIRetrofit.validateEmailAddress(pendingRequest, this);
            }
        }
    }

    /**
     * Hides the spinner first. Status 0 enqueues the redemption overlay with this screen as
     * listener; a non-zero status and an unsuccessful response both show the same error dialog.
     * pendingRequest is cleared in each case.
     */
    @Override
    public void onResponse(IAPIObject request, ApiResponse2 response) {
        loadingSpinner.setVisibility(View.GONE);

        if (response.success) {
            if (((ValidateEmailAddressResponse) response.data).status.intValue() == 0) {
                OverlaySpec overlaySpec = new OverlaySpec();
                overlaySpec.userEmail = email;
                overlaySpec.denominationId = denominationId;
                overlaySpec.rewardId = rewardId;
                // The quantity string from init is parsed into the overlay's costInKicks.
                overlaySpec.costInKicks = Integer.valueOf(quantity);
                // The overlay type is the name ServiceLocator returns for PayPalRedemptionOverlay.
                overlaySpec.overlayType = ServiceLocator.getInstance().getNameForClass(PayPalRedemptionOverlay.class);
                OverlaysManager.getInstance().enqueueWithListener(overlaySpec, this);
            } else {
                // Example: denominationId "25" becomes "$25" in the dialog body.
                String amount = formatAmount(denominationId);

                // The dialog is only shown while the screen still has a context.
                if (getContext() != null) {
                    dialogController.createOkDialog(
                            getContext().getString(R.string.paypal_enter_email_screen_brite_verify_error_title),
                            getContext().getString(R.string.paypal_enter_email_screen_brite_verify_error_body,
                                    amount, email)
                    );
                }
            }
        } else {
            String amount = formatAmount(denominationId);

            if (getContext() != null) {
                dialogController.createOkDialog(
                        getContext().getString(R.string.paypal_enter_email_screen_brite_verify_error_title),
                        getContext().getString(R.string.paypal_enter_email_screen_brite_verify_error_body,
                                amount, email)
                );
            }
        }

        pendingRequest = null;
    }

    @Override
    public void onFailure(IAPIObject request, ApiResponse2 response) {
    }

    @Override
    public void onOverlayShown(OverlaySpec spec, AbstractOverlay overlay) {
    }

    /**
     * "ok" opens OverlaySuccessScreen with the denomination id and email; "failed" shows a dialog
     * with the overlay's message, or a default built from the template. A null spec, null status
     * or any other value does nothing.
     */
    @Override
    public void onOverlayDismissed(OverlaySpec spec, AbstractOverlay overlay) {
        if (spec != null && spec.awardDeptName != null) {
            if (spec.awardDeptName.equals(STATUS_OK)) {
                HashMap<String, String> params = new HashMap<>();
                params.put("denomination_id", denominationId);
                params.put(EMAIL_KEY, email);
                goToScreen(OverlaySuccessScreen.class, params);
            } else if (spec.awardDeptName.equals(STATUS_FAILED)) {
                String defaultMessage = String.format(getString(R.string.paypal_enter_email_screen_brite_verify_error_body), denominationId, email);
                String errorMessage = spec.awardErrorMessage != null ? spec.awardErrorMessage : defaultMessage;
                dialogController.createDialog(false,
                        getString(R.string.please_try_again_later_title),
                        errorMessage,
                        getString(R.string.common_alert_ok),
                        SKDialogFragment::dismissDialog,
                        null);
            }
        }
    }

    public final String formatAmount(String denominationId) {
        return String.format("$%s", denominationId);
    }

    /**
     * Builds the field's on-screen rectangle to compare with raw touch coordinates. Example: a
     * field at (40, 300), 600 wide and 120 high, gives left 40, top 300, right 640, bottom 420.
     */
    public final Rect getEditTextBounds(EditText mEditText) {
        Rect bounds = new Rect();
        int[] location = new int[2];
        mEditText.getLocationOnScreen(location);
        bounds.left = location[0];
        bounds.top = location[1];
        bounds.right = bounds.left + mEditText.getWidth();
        bounds.bottom = location[1] + mEditText.getHeight();
        return bounds;
    }

    public final InputFilter createEmailFilter() {
        return  (src, start, end, dst, dstart, dend)
                -> filterEmailCharacters(src, start, end, dst, dstart, dend);
    }

    public final void scheduleEmailCheck(final boolean emailCheck) {
        Handler handler = new Handler();
        // Each call posts its own delayed update with no cancellation, so rapid calls run
        // updateSubmitButton once per call.
        handler.postDelayed(() -> updateSubmitButton(emailCheck), 400);
    }

    public final void scheduleScrollToBottom() {
        // Posting defers the scroll until after the current event has been handled.
        scrollView.post(() -> smoothScrollToBottom());
    }

    private void smoothScrollToBottom() {
        // Scrolls until the bottom of the spacer view is reached.
        scrollView.smoothScrollTo(0, space.getBottom());
    }

    public final void scheduleFocusEmail() {
        Handler handler = new Handler();
        handler.postDelayed(() -> focusEmailField(), 300);
    }

    public final boolean isEmailCharacter(char c) {
        String s = String.valueOf(c);
        // String.matches must match the whole one-character string, so exactly one character from
        // the class passes.
        return s.matches(EMAIL_REGEX);
    }

    /**
     * Hides submit while the field is focused, shows the checkmark only if the last check passed,
     * and shows the invalid message only after an edit left the email invalid.
     */
    public final void updateErrorForFocus() {
        submitButton.setVisibility(View.GONE);

        int emailIsValidDrawable = emailValid == true ? R.drawable.odp_checkmark_icon : 0;
        String errorMessageText = "";

        if (emailEdited && emailValid == false) {
            errorMessageText = getString(R.string.paypal_enter_email_screen_error_invalid_email);
        }

        setEmailError(errorMessageText, emailIsValidDrawable);
    }
}
