package app.deeplink;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import com.melmetro.app.activities.BaseActivity;
import com.melmetro.app.application.AppActivityManager;
import com.melmetro.app.url.UrlHandler;

/**
 * ActionSheetAction
 *
 * Handles sk://actionsheet?title=Select&options=flavor;pig;caffeine&cancel_index=2
 *
 * to show an action sheet with the title and options from parameters. The option at
 * cancel_index (if above 0) is left out of the list.
 * When an option is selected, the callback is invoked with its index.
 */
public class ActionSheetAction extends UrlHandler implements
        DialogInterface.OnClickListener, DialogInterface.OnDismissListener {

    public static final String ACTION_SHEET_NAME = "actionsheet";

    public static final String TITLE_KEY = "title";
    public static final String OPTIONS_KEY = "options";
    public static final String CANCEL_INDEX_KEY = "cancel_index";

    public static final String CALLBACK_KEY = "callback";

    // non-null, immutable
    public AppActivityManager activityManager;

    // Temp info
    public AlertDialog alertDialog;
    public int selectedIndex = -1;
    private int removedIndex = -1;


    /**
     * Constructor
     *
     * @param activityManager the object we'll use to find the current activity
     */
    public ActionSheetAction(AppActivityManager activityManager) {
        this.activityManager = activityManager;
        this.isAsync = true;
    }


    //--------------------------------------------------------------------------
    // Cleanup
    //--------------------------------------------------------------------------

    @Override
    public void detachWebView() {
        super.detachWebView();

        if (this.alertDialog != null) {
            this.selectedIndex = -1;
            this.alertDialog.dismiss();
        }
    }


    //--------------------------------------------------------------------------
    // UrlHandler
    //--------------------------------------------------------------------------

    @Override
    public UrlHandler clone() {
        return new ActionSheetAction(this.activityManager);
    }


    @Override
    public void execute() {
        BaseActivity activity = this.activityManager.getForegroundActivity();
        if (activity == null) {
            unregisterFromRouter();
            return;
        }

        // Parse parameters
        String title = params.get(TITLE_KEY);
        int cancelIndex = -1;
        removedIndex = -1;

        String cancelIndexStr = params.get(CANCEL_INDEX_KEY);
        if (cancelIndexStr != null) {
            cancelIndex = Integer.parseInt(cancelIndexStr);
        }

        String[] options = null;
        String optionsStr = params.get(OPTIONS_KEY);
        if (optionsStr != null) {
            options = optionsStr.split(";");

            if (cancelIndex > 0 && cancelIndex < options.length) {
                String[] newOptions = new String[options.length - 1];
                int i = 0;
                for (int j = 0; j < options.length; j++) {
                    if (j != cancelIndex) {
                        newOptions[i] = options[j];
                        i++;
                    }
                }

                options = newOptions;
                removedIndex = cancelIndex;
            }
        }

        // If title is null, use empty string to indicate we don't want a title
        if (title == null) {
            title = "";
        }

        // Build dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);

        if (options != null && options.length > 0) {
            builder.setItems(options, this);

            if (alertDialog != null) {
                alertDialog.setOnDismissListener(null);
            }

            alertDialog = builder.create();
            alertDialog.setOnDismissListener(this);

            alertDialog.show();
        }
        else {
            unregisterFromRouter();
        }
    }


    //--------------------------------------------------------------------------
    // DialogInterface callbacks
    //--------------------------------------------------------------------------

    /**
     * Called when an item has been selected.
     *
     * @param which the selected option index
     */
    @Override // DialogInterface.OnClickListener
    public void onClick(DialogInterface dialog, int which) {
        if (dialog == alertDialog) {
            selectedIndex = (removedIndex >= 0 && which >= removedIndex) ? which + 1 : which;
            dialog.dismiss();
        }
    }


    /**
     * Called when the dialog has been dismissed, after a selection or without one.
     */
    @Override // DialogInterface.OnDismissListener
    public void onDismiss(DialogInterface dialog) {
        if (dialog == alertDialog) {
            alertDialog.setOnDismissListener(null);
            alertDialog = null;

            if (selectedIndex >= 0) {
                invokeCallback(CALLBACK_KEY, selectedIndex);
            }
            else {
                unregisterFromRouter();
            }
        }
    }
}
