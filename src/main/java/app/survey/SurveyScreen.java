/*
 * Web screen that shows a survey page and logs its outcome as analytics events. Its four
 * parameters are read on init and on setParams; each URL passed to shouldHandleUrl is searched for
 * completedUrl and terminatedUrl, and a match logs a completed or terminated result. Leaving goes
 * through a confirm dialog: requestExit shows it, the button callbacks set exitConfirmed, and the
 * dialog's last callback or a later back press then removes the screen. When surveyId or surveyUrl
 * is missing, showing the screen raises an alert whose button closes it.
 */
package app.survey;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.webkit.WebView;

import com.melmetro.app.R;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.application.dialog.SKDialogFragment;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.util.StringUtils;
import com.melmetro.app.util.TypeUtils;

import analytics.EventData;
import app.webview.WalkInScreen;

import java.lang.ref.WeakReference;
import java.util.Map;

public class SurveyScreen extends WalkInScreen {
    public String completedUrl;
    public Dialog exitPromptDialog;
    public boolean missingParams;
    public String surveyId;
    public String surveyUrl;
    public String terminatedUrl;
    /**
     * Set by the confirm button and cleared by the deny button; while true, a back press leaves
     * without asking.
     */
    public boolean exitConfirmed = false;

    /**
     * Button action of the missing-params alert: removes the screen, then dismisses the dialog
     * through its weak reference.
     */
    private void exitAfterPrompt(WeakReference dialogRef) {
        removeScreen();
        SKDialogFragment.dismissDialog(dialogRef);
    }

    private void confirmLeave(WeakReference dialogRef) {
        this.exitConfirmed = true;
        SKDialogFragment.dismissDialog(dialogRef);
    }

    private void cancelLeave(WeakReference dialogRef) {
        this.exitConfirmed = false;
        SKDialogFragment.dismissDialog(dialogRef);
    }

    /**
     * Last callback of the confirm dialog; removes the screen only when the confirm button set
     * exitConfirmed.
     */
    private void finishIfConfirmed() {
        if (this.exitConfirmed) {
            removeScreen();
        }
    }

    @Override
    public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        // Logs each load error with the four survey values, the current page URL and a text
        // summary of the error.
        EventData event = new EventData(900005);
        event.setScreen(178);
        event.setSurveyId(this.surveyId);
        event.setSurveyUrl(this.surveyUrl);
        event.setSurveyCompletedUrl(this.completedUrl);
        event.setSurveyTerminatedUrl(this.terminatedUrl);
        event.setSurveyWebviewCurrentUrl(this.webView.getUrlFromActualWebView());
        // Parts are joined by a spaced dash: errorCode -2 with description X begins the text as
        // "errorCode: -2    -    desc: X", then the url and original URL follow.
        StringBuilder builder = new StringBuilder();
        builder.append("errorCode: ");
        builder.append(errorCode);
        builder.append("    -    ");
        builder.append("desc: ");
        builder.append(description);
        builder.append("    -    ");
        builder.append("url: ");
        builder.append(failingUrl);
        builder.append("    -    ");
        builder.append("webView.getOriginalUrl(): ");
        builder.append(webView.getOriginalUrl());
        event.setSurveyWebviewErrorInfo(builder.toString());
        getEventLogger().logEvent(event);
    }

    @Override
    public void setParams(Map<String, String> params) {
        super.setParams(params);
        readSurveyParams(params);
    }

    /** A new screen gets its params here (AppScreen.attach), one shown again through setParams. */
    @Override
    public void init(ScreenGlobals globals, Map<String, String> params) {
        super.init(globals, params);
        readSurveyParams(params);
    }

    /**
     * All four fields are overwritten on each call; Map.get gives null for an absent key, so
     * params lacking a key clear the old value.
     */
    private void readSurveyParams(Map<String, String> params) {
        this.surveyId = params.get("surveyId");
        this.surveyUrl = params.get("surveyUrl");
        this.completedUrl = params.get("completedUrl");
        this.terminatedUrl = params.get("terminatedUrl");
        validateParams();
    }

    @Override
    public void bindStatusCallback() {
        this.webView.setStatusCallback(this);
    }

    /**
     * Only ever sets missingParams and never clears it, so after one params set lacks surveyId or
     * surveyUrl the screen keeps treating them as missing.
     */
    public final void validateParams() {
        if (StringUtils.isEmpty(this.surveyId)) {
            this.missingParams = true;
        } else if (StringUtils.isEmpty(this.surveyUrl)) {
            this.missingParams = true;
        }
    }

    /**
     * Does nothing without an activity; with missing params it creates the single-button alert
     * unless exitPromptDialog is already showing.
     */
    public final void confirmExitIfNeeded() {
        if (getBaseActivity() == null) {
            return;
        }
        if (this.missingParams) {
            Dialog dialog = this.exitPromptDialog;
            if (dialog == null || !dialog.isShowing()) {
                this.dialogManager.createDialog(false, getString(R.string.survey_screen_exitprompt_btn_positive), getString(com.melmetro.R.string.common_alert_generic), getString(R.string.survey_screen_exitprompt_btn_positive), reference -> exitAfterPrompt(reference), null);
            }
        }
    }

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap favicon) {
        super.onPageStarted(webView, url, favicon);
    }

    public final void reportAbandoned() {
        EventData event = new EventData(317, 25);
        event.setScreen(178);
        event.setElement(317);
        event.setAction(25);
        event.setSurveyId(this.surveyId);
        event.setSurveyUrl(this.surveyUrl);
        event.setSurveyWebviewCurrentUrl(this.webView.getUrlFromActualWebView());
        if (!StringUtils.isEmpty(this.completedUrl)) {
            event.setSurveyCompletedUrl(this.completedUrl);
        }
        if (!StringUtils.isEmpty(this.terminatedUrl)) {
            event.setSurveyTerminatedUrl(this.terminatedUrl);
        }
        getEventLogger().logEvent(event);
    }

    @Override
    public AppScreen.BackPressedState onBackPressed() {
        if (this.exitConfirmed) {
            reportAbandoned();
            return AppScreen.BackPressedState.PERFORM_SCREEN_BACK;
        } else if (!TypeUtils.isEmpty(this.completedUrl) && this.webView.getUrlFromActualWebView().contains(this.completedUrl)) {
            reportAbandoned();
            return AppScreen.BackPressedState.PERFORM_SCREEN_BACK;
        } else {
            requestExit();
            return AppScreen.BackPressedState.DONT_GO_BACK;
        }
    }

    /**
     * true and false choose two different event types; the outcome URLs are attached only when
     * non-empty.
     */
    public final void reportSurveyResult(boolean completed) {
        EventData event = new EventData();
        event.setScreen(178);
        event.setElement(384);
        if (completed) {
            event.setEventType(900002);
        } else {
            event.setEventType(900003);
        }
        event.setSurveyId(this.surveyId);
        event.setSurveyUrl(this.surveyUrl);
        event.setSurveyWebviewCurrentUrl(this.webView.getUrlFromActualWebView());
        if (!StringUtils.isEmpty(this.completedUrl)) {
            event.setSurveyCompletedUrl(this.completedUrl);
        }
        if (!StringUtils.isEmpty(this.terminatedUrl)) {
            event.setSurveyTerminatedUrl(this.terminatedUrl);
        }
        getEventLogger().logEvent(event);
    }

    /**
     * completedUrl is checked first, so a URL containing both markers counts as completed, and
     * each matching URL seen logs another event. The method returns false in every case.
     */
    @Override
    public boolean shouldHandleUrl(WebView view, String urlString) {
        if (!StringUtils.isEmpty(urlString)) {
            if (!StringUtils.isEmpty(this.completedUrl) && urlString.contains(this.completedUrl)) {
                reportSurveyResult(true);
            } else if (!StringUtils.isEmpty(this.terminatedUrl) && urlString.contains(this.terminatedUrl)) {
                reportSurveyResult(false);
            }
        }
        return false;
    }

    /**
     * When the dialog is shown, the buttons only record the choice; the removal itself happens in
     * finishIfConfirmed, passed as the last callback.
     */
    public final void requestExit() {
        // Prompt before leaving; otherwise close the screen right away.
        if (this.dialogManager != null && getBaseActivity() != null && isVisible()) {
            this.dialogManager.createConfirmOrDenyDialog(true, getString(R.string.survey_screen_exitprompt_title), getString(R.string.survey_screen_exitprompt_desc), getString(R.string.survey_screen_exitprompt_btn_positive), reference -> confirmLeave(reference), getString(R.string.survey_screen_exitprompt_btn_negative), reference -> cancelLeave(reference), () -> finishIfConfirmed());
            return;
        }
        removeScreen();
    }

    @Override
    public void onScreenDidShow() {
        // The base class finishes showing the screen before the missing-params check runs.
        super.onScreenDidShow();
        confirmExitIfNeeded();
    }
}
