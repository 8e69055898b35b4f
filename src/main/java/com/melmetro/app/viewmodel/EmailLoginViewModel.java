/*
 * Holds the state of an email login form for data binding: an error flag, an error-message string
 * resource that starts at the missing-email text, and a LoginFormModel that starts with two empty
 * strings. Two binding adapters attach a text watcher to an AuthV3EditText so that each edit
 * recolours the field: error background while the trimmed text is empty, default background
 * otherwise. The getters and setters expose the same fields that are already public, so binding
 * expressions can reach them either way.
 */
package com.melmetro.app.viewmodel;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import androidx.databinding.BaseObservable;
import androidx.databinding.Bindable;
import androidx.databinding.BindingAdapter;
import androidx.databinding.ObservableInt;

import com.melmetro.app.R;
import com.melmetro.app.model.LoginFormModel;
import com.melmetro.app.widget.AuthV3EditText;

public class EmailLoginViewModel extends BaseObservable {

    @Bindable
    public boolean showError = false;

    /**
     * Holds a string resource id, not the text itself; layouts bound to this ObservableInt re-read
     * it whenever set() is called, so changing the message needs no notifyPropertyChanged.
     */
    public final ObservableInt errorMessage = new ObservableInt(R.string.email_login_v3_screen_error_email_missing);

    public LoginFormModel emailLoginModel = new LoginFormModel("","");

    // Switches the field to its error look while the trimmed input is empty.
    @BindingAdapter("emailValidator")
    public static void setEmailValidator(AuthV3EditText authV3EditText, String email) {
        // The check runs on the field's live text after every edit, so the background follows what
        // the user types rather than the bound String value.
        authV3EditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Trimming first means input such as "   " counts as empty and gets the error
                // background, while "a " passes.
                if (TextUtils.isEmpty(s.toString().trim())) {
                    authV3EditText.showErrorBackground();
                } else {
                    authV3EditText.showDefaultBackground();
                }
            }
        });
    }

    /**
     * Same check as the email adapter, applied to the password field: blank or whitespace-only
     * text shows the error background.
     */
    @BindingAdapter("passwordValidator")
    public static void setPasswordValidator(AuthV3EditText authV3EditText, String email) {
        authV3EditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s.toString().trim())) {
                    authV3EditText.showErrorBackground();
                } else {
                    authV3EditText.showDefaultBackground();
                }
            }
        });
    }

    public LoginFormModel getEmailLoginModel() {
        return emailLoginModel;
    }

    public ObservableInt getErrorMessage() {
        return errorMessage;
    }

    public boolean isShowError() {
        return showError;
    }

    public void setEmailLoginModel(LoginFormModel emailLoginModel) {
        this.emailLoginModel = emailLoginModel;
    }

    public void setShowError(boolean showError) {
        this.showError = showError;
    }
}
