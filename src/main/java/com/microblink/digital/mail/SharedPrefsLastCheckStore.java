/*
 * Persists, per email provider, the time of the last mail check in its own shared preferences file
 * and turns it into the date from which the next sync should start. Writes use commit, which
 * blocks until stored, hence the worker-thread annotations and the lint suppression.
 */
package com.microblink.digital.mail;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.microblink.core.Storage;
import com.microblink.core.Timberland;
import com.microblink.core.internal.DateUtils;
import com.microblink.digital.Provider;


import java.util.Date;
import java.util.Locale;
import java.util.Objects;

/**
 * An implementation of {@link ProviderSyncStore} which stores synchronization
 * dates to Shared Preferences
 */
@SuppressLint("ApplySharedPref")
public final class SharedPrefsLastCheckStore implements ProviderSyncStore {

    @NonNull
    public final Context appContext;

    /**
     * Creates this shared preferences store
     *
     * @param appContext context used to access shared preferences
     */
    public SharedPrefsLastCheckStore(@NonNull Context appContext) {
        this.appContext = Objects.requireNonNull(appContext).getApplicationContext();
    }

    @NonNull
    @Override
    @androidx.annotation.WorkerThread
    public Date getSyncDate(@NonNull Provider provider, int minDays) {
        long lastTimeChecked = getLastCheckedTime(provider);
        long delta = Math.abs(lastTimeChecked - DateUtils.nowInMilliseconds());
        // A stored check within the last minDays restarts one day before it so the windows
        // overlap; otherwise, or with the -1 sentinel, the start is minDays back from now. With
        // minDays 7, a check 2 days ago gives 3 days ago; one 10 days ago gives 7 days ago.
        if (lastTimeChecked != -1 && delta < minDays * 24L * 60L * 60L * 1000L) {
            return new Date(lastTimeChecked - 24L * 60L * 60L * 1000L);
        } else {
            return new Date(DateUtils.nowInMilliseconds() - minDays * 24L * 60L * 60L * 1000L);
        }
    }

    @Override
    @androidx.annotation.WorkerThread
    public void setSyncDate(@NonNull Provider provider, long timemillis) {
        try {
            getPreferences(appContext, provider).edit().putLong("LAST_TIME_CHECKED", timemillis).commit();
        } catch (Exception e) {
            Timberland.e(e);
        }
    }

    @Override
    @androidx.annotation.WorkerThread
    public void clearSyncDates(@NonNull Provider... providers) {
        try {
            for (Provider provider : providers) {
                getPreferences(appContext, provider).edit().remove("LAST_TIME_CHECKED").commit();
            }
        } catch (Exception e) {
            Timberland.e(e);
        }
    }

    @androidx.annotation.WorkerThread
    public long getLastCheckedTime(
            @NonNull Provider provider) {
        try {
            // -1 means no value stored or a read error; getSyncDate treats it as never checked.
            return getPreferences(appContext, provider).getLong("LAST_TIME_CHECKED", -1L);
        } catch (Exception e) {
            Timberland.e(e);
        }
        return -1L;
    }

    @NonNull
    public final SharedPreferences getPreferences(@NonNull Context context, @NonNull Provider provider) {
        // Each provider gets its own file, keyed by its lower-cased type, so clearing one provider
        // leaves the others intact.
        return Storage.get(context, "com.microblink.digital." + provider.type().toLowerCase(Locale.US) + ".Times");
    }
}
