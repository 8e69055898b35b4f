package com.melmetro.app.application.dialog;

import android.app.Activity;
import android.content.res.Resources;

import androidx.fragment.app.FragmentActivity;

import com.melmetro.app.R;
import com.melmetro.app.application.AppActivityManager;
import com.melmetro.app.fetchers.DataResponse;

import java.lang.ref.WeakReference;

/**
 * Shows SKDialogFragment alerts over the activity that is currently resumed. Nothing is shown (and
 * null is returned) while no activity that can host fragments is resumed.
 */
public class DialogsManager {

    public interface DialogButtonClickListener {
        void onClick(WeakReference<SKDialogFragment> dialogRef);
    }

    private final AppActivityManager activityMgr;
    private final Resources resources;

    public DialogsManager(AppActivityManager activityMgr, Resources resources) {
        this.activityMgr = activityMgr;
        this.resources = resources;
    }

    public SKDialogFragment createDialog(boolean cancelable, String title, String message, String buttonText,
                                         DialogButtonClickListener buttonListener, SKDialogFragment.DialogListener dismissListener) {
        return show(SKDialogFragment.newInstance(cancelable, title, message, buttonText, buttonListener, null, null, dismissListener));
    }

    public SKDialogFragment createConfirmOrDenyDialog(boolean cancelable, String title, String message,
                                                      String confirmText, DialogButtonClickListener confirmListener,
                                                      String denyText, DialogButtonClickListener denyListener,
                                                      SKDialogFragment.DialogListener dismissListener) {
        return show(SKDialogFragment.newInstance(cancelable, title, message, confirmText, confirmListener, denyText, denyListener, dismissListener));
    }

    /**
     * A plain alert with an OK button that closes it.
     */
    public SKDialogFragment createOkDialog(String title, String message) {
        return createDialog(true, title, message, resources.getString(R.string.common_alert_ok), SKDialogFragment::dismissDialog, null);
    }

    public SKDialogFragment createSorryDialog(String message) {
        return createOkDialog(resources.getString(R.string.common_alert_sorry), message);
    }

    public void showGenericError() {
        createSorryDialog(resources.getString(R.string.common_alert_generic));
    }

    /**
     * Shows the message for a failed response; responses that call for no alert show nothing.
     */
    public void showError(DataResponse response) {
        String message = getErrorMessage(response);
        if (message != null) {
            createSorryDialog(message);
        }
    }

    public void showError(network.ApiResponse2 response) {
        String message = getErrorMessage(response);
        if (message != null) {
            createSorryDialog(message);
        }
    }

    public void showError(com.melmetro.fetchers.DataResponse response) {
        String message = getErrorMessage(response);
        if (message != null) {
            createSorryDialog(message);
        }
    }

    /**
     * 403 gives no message; 5xx the outage text; client error 2 the no-network text, 5 none;
     * anything else the generic text.
     */
    public String getErrorMessage(DataResponse response) {
        return messageFor(response.httpStatusCode, response.clientError != null ? response.clientError.code : null);
    }

    public String getErrorMessage(network.ApiResponse2 response) {
        return messageFor(response.httpStatusCode, response.errorCode != 0 ? response.errorCode : null);
    }

    public String getErrorMessage(com.melmetro.fetchers.DataResponse response) {
        return messageFor(response.getStatusCode(), response.clientError != null ? response.clientError.code : null);
    }

    private String messageFor(int statusCode, Integer clientErrorCode) {
        if (statusCode == 403) {
            return null;
        } else if (statusCode >= 500) {
            return resources.getString(R.string.common_alert_service_outage);
        } else if (clientErrorCode != null && clientErrorCode == 2) {
            return resources.getString(R.string.common_alert_no_network);
        } else if (clientErrorCode != null && clientErrorCode == 5) {
            return null;
        }
        return resources.getString(R.string.common_alert_generic);
    }

    private SKDialogFragment show(SKDialogFragment fragment) {
        Activity activity = activityMgr != null ? activityMgr.getCurrentActivity() : null;
        if (!(activity instanceof FragmentActivity) || activity.isFinishing()) {
            return null;
        }
        ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction()
                .add(fragment, SKDialogFragment.TAG)
                .commitAllowingStateLoss();
        return fragment;
    }
}
