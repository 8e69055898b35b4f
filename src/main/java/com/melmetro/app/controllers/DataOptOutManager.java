/*
 * Keeps one process-wide DataOptOutManager. initialize must run before getInstance, because
 * getInstance throws through Preconditions.checkNotNull while the instance is still null. The
 * instance shows the data opt-out description as a dialog fragment on the given activity.
 */
package com.melmetro.app.controllers;

import com.google.common.base.Preconditions;
import com.melmetro.app.R;
import com.melmetro.app.activities.BaseActivity;

import app.dialog.DataOptOutDialog;

public class DataOptOutManager {

    public static volatile DataOptOutManager instance;
    public static final Object lock = new Object();

    public static DataOptOutManager getInstance() {
        synchronized (lock) {
            Preconditions.checkNotNull(instance);
            return instance;
        }
    }

    public static void initialize() {
        // The unlocked check skips the lock once the volatile field is set. The second check under
        // the lock stops two racing callers from each creating an instance.
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new DataOptOutManager();
                }
            }
        }
    }

    public static boolean isInitialized() {
        synchronized (lock) {
            return instance != null;
        }
    }

    public void showOptOutDescription(BaseActivity activity) {
        DataOptOutDialog optOutDialog = DataOptOutDialog.newInstance(R.string.data_opt_out_description);
        activity.showDialogFragment(optOutDialog);
    }
}
