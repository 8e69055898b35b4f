/*
 * Templated screen with an image, text and one button. init reads the button label and target URL
 * from params on top of ImageTextScreen's own setup. createScreen binds the views and starts a
 * ScreenDrawTracker event. A click cancels that event and hands the URL to a router newly created
 * from screenGlobals.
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
import com.melmetro.app.widget.SKButton;
import com.melmetro.app.widget.SKTextView;

import analytics.EventData;

import java.util.Map;

public class TemplateOneButtonScreen extends ImageTextScreen implements View.OnClickListener {
    public static final String BUTTON_TEXT = "button_text";
    public static final String BUTTON_URL = "button_url";

    public SKButton nextButton;
    public String buttonText;
    public String buttonUrl;

    @Override
    public View createScreen(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.template_one_button_screen, container, false);

        // The image, text and spinner views go into fields inherited from ImageTextScreen and are
        // assigned before loadImage is called below.
        this.mainImageView = (ImageView) view.findViewById(R.id.main_image);
        this.mainTextView = (SKTextView) view.findViewById(R.id.main_text);
        this.nextButton = (SKButton) view.findViewById(R.id.next_button);
        this.progressBar = (ProgressBar)view.findViewById(R.id.image_loading_spinner);

        EventData impressionEvent = new EventData(Integer.valueOf(490002));
        impressionEvent.setScreenName(this.screenName);
        impressionEvent.setFlowId(this.flowId);
        // The record carrying screenName and flowId is handed to the tracker before startEvent;
        // onClick cancels the same event id.
        ScreenDrawTracker.setClientLogRecord(impressionEvent);
        ScreenDrawTracker.startEvent(490002);

        loadImage();
        // Text longer than 50 characters drops to size 18, so a 60-character string shrinks while
        // one of exactly 50 keeps the layout's size; screenText must be non-null here.
        if (screenText.length() > 50) {
            mainTextView.setTextSize(18);
        }
        mainTextView.setText(screenText);

        // buttonText is set by init, so init has to run before createScreen for the label to be
        // filled.
        nextButton.setButtonText(buttonText);
        nextButton.setOnClickListener(this);
        bindActionButton(nextButton, 29);

        return view;
    }

    @Override
    public void init(ScreenGlobals appDependencies, Map<String, String> params) {
        super.init(appDependencies, params);
        this.buttonText = params.get(BUTTON_TEXT);
        this.buttonUrl = params.get(BUTTON_URL);
    }

    @Override
    public void onClick(View v) {
        ScreenDrawTracker.cancelEvent(490002);
        screenGlobals.urlHandler.createRouter().handleUrl(buttonUrl);
    }
}
