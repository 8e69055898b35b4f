/*
 * A broadcast receiver whose onReceive returns at once, leaving both the context and the intent
 * unused.
 */
package com.melmetro.app.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class LogLevelBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Intentionally does nothing.
    }
}
