/*
 * Two-button variant of the templated image-and-text screen. init reads a label and a URL for each
 * button from params. createScreen binds the shared image and text views, starts the same
 * ScreenDrawTracker event as the one-button template, and wires both buttons to this click
 * listener. onClick cancels that event before routing the URL of whichever button was tapped.
 */
package com.melmetro.app.launch;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import app.injection.ImageTextScreen;

import com.melmetro.app.R;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.application.ScreenDrawTracker;
import com.melmetro.app.url.DeepLinkRouter;
import com.melmetro.app.widget.SKButton;
import com.melmetro.app.widget.SKTextView;

import analytics.EventData;

import java.util.Map;

public class TemplateTwoButtonScreen extends ImageTextScreen implements View.OnClickListener {
    public static final String BUTTON_TEXT_LEFT = "button_text_left";
    public static final String BUTTON_TEXT_RIGHT = "button_text_right";
    public static final String BUTTON_URL_LEFT = "button_url_left";
    public static final String BUTTON_URL_RIGHT = "button_url_right";

    public SKButton leftButton;
    public String leftButtonText;
    public String leftButtonUrl;

    public SKButton rightButton;
    public String rightButtonText;
    public String rightButtonUrl;

    @Override
    public View createScreen(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.template_two_button_screen, container, false);

        this.mainImageView = (ImageView) view.findViewById(R.id.main_image);
        this.mainTextView = (SKTextView) view.findViewById(R.id.main_text);
        this.progressBar = (ProgressBar)view.findViewById(R.id.image_loading_spinner);

        EventData impressionEvent = new EventData(Integer.valueOf(490002));
        impressionEvent.setScreenName(this.screenName);
        impressionEvent.setFlowId(this.flowId);
        ScreenDrawTracker.setClientLogRecord(impressionEvent);
        // The record is set before startEvent, and event 490002 stays open until a button tap
        // cancels it in onClick.
        ScreenDrawTracker.startEvent(490002);

        loadImage();
        // Same threshold as the one-button template: 51 or more characters switch the text to size
        // 18.
        if (screenText.length() > 50) {
            mainTextView.setTextSize(18);
        }
        mainTextView.setText(screenText);

        this.leftButton = (SKButton) view.findViewById(R.id.button_left);
        this.leftButton.setOnClickListener(this);
        this.leftButton.setButtonText(leftButtonText);
        // Each button is bound with its own element code, 248 for left and 249 for right; labels
        // come from init, which therefore must run before createScreen.
        bindActionButton(this.leftButton, 248);

        this.rightButton = (SKButton) view.findViewById(R.id.button_right);
        this.rightButton.setButtonText(rightButtonText);
        this.rightButton.setOnClickListener(this);
        bindActionButton(this.rightButton, 249);

        return view;
    }

    @Override
    public void init(ScreenGlobals appDependencies, Map<String, String> params) {
        super.init(appDependencies, params);
        this.leftButtonText = params.get(BUTTON_TEXT_LEFT);
        this.rightButtonText = params.get(BUTTON_TEXT_RIGHT);
        this.leftButtonUrl = params.get(BUTTON_URL_LEFT);
        this.rightButtonUrl = params.get(BUTTON_URL_RIGHT);
    }

    @Override
    public void onClick(View v) {
        ScreenDrawTracker.cancelEvent(490002);
        // A new router is created for each click.
        DeepLinkRouter router = screenGlobals.urlHandler.createRouter();

        // Views are matched by identity, and only the tapped button's URL is handed to the router.
        if (v == rightButton) {
            router.handleUrl(rightButtonUrl);
        } else if (v == leftButton) {
            router.handleUrl(leftButtonUrl);
        }
    }
}
