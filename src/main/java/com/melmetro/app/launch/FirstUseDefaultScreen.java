/*
 * First-use landing screen that offers log-in and sign-up. createScreen inflates the layout,
 * registers this screen as click listener on both buttons, binds each button to impression
 * logging, and fills the title text and image. init stores the incoming params, which are reused
 * in two places: addLogFields copies their flow_id onto outgoing log records, and onClick forwards
 * them unchanged to either the login picker or the registration screen inside
 * LoginRegistrationActivity.
 */
package com.melmetro.app.launch;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melmetro.app.R;
import com.melmetro.app.activities.LoginRegistrationActivity;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.registration.LoginPickerScreen;
import com.melmetro.app.registration.RegistrationScreen;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.util.StringUtils;
import com.melmetro.app.widget.SKButton;
import com.melmetro.app.widget.SKTextView;

import analytics.EventData;

import java.util.Map;

public class FirstUseDefaultScreen extends AppScreen implements View.OnClickListener {

    public SKButton loginButton;
    public SKButton signUpButton;
    public SKTextView mainText;
    public ImageView mainImage;
    public String flowId;

    @Override
    public View createScreen(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.first_use_v5_default_screen, container, false);

        this.loginButton = (SKButton) view.findViewById(R.id.button_left);
        this.loginButton.setOnClickListener(this);
        this.loginButton.setButtonText(R.string.first_use_v5_default_screen_log_in);
        logButtonImpression(this.loginButton, 43);

        this.signUpButton = (SKButton) view.findViewById(R.id.button_right);
        this.signUpButton.setOnClickListener(this);
        this.signUpButton.setButtonText(R.string.first_use_v5_default_screen_sign_up);
        logButtonImpression(this.signUpButton, 42);

        this.mainText = (SKTextView) view.findViewById(R.id.main_text);
        this.mainText.setText(R.string.first_use_v5_default_screen_title);

        this.mainImage = (ImageView) view.findViewById(R.id.main_image);
        this.mainImage.setImageResource(R.drawable.first_use_v5_default_screen_image);

        return view;
    }

    @Override
    public void addLogFields(EventData clientLogRecordToUpdate) {
        super.addLogFields(clientLogRecordToUpdate);
        // A missing or empty flow_id leaves the record as super.addLogFields left it, so no blank
        // flow id is written.
        String clientLogRecordFlowId = getParams().get("flow_id");
        if (!StringUtils.isNullOrEmpty(clientLogRecordFlowId)) {
            clientLogRecordToUpdate.setFlowId(clientLogRecordFlowId);
        }
    }

    /**
     * Binds the button to the screen's event logger with an EventData built from the given element
     * code and a fixed second code of 7; the third argument is passed as null.
     */
    public final void logButtonImpression(SKButton skButton, int element) {
        skButton.bindElement(new EventData(Integer.valueOf(element), Integer.valueOf(7)), getEventLogger(), null);
    }

    @Override
    public void init(ScreenGlobals appDependencies, Map<String, String> params) {
        setParams(params);
    }

    @Override
    public void onClick(View v) {
        // Views are matched by identity against the two stored buttons, so a click from any other
        // view does nothing.
        if (v == loginButton) {
            goToActivityWithScreen(LoginRegistrationActivity.class, LoginPickerScreen.class, getParams());
        } else if (v == signUpButton) {
            goToActivityWithScreen(LoginRegistrationActivity.class, RegistrationScreen.class, getParams());
        }
    }
}
