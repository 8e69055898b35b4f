package app.deeplink;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import com.melmetro.app.activities.BaseActivity;
import com.melmetro.app.application.AppActivityManager;
import com.melmetro.app.url.DeepLinkRouter;
import com.melmetro.app.url.UrlHandler;
import com.melmetro.app.url.UrlHandlerListener;
import com.melmetro.app.url.UrlRouterFactory;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * CustomActionSheetAction
 *
 * This is the sk://custom_action_sheet?title=foo&option0=Hello&sklink0=sk://profile&option1=Bang&sklink1=sk://settings
 *
 * to show an action sheet with the title and options from parameters. It is similar to the
 * actionsheet:// action, but rather than calling a URL callback, we follow the sklink given for
 * each option. Option N is read from "optionN" and its link from "sklinkN"; "cancel_text" adds a
 * cancel button.
 */
public class CustomActionSheetAction extends UrlHandler implements
        DialogInterface.OnClickListener, DialogInterface.OnDismissListener, UrlHandlerListener{

    public static final String CUSTOM_ACTION_SHEET_NAME = "custom_action_sheet";

    public static final String TITLE_KEY = "title";
    public static final String CANCEL_TEXT_KEY = "cancel_text";

    public static final String OPTION_PREFIX = "option";
    public static final String SKLINK_PREFIX = "sklink";

    // non-null, immutable
    public AppActivityManager activityManager;
    public WeakReference<UrlRouterFactory> dispatcherFactoryRef;

    // Temp info
    public AlertDialog alertDialog;
    public int selectedIndex = -1;
    public DeepLinkRouter actionDispatcher; // router following the selected sklink


    /**
     * Constructor
     *
     * @param activityManager the object we'll use to find the current activity
     * @param dispatcherFactory creates the router that follows the selected sklink
     */
    public CustomActionSheetAction(AppActivityManager activityManager, UrlRouterFactory dispatcherFactory) {
        this.activityManager = activityManager;
        this.dispatcherFactoryRef = new WeakReference<>(dispatcherFactory);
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


    @Override
    public void onHandlerRemoved() {
        unregisterFromRouter();
    }


    //--------------------------------------------------------------------------
    // UrlHandler
    //--------------------------------------------------------------------------

    @Override
    public UrlHandler clone() {
        return new CustomActionSheetAction(this.activityManager, this.dispatcherFactoryRef.get());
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

        // Parse the options
        ArrayList<String> options = new ArrayList<String>();
        while (true) {
            String option = getOption(options.size());
            if (option != null) {
                options.add(option);
            }
            else {
                break;
            }
        }

        // If title is null, use empty string to indicate we don't want a title
        if (title == null) {
            title = "";
        }

        // Build dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);

        if (options.size() > 0) {
            String[] optionsArray = new String[options.size()];
            options.toArray(optionsArray);
            builder.setItems(optionsArray, this);

            String cancelText = params.get(CANCEL_TEXT_KEY);
            if (cancelText != null && cancelText.length() > 0) {
                // The null listener makes clicking cancel just dismiss the alert
                builder.setNegativeButton(cancelText, null);
            }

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


    public final String getOption(int i) {
        String optionKey = OPTION_PREFIX + i;
        return params.get(optionKey);
    }


    public final String getSklink(int i) {
        String sklinkKey = SKLINK_PREFIX + i;
        return params.get(sklinkKey);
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
            selectedIndex = which;
            dialog.dismiss();
        }
    }


    /**
     * Called when the dialog has been dismissed.
     *
     * Follows the sklink of the selected option with a new router that reports back to this
     * handler, or unregisters when there is no link to follow.
     */
    @Override // DialogInterface.OnDismissListener
    public void onDismiss(DialogInterface dialog) {
        if (dialog == alertDialog) {
            alertDialog.setOnDismissListener(null);
            alertDialog = null;

            final String sklink = getSklink(selectedIndex);
            if (sklink != null) {
                UrlRouterFactory factory = dispatcherFactoryRef.get();
                if (factory != null) {
                    // Keep the DeepLinkRouter around while the link is in progress
                    actionDispatcher = factory.createRouter();
                    actionDispatcher.setHandlerListener(this);
                    actionDispatcher.handleUrl (sklink);
                }
                else {
                    unregisterFromRouter();
                }
            }
            else {
                unregisterFromRouter();
            }

        }
    }
}
