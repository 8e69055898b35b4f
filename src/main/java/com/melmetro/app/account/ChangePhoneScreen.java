package com.melmetro.app.account;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import app.api.FetchResultListener;
import com.melmetro.app.R;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.application.dialog.DialogsManager;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.SKAPIRetrofit;
import com.melmetro.app.fetchers.api.skapi.UpdateUserAccountInfoRequestV2;
import com.melmetro.app.fetchers.api.skapi.UpdateUserAccountInfoResponse;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.util.RetrofitUtils;
import com.melmetro.app.util.phoneNumber.PhoneNumberInputFilter;
import com.melmetro.app.util.phoneNumber.PhoneNumberValidator;
import com.melmetro.app.util.phoneNumber.SKPhoneNumberFormattingTextWatcher;
import com.melmetro.app.widget.SKButton;
import network.ApiResponse2;

import java.util.Map;

/**
 * Screen for entering a new phone number.
 *
 * <p>It runs validation on the entered number before submitting it
 * to the server.
 *
 */
public class ChangePhoneScreen extends AppScreen
        implements TextWatcher, FetchResultListener {

    /** Local reference to global user data. */
    public UserAccount userData;

    /** Local reference to all dialogs used by Melmetro. */
    public DialogsManager dialogs;

    /** Text field for entering phone number. */
    public EditText phoneInput;

    /** Text for displaying error message related to phone validation. */
    public TextView phoneErrorText;

    /** <code>Button</code> for submitting the phone number change. */
    public SKButton nextButton;

    /** Text for displaying error message related to trying to change phone. */
    public TextView errorText;

    /** Progress dialog shown while the update request runs. */
    public ProgressDialog progressDialog;

    /** Reference to update request for cancelling on activity destroy. */
    public UpdateUserAccountInfoRequestV2 updateRequest;

    /** Set when a phone error is shown. */
    public boolean hasPhoneError;

    /** Set when a pending error is shown. */
    public boolean hasPendingError;

    @Override
    public void init(
            ScreenGlobals screenGlobals, Map<String, String> screenParams) {
        this.userData = screenGlobals.accountController;
        this.dialogs = screenGlobals.dialogsManager;
    }

    /**
     * Builds the views and wires the phone field to its filter, formatter and this screen's change
     * listener; runs after onScreenInit, so userData is already set.
     */
    @Override
    public View createScreen(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate and set attach view for later access to views.
        View resultView = inflater.inflate(
                R.layout.change_phone_screen, container, false);

        // Set the screen title.
        setAppScreenTitle(R.string.change_phone_number_screen_title);

        // Initialize input fields for phone and watch any changes.
        this.phoneInput = (EditText) resultView.findViewById(R.id.change_phone_num_text);
        phoneInput.setFilters(new InputFilter[] {new PhoneNumberInputFilter()});
        // The formatting watcher is added before this screen, so afterTextChanged here sees text
        // that has already been reformatted for the account's country.
        phoneInput.addTextChangedListener(
                new SKPhoneNumberFormattingTextWatcher(userData.getCountry()));
        phoneInput.addTextChangedListener(this);
        this.phoneErrorText = (TextView) resultView.findViewById(
                R.id.phone_num_error_text);

        // Initialize next button for user submission.
        this.nextButton = (SKButton) resultView.findViewById(R.id.change_phone_next_button);
        // The click listener is a field initialized before any constructor body runs, so it is
        // already non-null by the time this view is created.
        nextButton.setOnClickListener(nextClickListener);

        // Initialize general error text for pending errors
        this.errorText = (TextView) resultView.findViewById(R.id.change_phone_error_text);

        return resultView;
    }

    /**
     * Validates and submits input when user hits the next button.
     */
    public View.OnClickListener nextClickListener =
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The shared listener reacts only to the next button; clicks from any other
                    // view are ignored.
                    if (v == nextButton) {
                        // Hide soft keyboard
                        InputMethodManager inputManager = (InputMethodManager)
                                getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.hideSoftInputFromWindow(
                                phoneInput.getWindowToken(),
                                InputMethodManager.RESULT_UNCHANGED_SHOWN);

                        // Reset any errors that are showing.
                        if (hasPhoneError) {
                            // Hides only the general errorText, not phoneErrorText; a field error
                            // left visible from an earlier attempt is re-set by validatePhoneInput
                            // or cleared by the next edit.
                            errorText.setVisibility(View.GONE);
                            hasPhoneError = false;
                        }

                        // Validate / submit changed to phone number.
                        if (!validatePhoneInput()) {
                            return;
                        }
                        // Reached only when validatePhoneInput returned true, so the number is
                        // non-empty and valid for the account's country.
                        sendUpdateRequest();
                    }
                }
            };

    /** Sends request to server to update phone number. */
    public final void sendUpdateRequest() {
        // Show the progress dialog.
        if (progressDialog == null) {
            // The dialog is created once and reused on later submits; it is indeterminate and
            // cannot be cancelled by the user, so it stays up until onResponse dismisses it.
            progressDialog = ProgressDialog.show(
                    getContext(),
                    "",
                    getString(R.string.user_account_phone_status_message),
                    true,
                    false);
        } else {
            progressDialog.show();
        }

        // Send request to server.
        this.updateRequest = new UpdateUserAccountInfoRequestV2();
        // Sends the number in the country-normalized form rather than the formatted text shown in
        // the field.
        updateRequest.phoneNumber = PhoneNumberValidator.normalizeForCountry(
                phoneInput.getText().toString(), userData.getCountry());
        // The request object is kept in updateRequest so onResponse can match the reply and
        // onDestroy can cancel it.
        SKAPIRetrofit.updateUserAccountInfoV2(updateRequest, this);
    }

    /**
     * Validates the phone number entered by the user and show error if necessary.
     *
     * @return <code>true</code> if phone number is valid, <code>false</code> otherwise
     */
    public final boolean validatePhoneInput() {
        String phone = phoneInput.getText().toString();
        // This local shadows the field of the same name; the field is also set so afterTextChanged
        // knows an error is showing and clears it on the next edit.
        boolean hasPhoneError = false;

        // An empty field shows the empty-field message; only non-empty text reaches the country
        // check.
        if (phone == null || phone.length() == 0) {
            phoneErrorText.setText(R.string.common_empty_field_error_text);
            phoneErrorText.setVisibility(View.VISIBLE);
            this.hasPhoneError = true;
            hasPhoneError = true;
        } else if (!PhoneNumberValidator.isValidForCountry(
                phone, userData.getCountry())) {
            phoneErrorText.setText(R.string.user_account_invalid_phone_error_text);
            phoneErrorText.setVisibility(View.VISIBLE);
            this.hasPhoneError = true;
            hasPhoneError = true;
        }

        // Returns true only when neither branch flagged an error.
        return !hasPhoneError;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Do nothing
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Do nothing
    }

    /**
     * Fires on every edit, including changes made by the formatting watcher; any visible error is
     * hidden as soon as the text changes.
     */
    @Override
    public void afterTextChanged(Editable s) {
        // Clear error messages if visible
        if (hasPhoneError || hasPendingError) {
            this.errorText.setVisibility(View.GONE);
            this.phoneErrorText.setVisibility(View.GONE);
            this.hasPhoneError = false;
            this.hasPendingError = false;
        }
    }

    @Override
    public void onResponse(IAPIObject request, ApiResponse2 response) {
        // Ignores replies for any request other than the current one, such as a reply arriving
        // after onDestroy set updateRequest to null.
        if (request != updateRequest) {
            return;
        }

        // Assumes sendUpdateRequest created the dialog, which is true whenever updateRequest
        // matched.
        progressDialog.dismiss();
        if (response.success) {
            UpdateUserAccountInfoResponse v2Response = (UpdateUserAccountInfoResponse) response.data;
            // A successful call can still carry a status of 1 with a message; that message is
            // shown as an error and the screen stays open.
            if (v2Response.status == 1 && !TextUtils.isEmpty(v2Response.phoneNumberMessage)) {
                // If a server-side error, show it to the user
                errorText.setText(v2Response.phoneNumberMessage);
                errorText.setVisibility(View.VISIBLE);
                // Setting this flag lets the next click or edit hide the server message.
                hasPhoneError = true;
            } else {
                // On success, store the new user info and go back.
                userData.updateFromUserInfo(v2Response.userInfo);
                // The new user info is applied before goBack so the previous screen sees the
                // updated account.
                userData.applyChanges();
                popScreen();
            }
        } else {
            dialogs.showError(response);
        }

        // Clear request reference to assure proper cleanup.
        updateRequest = null;
    }

    @Override
    public void onFailure(IAPIObject request, ApiResponse2 response) {
        // No-op: the result is handled in onResponse.
    }

    @Override
    public void onDestroy() {
        // Cancel update request if it exists.
        if (updateRequest != null) {
            // Cancelling stops onResponse from running against a destroyed screen.
            RetrofitUtils.cancelCallsFor(updateRequest);
            progressDialog.dismiss();
        }
        updateRequest = null;
        super.onDestroy();
    }

}
