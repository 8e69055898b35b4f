/*
 * Shows the invite step of the first-use flow. init checks that the user is logged in, takes the
 * shared first-use controller and URL router, and reads optional texts and a contact picker URL
 * from the arguments. createScreen applies whichever texts were supplied and wires two buttons:
 * invite routes the contact picker URL, and skip asks the controller to advance. The flow also
 * advances on resume once the controller reports an invite attempt. init must run before
 * createScreen and any click, since both read the fields it fills.
 */
package com.melmetro.app.launch;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.url.UrlRouterFactory;
import com.melmetro.app.util.SKAssertion;
import com.melmetro.app.util.StringUtils;
import com.melmetro.app.widget.SKButton;

import analytics.EventData;

import java.util.Map;

public class FirstUseInviteScreen extends AppScreen {
    /**
     * Various injected interfaces
     */
    public FirstUseControllerV2 controller;
    public UrlRouterFactory urlRouter;
    /**
     * Various screen configuration settings
     */
    public String title;
    public String subtitle;
    public String inviteButtonText;
    public String notNowButtonText;
    public String contactPickerUrl;

    @Override
    public View createScreen(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.first_use_v3_invite, container, false);

        final TextView titleTextView = (TextView) view.findViewById(R.id.title_text);
        final TextView subtitleTextView = (TextView) view.findViewById(R.id.subtitle_text);

        SKButton inviteButton = (SKButton) view.findViewById(R.id.invite_button);
        SKButton skipButton = (SKButton) view.findViewById(R.id.skip_button);

        // Each text is applied only when its argument was present; a missing key leaves the
        // layout's own text in place.
        if(title != null) titleTextView.setText(title);
        if(subtitle != null) subtitleTextView.setText(subtitle);
        if(inviteButtonText != null) inviteButton.setButtonText(inviteButtonText);
        if(notNowButtonText != null) {
            SpannableString notNowButtonSpannableString = new SpannableString(notNowButtonText);
            // The span runs from index 0 to the label's length, so the whole not-now text is
            // underlined.
            notNowButtonSpannableString.setSpan(new UnderlineSpan(), 0, notNowButtonText.length(), 0);
            skipButton.setSpannableButtonText(notNowButtonSpannableString);
        }

        // Each button is bound to an analytics event and the screen's logger before its click
        // listener is attached.
        inviteButton.bindElement(new EventData(62, 7), getEventLogger(), null);
        inviteButton.setOnClickListener(mInviteFriendsClickListener);

        skipButton.bindElement(new EventData(32, 7), getEventLogger(), null);
        skipButton.setOnClickListener(mSkipClickListener);

        return view;
    }

    @Override
    public void addLogFields(EventData clientLogRecordToUpdate) {
        super.addLogFields(clientLogRecordToUpdate);
        // flow_id is looked up in getParams() rather than in the init arguments, and it is
        // attached only when non-empty.
        String flowId = getParams().get("flow_id");
        if (!StringUtils.isEmpty(flowId)) {
            clientLogRecordToUpdate.setFlowId(flowId);
        }
    }

    @Override
    public void init(ScreenGlobals sg, Map<String, String> args) {
        // it is invalid to reach this screen if the user is not logged in
        SKAssertion.assertTrue(sg.userAccountDataSource.isLoggedInCheck(), "This screen should never be displayed to a non-registered user.");

        controller = sg.firstUseControllerV2;
        urlRouter = sg.urlHandler;

        title = args.get("title_text");
        subtitle = args.get("subtitle_text");
        inviteButtonText = args.get("invite_button_text");
        notNowButtonText = args.get("not_now_button_text");
        // contactPickerUrl stays null when the argument is absent, and the invite listener hands
        // it to the router unchanged.
        contactPickerUrl = args.get("contact_picker_sk_url");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * The listener is created along with the screen instance, so it reads urlRouter and
     * contactPickerUrl at click time, after init has set them.
     */
    public View.OnClickListener mInviteFriendsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            urlRouter.createRouter().handleUrl(contactPickerUrl);
        }
    };

    public View.OnClickListener mSkipClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            controller.advanceToNextScreen();
        }
    };

    @Override
    public void onResume() {
        super.onResume();

        // On each resume, if the controller reports that the user tried to invite, the flow moves
        // on automatically instead of staying on this step.
        if(controller.getUserTriedToInvite()) {
            controller.advanceToNextScreen();
        }
    }

    @Override
    public BackPressedState onBackPressed() {
        // While first use is in progress, back goes to the activity; otherwise only this screen is
        // popped.
        if(controller.getFirstUseInProgress()) {
            return BackPressedState.PERFORM_ACTIVITY_BACK;
        }
        return BackPressedState.PERFORM_SCREEN_BACK;
    }
}
