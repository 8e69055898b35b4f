/*
 * Controller for the first-name panel of sign-up. It inflates a single name field and enables Next
 * only while the trimmed name is non-empty. On click it stores the name under "first_name" and
 * dismisses the flow. No server check is involved, so submission completes at once.
 */
package com.melmetro.app.controllers;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import analytics.EventData;
import com.google.android.material.textfield.TextInputLayout;
import com.melmetro.app.R;
import com.melmetro.app.activities.BaseActivity;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.logging.ScreenLogger;
import com.melmetro.app.widget.SKButton;
import com.melmetro.app.widget.SKEditText;

import java.util.Map;

public class FirstNamePanelController extends BaseFormPanelController implements View.OnClickListener, TextWatcher {
    public SKEditText nameInput;
    public SKButton nextButton;
    public TextInputLayout inputLayout;
    public boolean eventLogged;

    public FirstNamePanelController(ScreenGlobals screenGlobals,
                                    ScreenLogger eventLogger,
                                    Map<String, Object> params,
                                    BaseActivity activity,
                                    Context context,
                                    PanelControllerCallback panelControllerCallback,
                                    PreferenceStore preferenceStoreCallback) {
        super(screenGlobals, eventLogger, params, activity, context, panelControllerCallback, preferenceStoreCallback);
    }

    @Override
    public boolean isInputValid() {
        String nameText = nameInput.getTrimmedInput();
        // Only emptiness is checked: "  " trims to empty and is rejected, while any visible
        // character passes.
        return !TextUtils.isEmpty(nameText);
    }

    public final void submitName() {
        // Disabled before storing so a second tap cannot submit again.
        setButtonEnabled(nextButton, false);
        String nameText = nameInput.getTrimmedInput();
        // PasswordPanelController reads this key when building the registration request.
        storageCallback.put("first_name", nameText);
        panelCallback.onFlowDismissed();
    }

    @Override
    public void logViewed() {
        super.logViewed();
        // Sets the initial state of Next from the current text each time the panel is viewed.
        inputLayout.setErrorEnabled(true);
        updateButtonState(inputLayout, nextButton);
        nameInput.requestFocus();
        showKeyboard(nameInput);

        //reset state
        eventLogged = false;
    }

    @Override
    public void buildLayout(ViewGroup aParent) {
        LayoutInflater inflater = LayoutInflater.from(this.context);
        View layout = inflater.inflate(R.layout.first_name_panel, aParent);
        View nameLayout = layout.findViewById(R.id.first_name_panel_layout);

        this.inputLayout = nameLayout.findViewById(R.id.first_name_input_layout);
        this.nameInput = (SKEditText)inputLayout.getEditText();
        inputLayout.setErrorEnabled(true);
        nameInput.addTextChangedListener(this);
        this.nextButton = nameLayout.findViewById(R.id.firstNameNextButton);
        nextButton.setButtonText((String)params.get("button_text"));
        nextButton.setOnClickListener(this);
        logButtonClick(nextButton, 29);

        // Background taps reach onClick and are ignored there.
        nameLayout.setOnClickListener(this);
        this.rootView = nameLayout;
        // Must run after the fields above are assigned, since logViewed uses inputLayout,
        // nextButton and nameInput.
        logViewed();
    }

    @Override
    public void onClick(View v) {
        if (v == nextButton)
            submitName();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Logs only the first edit after each viewing; logViewed clears eventLogged.
        if (!eventLogged)   {
            EventData eventData = new EventData(320,
                    85);
            fillAndLog(eventData);
            eventLogged = true;
        }
        // No code in this class sets a field error, so the button follows isInputValid alone.
        updateButtonState(inputLayout, nextButton);
    }
}
