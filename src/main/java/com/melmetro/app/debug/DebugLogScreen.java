/*
 * Debug screen that shows a log chosen by a filter typed into a query box: the in-memory log
 * buffer for a tag, the presence controller's event or walk-in history, or this process's lines of
 * logcat. init stores the collaborators and the starting filter, then registers the screen with
 * the log manager, which calls scheduleRefresh as new lines arrive. Buttons refresh, clear, email
 * or freeze the output. Refreshing copies the query box into tagFilter, and clearing and emailing
 * use that stored value.
 */
package com.melmetro.app.debug;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.screens.AppScreen;

import com.melmetro.app.presence.PresenceController;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Map;

public class DebugLogScreen extends AppScreen implements View.OnClickListener {

    public static final String TAG_FILTER_KEY = "tagFilter";
    public static final String PRESENCE_FILTER = "presence";
    public static final String WALKIN_FILTER = "walkin";
    public static final String GEOFENCE_FILTER = "GEOFENCE2";

    public static final String[] SUPPORT_EMAILS = {"debug-logs@mail.example"};

    public Button refreshButton;
    public Button clearButton;
    public Button emailButton;
    public Button freezeButton;

    public TextView outputView;
    public EditText queryEditText;

    public PresenceController presence;
    public String userId;

    /**
     * runLogcat uses this to keep only lines from this process.
     */
    public int processId;

    public DebugLogManager debugLogBuffer;

    public String tagFilter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View debugLogScreen = inflater.inflate(R.layout.debug_log_screen, null);

        queryEditText = (EditText) debugLogScreen.findViewById(R.id.log_query);
        outputView = (TextView) debugLogScreen.findViewById(R.id.log_output);

        refreshButton = (Button) debugLogScreen.findViewById(R.id.refresh_logs_button);
        refreshButton.setOnClickListener(this);
        clearButton = (Button) debugLogScreen.findViewById(R.id.clear_logs_button);
        clearButton.setOnClickListener(this);
        emailButton = (Button) debugLogScreen.findViewById(R.id.email_logs_button);
        emailButton.setOnClickListener(this);
        freezeButton = (Button) debugLogScreen.findViewById(R.id.freeze_logs_button);
        freezeButton.setOnClickListener(this);

        processId = android.os.Process.myPid();

        queryEditText.setText(tagFilter);
        queryEditText.setGravity(Gravity.CENTER);

        outputView.setTextSize(14);

        // The first output uses the filter from the screen parameters, before any refresh.
        outputView.setText(debugLogBuffer.getLogs(tagFilter));

        return debugLogScreen;
    }

    @Override
    public void init(ScreenGlobals globals, Map<String, String> params) {
        presence = globals.presenceController;
        debugLogBuffer = globals.debugLogManager;
        userId = globals.userAccount.getUserId();

        // Without params, or without the tagFilter key, tagFilter stays null until the first
        // refresh reads the query box.
        if (params != null) {
            tagFilter = params.get(TAG_FILTER_KEY);
        }

        // Registers this screen so that new log lines can trigger scheduleRefresh.
        debugLogBuffer.setDebugLogScreen(this);
    }

    private void refreshOutput() {
        // The query box text becomes the current filter, which clearLogs and emailLogs then use.
        tagFilter = queryEditText.getText().toString();
        // Plain logcat dumps the whole log with timestamps and exits because of -d; any text
        // starting with logcat and a space is run as typed.
        if (tagFilter.equals("logcat")) {
            String logcatOutput = runLogcat("logcat -d -v time");
            outputView.setText(logcatOutput);
        } else if (tagFilter.startsWith("logcat ")) {
            String logcatOutput = runLogcat(tagFilter);
            outputView.setText(logcatOutput);
        } else if (tagFilter.equals(PRESENCE_FILTER)) {
            outputView.setText(presence.getPdEvents());
        } else if (tagFilter.equals(WALKIN_FILTER)) {
            outputView.setText(presence.getWalkinHistory());
        } else {
            outputView.setText(debugLogBuffer.getLogs(tagFilter));
        }
    }

    /**
     * Views must be touched on the UI thread and log lines can arrive from other threads, so the
     * refresh is posted there; if the screen has no activity, nothing happens.
     */
    public void scheduleRefresh() {
        final Activity a = getActivity();

        if (a != null) {
            final DebugLogScreen S = this;
            a.runOnUiThread(() -> { S.refreshOutput(); });
        }
    }

    public final void toggleFreeze() {
        // Flips the manager's freeze flag and relabels the button with the action the next tap
        // will take.
        debugLogBuffer.freezeLogs = !debugLogBuffer.freezeLogs;;
        if (debugLogBuffer.freezeLogs) {
            freezeButton.setText("Unfreeze");
        } else {
            freezeButton.setText("Freeze");
        }
    }

    public final void clearLogs() {
        // Clears the source named by the stored filter, which can differ from unsaved text in the
        // query box; a logcat failure leaves the error showing instead of blank output.
        if (tagFilter != null && tagFilter.startsWith("logcat")) {
            try {
                Runtime.getRuntime().exec("logcat -c");
            } catch (IOException e) {
                outputView.setText("Unable to clear logcat: " + e.getMessage());
                return;
            }
        } else if (PRESENCE_FILTER.equals(tagFilter)) {
            presence.resetPdEvents();
        } else if (WALKIN_FILTER.equals(tagFilter)) {
            presence.clearWalkinHistory();
        } else {
            debugLogBuffer.clear(tagFilter);
        }
        outputView.setText(null);
    }

    public final void emailLogs() {
        Intent email = new Intent(Intent.ACTION_SEND);
        if (SUPPORT_EMAILS != null) {
            email.putExtra(Intent.EXTRA_EMAIL, SUPPORT_EMAILS);
        }
        // The subject joins the filter and the user id; for example, filter walkin and user 42
        // give walkin Logs: user id = 42.
        email.putExtra(Intent.EXTRA_SUBJECT, tagFilter + " Logs: user id = " + userId);
        // get logs
        String text = outputView.getText().toString();
        if (text != null) {
            email.putExtra(Intent.EXTRA_TEXT, text);
        } else {
            email.putExtra(Intent.EXTRA_TEXT, "uh oh couldn't get logs try again");
        }

        // The message/rfc822 type asks Android to offer email apps for the send.
        email.setType("message/rfc822");
        getActivity().startActivity(email);
    }

    public final String runLogcat(String command) {
        String logs = null;
        Process process = null;
        try {
            // Runtime.exec splits the command on whitespace, so shell features such as pipes do
            // not apply.
            process = Runtime.getRuntime().exec(command);
            BufferedReader bufferedReader = new BufferedReader(
                    new InputStreamReader(process.getInputStream()));

            String line;
            StringBuilder logsBuilder = new StringBuilder();
            while ((line = bufferedReader.readLine()) != null) {
                // Keeps only lines containing this process id followed by a closing parenthesis,
                // the way logcat prints the pid in its line header; with pid 1234, lines
                // containing 1234) are kept, each followed by a blank line.
                if (line.contains(processId + ")")) {
                    logsBuilder.append(line);
                    logsBuilder.append("\n\n");
                }
            }
            logs = logsBuilder.toString();
            bufferedReader.close();
        } catch (IOException e) {
            logs = "Unable to read logcat: " + e.getMessage();
        } finally {
            // The logcat process is destroyed whether or not reading succeeded, so a long-running
            // typed command does not outlive the call.
            if (process != null) {
                process.destroy();
            }
        }
        return logs;
    }

    @Override
    public void onClick(View v) {
        // Focus is cleared and the keyboard hidden before every action so that it does not cover
        // the output.
        queryEditText.clearFocus();
        hideKeyboard();
        if(v == refreshButton) {
            scheduleRefresh();
        } else if (v == clearButton) {
            clearLogs();
        } else if (v == emailButton) {
            emailLogs();
        } else if (v == freezeButton) {
            toggleFreeze();
        }
    }
}
