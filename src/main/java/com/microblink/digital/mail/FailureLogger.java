/*
 * Logs each failure passed to this Tasks failure listener as an error through Timberland, skipping
 * null exceptions.
 */
package com.microblink.digital.mail;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;
import com.microblink.core.Timberland;

public final class FailureLogger implements OnFailureListener {

    @Override
    public void onFailure(@NonNull Exception e) {
        if (e != null) {
            Timberland.e(e);
        }
    }
}
