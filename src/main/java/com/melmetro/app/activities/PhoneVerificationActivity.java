/*
 * A dismissible multi-screen activity that closes itself when the VerifyPhoneCompleteEvent
 * notification arrives. It subscribes in handleOnCreate and unsubscribes on that event or in
 * handleOnDestroy.
 */
package com.melmetro.app.activities;

import com.melmetro.app.util.INotificationObserver;

import java.util.HashMap;

public class PhoneVerificationActivity extends MultiScreenActivity implements INotificationObserver {

    @Override
    public void handleOnCreate() {
        super.handleOnCreate();

        screenGlobals.notificationCenter.addObserver(this, "VerifyPhoneCompleteEvent");
    }

    @Override
    public void handleOnDestroy() {
        super.handleOnDestroy();
        screenGlobals.notificationCenter.removeObserver(this);
    }

    @Override
    public void onNotification(String notificationName, HashMap<String, Object> params) {
        if ("VerifyPhoneCompleteEvent".equals(notificationName)) {
            // Unsubscribing before finishing keeps a repeated event from calling finish again on a
            // closing activity.
            screenGlobals.notificationCenter.removeObserver(this);
            finish();
        }
    }

    @Override
    public boolean isDismissible() {
        return true;
    }

}
