/*
 * Panel showing a signal indicator for presence detection and a button that opens a help dialog.
 * The indicator image follows event names, both the one given at construction and each one
 * delivered through onNotification. The dialog is built on the first button click and reused;
 * dialogShown keeps it from being shown twice and is cleared only by its OK button, since the
 * dialog cannot be cancelled. Its message is picked each time it is shown, from the app config,
 * the recorder's state or a default string.
 */
package com.melmetro.app.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.melmetro.app.R;
import com.melmetro.app.application.AppConfig;
import com.melmetro.app.presence.PresenceRecorder;
import com.melmetro.app.util.INotificationObserver;

import com.melmetro.app.graphics.ButtonDrawableFactory;

import java.util.HashMap;

@Instrumented
public class SKSignalView extends RelativeLayout implements INotificationObserver {
    public PresenceRecorder audioThreadController;
    public AlertDialog alertDialog;
    public View.OnClickListener buttonClickListener;
    public boolean dialogShown = false;
    public DialogInterface.OnClickListener dialogClickListener;
    public ImageView signalButton;
    public ImageView signalIndicator;

    public SKSignalView(Context context, ButtonDrawableFactory buttonFactory, String lastEvent, PresenceRecorder presenceRecorder) {
        super(context);
        // Both listeners are created before initView, which attaches buttonClickListener to the
        // button; the dialog listener is read only when the dialog is first built.
        this.buttonClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view == SKSignalView.this.signalButton) {
                    if (SKSignalView.this.alertDialog == null) {
                        // Built once with the dialog listener on its OK button; later clicks reuse
                        // it.
                        SKSignalView.this.alertDialog = new AlertDialog.Builder(SKSignalView.this.getContext()).setTitle(SKSignalView.this.getResources().getString(R.string.settings_screen_presence_title)).setCancelable(false).setPositiveButton(SKSignalView.this.getResources().getString(R.string.common_alert_ok), SKSignalView.this.dialogClickListener).create();
                    }
                    if (!SKSignalView.this.dialogShown) {
                        // Message priority: configured help text first, then the detection error
                        // text if the recorder has finished, otherwise the standard help text.
                        if (AppConfig.get().presenceHelpText != null) {
                            SKSignalView.this.alertDialog.setMessage(AppConfig.get().presenceHelpText);
                        } else if (SKSignalView.this.audioThreadController.isFinished()) {
                            SKSignalView.this.alertDialog.setMessage(SKSignalView.this.getResources().getString(R.string.settings_screen_presence_detection_error));
                        } else {
                            SKSignalView.this.alertDialog.setMessage(SKSignalView.this.getResources().getString(R.string.settings_screen_presence_help));
                        }
                        SKSignalView.this.alertDialog.show();
                        SKSignalView.this.dialogShown = true;
                    }
                }
            }
        };
        this.dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // Acts only on clicks from this view's own dialog; resetting dialogShown lets the
                // next button click show it again.
                if (dialogInterface == SKSignalView.this.alertDialog) {
                    SKSignalView.this.alertDialog.dismiss();
                    SKSignalView.this.dialogShown = false;
                }
            }
        };
        this.audioThreadController = presenceRecorder;
        initView(context, buttonFactory, lastEvent);
    }

    public final void initView(Context context, ButtonDrawableFactory buttonFactory, String lastEvent) {
        ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.sk_signal_view, this, true);
        this.signalButton = (ImageView) findViewById(R.id.sk_signal_button);
        // The decoded button bitmap is handed to the factory, and the drawable it returns becomes
        // the button image.
        Drawable drawable = buttonFactory.createButtonDrawable(BitmapFactoryInstrumentation.decodeResource(context.getResources(), R.drawable.signal_indicator_button));
        this.signalButton.setImageDrawable(drawable);
        this.signalIndicator = (ImageView) findViewById(R.id.sk_signal_indicator);
        setIndicatorImage(lastEvent);
        this.signalButton.setOnClickListener(this.buttonClickListener);
    }

    private void setIndicatorImage(String lastEvent) {
        // Null events are ignored, and names other than the three below leave the current image in
        // place; for example PresenceControllerDetectedCode shows the full indicator and a lost
        // signal shows the low one.
        if (lastEvent != null && this.signalIndicator != null) {
            switch (lastEvent) {
                case "PresenceControllerDetectedSignalLost":
                    this.signalIndicator.setImageResource(R.drawable.signal_indicator_low);
                    break;
                case "PresenceControllerDetectedCode":
                    this.signalIndicator.setImageResource(R.drawable.signal_indicator_full);
                    break;
                case "PresenceControllerDetectedSignal":
                    this.signalIndicator.setImageResource(R.drawable.signal_indicator_medium);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onNotification(String event, HashMap<String, Object> args) {
        // Every notification this observer receives is passed on by its event name; args are not
        // used.
        setIndicatorImage(event);
    }
}
