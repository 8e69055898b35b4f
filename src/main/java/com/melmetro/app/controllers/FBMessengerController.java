/*
 * Shares a link through the Facebook SDK's Messenger MessageDialog and tells a caller whether the
 * dialog closed with success. The constructor builds a CallbackManager and registers the dialog's
 * result callback under request code 25. presentDialogWithParams adds this object as a result
 * listener on the BaseActivity and shows the dialog. When that activity delivers code 25,
 * onActivityResult removes the listener and passes the result to the CallbackManager, which fires
 * the registered callback and so reaches notifyCallback. The activity and the caller's callback
 * are held only through weak references.
 */
package com.melmetro.app.controllers;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import androidx.annotation.NonNull;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.MessageDialog;
import com.melmetro.app.activities.BaseActivity;
import com.melmetro.app.activities.IActivityResultListener;
import com.melmetro.app.util.SKAssertion;

import java.lang.ref.WeakReference;

public class FBMessengerController
    implements
            IActivityResultListener
{
    public FBMessengerController(final Activity context)
    {
        appActivityRef = new WeakReference<Activity>(context);

        callbackManager = CallbackManager.Factory.create();

        // The dialog is tied to the activity passed in; the 25 registered below is the request
        // code onActivityResult watches for.
        messageDialog = new MessageDialog(context);

        // Register publish callback with the dialog
        messageDialog.registerCallback(
                callbackManager,
                new FacebookCallback<Sharer.Result>()
                {
                    @Override
                    public void onSuccess(Sharer.Result result)
                    {
                        notifyCallback(true);
                    }

                    @Override
                    public void onCancel()
                    {
                        notifyCallback(false);
                    }

                    @Override
                    public void onError(FacebookException exception)
                    {
                        notifyCallback(false);
                    }
                },
                25);
    }

    public void destroy()
    {
        ((BaseActivity)getActivity()).removeActivityResultListener(this);
    }

    private Activity getActivity()
    {
        return appActivityRef.get();
    }

    /**
     * When this is false, presentDialogWithParams shows nothing, adds no listener and never calls
     * the callback.
     */
    public static boolean isFBMessengerInstalled()
    {
        return MessageDialog.canShow(ShareLinkContent.class);
    }

    public void presentDialogWithParams(
            @NonNull  String link,
                      String name,
                      String description,
                      String pictureUrl,
            @NonNull  IFBMessengerControllerCallback fbMessengerControllerCallback)
    {
        SKAssertion.assertTrue(link != null, "link cannot be null when presenting FB message dialog");
        SKAssertion.assertTrue(fbMessengerControllerCallback != null, "callback cannot be null when presenting FB message dialog");

        if (isFBMessengerInstalled())
        {
            // Held weakly, so a caller that has already been collected gets no outcome.
            fbMessengerCallbackRef =
                    new WeakReference<IFBMessengerControllerCallback>(fbMessengerControllerCallback);

            ((BaseActivity)getActivity()).addActivityResultListener(this);

            // Create share content
            // The share SDK in use builds the link card (title, description, picture) from the
            // page at the link itself; it no longer takes pictureUrl, name and description.
            ShareLinkContent content = new ShareLinkContent.Builder().
                    setContentUrl(Uri.parse(link)).
                    build();

            messageDialog.show(content);
        }
    }

    /**
     * Success comes only from onSuccess, while cancel and error both report failure. The reference
     * is cleared afterwards, so each presentation reports at most once.
     */
    private void notifyCallback(boolean success)
    {
        if (fbMessengerCallbackRef != null)
        {
            IFBMessengerControllerCallback callback = fbMessengerCallbackRef.get();
            if (callback != null)
            {
                if (success)
                {
                    callback.onFacebookMessageDialogCloseSuccess();
                }
                else
                {
                    callback.onFacebookMessageDialogCloseFailure();
                }
            }
        }

        fbMessengerCallbackRef = null;
    }

    @Override
    public void onActivityResult(
            BaseActivity activity,
            int requestCode,
            int resultCode,
            Intent data)
    {
        // Other request codes are ignored. The listener is removed first, so later results on the
        // same activity no longer reach this object.
        if (requestCode == 25)
        {
            ((BaseActivity)getActivity()).removeActivityResultListener(this);

            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    // maintain reference to application activity
    private WeakReference<Activity> appActivityRef;
    /**
     * Null when no dialog outcome is pending.
     */
    private WeakReference<IFBMessengerControllerCallback> fbMessengerCallbackRef;

    private CallbackManager callbackManager;
    private MessageDialog messageDialog;
}
