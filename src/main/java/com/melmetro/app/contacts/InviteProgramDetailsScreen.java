/*
 * Shows the invite program text and a referral link taken from the init arguments, and hides
 * either section when its argument is missing. Tapping the link section opens a share chooser with
 * the referral copy text.
 */
package com.melmetro.app.contacts;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.screens.AppScreen;

import java.util.Map;

public class InviteProgramDetailsScreen extends AppScreen {

    private String programInfo;
    private String referralLink;
    private String referralCopyText;

    @Override
    public void init(ScreenGlobals globals, Map<String, String> initArgs) {
        // createScreen reads these fields, so each one left out of initArgs leads to its hidden
        // section or to empty shared text.
        programInfo = initArgs.get("program_info");
        referralLink = initArgs.get("referral_link");
        referralCopyText = initArgs.get("referral_sms_copy_text");
    }

    @Override
    public View createScreen(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        setAppScreenTitle(R.string.invite_program_details_screen_title);

        View screenView = inflater.inflate(R.layout.invite_program_details_screen, container, false);

        View programInfoSectionTitle = screenView.findViewById(R.id.program_info_section_title);
        TextView programInfoSection = (TextView) screenView.findViewById(R.id.program_info_section_text);
        if (programInfo != null) {
            programInfoSection.setText(programInfo);
        } else {
            programInfoSectionTitle.setVisibility(View.GONE);
            programInfoSection.setVisibility(View.GONE);
        }

        View shareLinkSectionTitle = screenView.findViewById(R.id.share_link_section_title);
        View shareLinkSection = screenView.findViewById(R.id.share_link_section);
        TextView shareLinkTextView = (TextView) screenView.findViewById(R.id.share_link);
        if (referralLink != null) {
            shareLinkTextView.setText(referralLink);
        } else {
            shareLinkSectionTitle.setVisibility(View.GONE);
            shareLinkSection.setVisibility(View.GONE);
        }
        // The listener is attached whether or not a link exists, but a section set to GONE can't
        // be tapped.
        shareLinkSection.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, referralCopyText);
                sendIntent.setType("text/plain");
                // A null chooser title leaves the system's default title.
                startActivity(Intent.createChooser(sendIntent, null));
            }
        });
        return screenView;
    }

}
