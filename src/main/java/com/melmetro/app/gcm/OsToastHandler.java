/*
 * Shows a push message's text as a custom toast, centred vertically and set to the long duration,
 * then shows it again several times on the inherited handler so it stays visible longer. accepts
 * takes only messages that have text. process returns Progress.Pause when getting the inflater
 * service throws, and Progress.Continue otherwise.
 */
package com.melmetro.app.gcm;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melmetro.app.R;
import com.melmetro.app.fetchers.api.skapi.PushMessage;

public class OsToastHandler extends PushEventHandler {

    public final static String LOG_TAG = OsToastHandler.class.getSimpleName();

    @Override
    public boolean accepts(PushMessage pushMessage) {
        if (pushMessage.message != null)
            return true;
        return false;
    }

    @Override
    public Progress process(PushMessage pushMessage) {
        LayoutInflater inflater;
        try {
            inflater = (LayoutInflater) getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
        } catch (Throwable t) {
            Log.e(LOG_TAG, "inflate error", t);
            return Progress.Pause;
        }
        // The layout is inflated with no parent, because the toast takes it as its own view.
        View layout = inflater.inflate(R.layout.toast_notification, null);

        ImageView image = (ImageView) layout.findViewById(R.id.toast_image);
        image.setImageResource(R.drawable.icon);
        TextView text = (TextView) layout.findViewById(R.id.toast_text);
        text.setText(pushMessage.message);

        Toast toast = new Toast(getContext());
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        showToast(getHandler(), toast);
        return Progress.Continue;
    }

    private void showToast(final Handler handler, final Toast toast) {

        // With these values the toast is shown at about 0, 1850 and 3700 ms. The run at about 5550
        // ms finds count equal to 3, skips the loop, and does not post again.
        int SHOW_DELAY = 1850;
        int NUM_TIMES = 3;

        // Re-shows the toast a fixed number of times to keep it on screen longer
        handler.post(new Runnable() {
            int count = 0;

            @Override
            public void run() {
                // The loop body always returns, so each run shows the toast at most once and then
                // schedules the next run on the same Runnable.
                while (count < NUM_TIMES) {
                    try {
                        toast.show();
                        handler.postDelayed(this, SHOW_DELAY);
                        count++;
                        return;
                    } catch (Exception e) {
                        return;
                    }
                }
            }
        });
        handler.sendEmptyMessage(0);
    }
}
