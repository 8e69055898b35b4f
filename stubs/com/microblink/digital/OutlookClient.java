package com.microblink.digital;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.microblink.core.InitializeCallback;
import com.microblink.core.ScanResults;

import java.util.List;

/**
 * Stand-in for the e-receipt SDK's Outlook mail client. The real client signs in through the
 * Microsoft identity library, which no registry here serves at a fitting version, so this one
 * reports at construction that Outlook is unavailable; sign-in and message reads fail, while
 * logout and clearing the last-checked time succeed (there is nothing stored to clear).
 */
public final class OutlookClient {

    private final Context context;
    private final int authConfigResId;
    private int dayCutoff;

    public OutlookClient(@NonNull Context context, int authConfigResId, @NonNull InitializeCallback callback) {
        this.context = context.getApplicationContext();
        this.authConfigResId = authConfigResId;
        callback.onException(unavailable());
    }

    private static Exception unavailable() {
        return new IllegalStateException("Outlook sign-in is not available in this build");
    }

    /** Only messages from the last days are read. */
    public void dayCutoff(int days) {
        this.dayCutoff = days;
    }

    public Task<TokenCredentials> login(@Nullable Activity activity) {
        return Tasks.forException(unavailable());
    }

    public Task<Boolean> logout() {
        return Tasks.forResult(true);
    }

    public Task<List<ScanResults>> messages() {
        return Tasks.forException(unavailable());
    }

    public Task<Boolean> clearLastCheckedTime() {
        return Tasks.forResult(true);
    }

    public void close() {
    }
}
