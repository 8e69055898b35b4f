/*
 * Writes the string result of a finished Play services task to the debug log when it is non-empty.
 * If reading the result throws, it logs the exception instead.
 */
package com.microblink.internal.services.logs;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.microblink.core.Timberland;
import com.microblink.core.internal.StringUtils;

/**
 * Called once a log for product intel service has been completed.
 */
public final class LoggingCompleteListener implements OnCompleteListener<String> {

    @Override
    public void onComplete(@NonNull Task<String> task) {
        try {
            // getResult throws when the task failed or was cancelled, and the catch keeps that
            // from escaping the callback.
            final String string = task.getResult();
            if (!StringUtils.isNullOrEmpty(string)) Timberland.d(string);
        } catch (Exception e) {
            Timberland.e(e);
        }
    }
}
