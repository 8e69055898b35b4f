/*
 * Shows a yes/not-really prompt whose question text comes from the overlay spec, and then chains
 * into one of two follow-up confirm-or-deny dialogs. A yes answer opens the secondary dialog,
 * whose sure answer routes skUrl. A no answer opens the survey dialog, whose sure answer routes
 * surveyUrl. Every answer logs an EventData built from a fixed element id and an action number.
 * initialize must run before createView, because it sets up the router, the dialog manager and the
 * question strings that the view and the handlers read.
 */
package app.bravanix;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.overlay6.AbstractOverlay;

import analytics.EventData;

import com.melmetro.app.R;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.application.dialog.DialogsManager;
import com.melmetro.app.application.dialog.SKDialogFragment;
import com.melmetro.app.fetchers.api.skapi.OverlaySpec;
import com.melmetro.app.url.DeepLinkRouter;
import com.melmetro.app.util.NullUtils;
import com.melmetro.app.util.StringUtils;

import java.lang.ref.WeakReference;

/**
 * Each follow-up dialog is shown only after the primer overlay answers, and showing it also
 * dismisses this overlay.
 */
public class ActiveUserEngagementOverlay extends AbstractOverlay {

    public View view;
    public DeepLinkRouter urlRouter;
    public DialogsManager dialogManager;

    public String primerQuestion;
    public int primerYesCode;
    public int primerNoCode;

    public String secondaryQuestion;
    public int secondarySureCode;
    public int secondaryNotNowCode;

    public String surveyQuestion;
    public int surveySureCode;
    public int surveyNotNowCode;
    public String surveyUrl;

    public String skUrl;

    @Override
    public void initialize(ScreenGlobals globals, OverlaySpec spec) {
        super.initialize(globals, spec);
        // The router is built once here and shared by the survey and secondary handlers, so it
        // stays null if initialize is skipped.
        urlRouter = globals.urlHandler.createRouter();
        dialogManager = globals.dialogController;

        // This must follow super.initialize, because loadSpecFields reads the inherited spec field
        // rather than the spec parameter.
        loadSpecFields();
    }

    @Override
    public View createView(Context context) {
        // The view is kept in a field because buildView returns it, so buildView yields null until
        // createView has run.
        view = super.createView(context);

        Button yesButton = view.findViewById(R.id.positive_button);
        Button noButton = view.findViewById(R.id.negative_button);

        TextView title = view.findViewById(R.id.dialog_title);
        title.setText(primerQuestion);

        yesButton.setText(R.string.common_button_yes);
        noButton.setText(R.string.common_button_not_really);

        yesButton.setOnClickListener(this::onPrimerYesClicked);
        noButton.setOnClickListener(this::onPrimerNoClicked);

        return view;
    }

    private void onPrimerYesClicked(View view) {
        // Positive answers log action 8 and negative answers log action 48, each paired with the
        // element id set in loadSpecFields.
        EventData eventData = new EventData(primerYesCode, 8);
        requireEventLogger().logEvent(eventData);
        // The primer overlay is not dismissed here, because showSecondaryDialog does that after
        // building the dialog.
        showSecondaryDialog();
    }

    private void onPrimerNoClicked(View view) {
        EventData eventData = new EventData(primerNoCode, 48);
        requireEventLogger().logEvent(eventData);
        showSurveyDialog();
    }

    private void onSurveySure(WeakReference<SKDialogFragment> dialogRef) {
        EventData eventData = new EventData();
        eventData.setAction(8);
        eventData.setElement(surveySureCode);
        requireEventLogger().logEvent(eventData);
        // A null or empty survey URL skips routing, but the dialog is still dismissed below.
        if (!StringUtils.isNullOrEmpty(surveyUrl)) {
            urlRouter.handleUrl(surveyUrl);
        }
        SKDialogFragment.dismissDialog(dialogRef);
    }

    private void onSurveyNotNow(WeakReference<SKDialogFragment> dialogRef) {
        EventData eventData = new EventData();
        eventData.setAction(48);
        eventData.setElement(surveyNotNowCode);
        requireEventLogger().logEvent(eventData);
        SKDialogFragment.dismissDialog(dialogRef);
    }

    /**
     * The context comes from the lambda in showSecondaryDialog, since the dialog callback supplies
     * only the dialog reference.
     */
    private void onSecondarySure(Context context, WeakReference<SKDialogFragment> dialogRef) {
        EventData eventData = new EventData();
        eventData.setAction(8);
        eventData.setElement(secondarySureCode);
        requireEventLogger().logEvent(eventData);
        openSkUrl(context);
        SKDialogFragment.dismissDialog(dialogRef);
    }

    private void onSecondaryNotNow(WeakReference<SKDialogFragment> dialogRef) {
        EventData eventData = new EventData();
        eventData.setAction(48);
        eventData.setElement(secondaryNotNowCode);
        requireEventLogger().logEvent(eventData);
        SKDialogFragment.dismissDialog(dialogRef);
    }

    public final void showSurveyDialog() {
        // The dialog is built only while the context is still reachable and a dialog manager
        // exists; otherwise the user sees no follow-up.
        if (!NullUtils.isReferenceCleared(contextRef) && !NullUtils.isNull(dialogManager)) {
            final Context context = contextRef.get();
            dialogManager.createConfirmOrDenyDialog(
                    false,
                    null,
                    surveyQuestion,
                    context.getString(R.string.common_button_sure),
                    this::onSurveySure,
                    context.getString(R.string.common_button_no_thanks),
                    this::onSurveyNotNow,
                    null
            );
        }
        // The dismissal runs in both branches, so the primer overlay closes even when no survey
        // dialog could be shown.
        dismiss();
    }

    public final void showSecondaryDialog() {
        if (!NullUtils.isReferenceCleared(contextRef) && !NullUtils.isNull(dialogManager)) {
            final Context context = contextRef.get();
            // A lambda is used instead of a method reference so that the already resolved context
            // reaches onSecondarySure along with the dialog reference.
            dialogManager.createConfirmOrDenyDialog(
                    false,
                    null,
                    secondaryQuestion,
                    context.getString(R.string.common_button_sure),
                    ref -> onSecondarySure(context, ref),
                    context.getString(R.string.common_button_not_now),
                    this::onSecondaryNotNow,
                    null
            );
        }
        dismiss();
    }

    /**
     * The element ids are fixed and do not come from the spec: primer 347/348, survey 349/350,
     * secondary 351/352, each listed as a positive/negative pair.
     */
    public void loadSpecFields() {
        // Analytics element ids reported for each answer
        primerYesCode = 347;
        primerNoCode = 348;
        secondarySureCode = 351;
        secondaryNotNowCode = 352;
        surveySureCode = 349;
        surveyNotNowCode = 350;
        primerQuestion = spec.activeUserEngagementPrimerQuestion;
        secondaryQuestion = spec.activeUserEngagementSecondaryQuestion;
        surveyQuestion = spec.activeUserEngagementSurveyQuestion;
        surveyUrl = spec.activeUserEngagementSurveyUrl;
        skUrl = spec.activeUserEngagementSkUrl;
    }

    public void openSkUrl(Context context) {
        // The context parameter is unused, and routing depends only on the router and skUrl loaded
        // in initialize.
        urlRouter.handleUrl(skUrl);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.active_user_engagement_overlay;
    }

    @Override
    public View buildView() {
        return view;
    }
}
