/*
 * Shows a tutorial screen whose title and two info lines are filled from the "kick_amount" and
 * "deadline_date" params. init stores both strings and asserts they are non-empty, and
 * createScreen formats them into string resources, so init has to run first.
 */
package com.melmetro.app.invite;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.util.SKAssertion;
import com.melmetro.app.util.TypeUtils;

import java.util.Map;

public class MikaReceiverTutorialScreen extends AppScreen {

    private String deadlineDateText;
    private String kickAmountText;

    @Override
    public void init(ScreenGlobals screenGlobals, Map<String, String> params) {
        deadlineDateText = params.get("deadline_date");
        kickAmountText = params.get("kick_amount");

        // Both values are checked once here, so createScreen formats them without a check of its
        // own.
        SKAssertion.assertTrue(!TypeUtils.isEmptyString(kickAmountText), "Kick amount text should never be empty.");
        SKAssertion.assertTrue(!TypeUtils.isEmptyString(deadlineDateText), "Deadline date text should never be empty.");
    }

    @Override
    public View createScreen(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The kick amount feeds both the title and the kicks line, and the deadline feeds the
        // walk-in-or-scan line; each resource takes the value as its format argument.
        setAppScreenTitle(getString(R.string.mika_receiver_tutorial_screen_title, kickAmountText));
        // attachToRoot is false, so the container only supplies layout params and the returned
        // view is attached by the caller.
        View mainView = inflater.inflate(R.layout.mika_receiver_tutorial_screen, container, false);

        TextView walkinOrScanInfo = (TextView) mainView.findViewById(R.id.mika_receiver_tutorial_screen_walkin_or_scan_info);
        walkinOrScanInfo.setText(getString(R.string.mika_receiver_tutorial_screen_walkin_or_scan_info, deadlineDateText));

        TextView kicksInfo = (TextView) mainView.findViewById(R.id.mika_receiver_tutorial_screen_kicks_info);
        kicksInfo.setText(getString(R.string.mika_receiver_tutorial_screen_kicks_info, kickAmountText));

        return mainView;
    }
}
