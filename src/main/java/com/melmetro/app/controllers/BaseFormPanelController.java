/*
 * Shared form behaviour for single-field panel controllers: it ties the error on a field's
 * TextInputLayout to whether the submit button is enabled. Subclasses override isInputValid, and
 * updateButtonState combines that check with any error currently shown before calling
 * setButtonEnabled.
 */
package com.melmetro.app.controllers;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.material.textfield.TextInputLayout;
import com.melmetro.app.activities.BaseActivity;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.logging.ScreenLogger;
import com.melmetro.app.widget.SKButton;

import java.util.Map;

abstract public class BaseFormPanelController extends BasePanelController   {

    public BaseFormPanelController(@NonNull ScreenGlobals screenGlobals,
                                   @NonNull ScreenLogger eventLogger,
                                   @NonNull Map<String, Object> params,
                                   @NonNull BaseActivity activity,
                                   @NonNull Context context,
                                   @NonNull PanelControllerCallback panelControllerCallback,
                                   @NonNull PreferenceStore preferenceStoreCallback) {
        super(screenGlobals, eventLogger, params, activity, context, panelControllerCallback, preferenceStoreCallback);
    }

    /**
     * Enabled buttons get a fully opaque background (alpha 255 of 255). Disabled ones drop to 76,
     * roughly 30% opacity, and also stop taking clicks.
     */
    public void setButtonEnabled(SKButton button, boolean enable) {
        if (enable) {
            button.setEnabled(true);
            button.getBackground().setAlpha(255);
        } else {
            button.setEnabled(false);
            button.getBackground().setAlpha(76);
        }
    }

    /**
     * Hiding clears only the error text. Error display itself stays enabled and is not turned off
     * here.
     */
    public void setInputError(TextInputLayout input, boolean showError, String message) {
        if (showError) {
            input.setErrorEnabled(true);
            input.setError(message);
        } else {
            input.setError(null);
        }
    }

    public void updateButtonState(TextInputLayout input, SKButton button) {
        // A shown error wins: the button is disabled without calling isInputValid, so it stays off
        // until something clears the error. With no error, the result of isInputValid decides.
        boolean isError = input.getError() != null;
        boolean enable = isError ? false : isInputValid();
        setButtonEnabled(button, enable);
    }

    /**
     * The default accepts any input; subclasses replace it with their own check.
     */
    public boolean isInputValid() {
        return true;
    }


}
