// Stand-in for the Facebook SDK 3.x activity helper (com.facebook.UiLifecycleHelper): it follows the
// activity's lifecycle with a session that is never signed in and closes it when the activity ends.
package com.facebook;

import android.app.Activity;
import android.os.Bundle;

public class UiLifecycleHelper {
    private final Session.StatusCallback callback;
    private Session session;

    public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
        this.callback = callback;
    }

    public void onCreate(Bundle savedInstanceState) {
        session = new Session();
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        if (session != null) {
            session.close(callback);
            session = null;
        }
    }
}
