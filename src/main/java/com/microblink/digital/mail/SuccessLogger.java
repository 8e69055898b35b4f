/*
 * Logs the string form of each non-null task result at debug level through Timberland; null
 * results are skipped.
 */
package com.microblink.digital.mail;

import androidx.annotation.Nullable;

import com.google.android.gms.tasks.OnSuccessListener;
import com.microblink.core.Timberland;

public final class SuccessLogger<T> implements OnSuccessListener<T> {

    @Override
    public void onSuccess(@Nullable T out) {
        if(out != null) {
            Timberland.d(out.toString());
        }
    }
}
