package com.rallelio.sdk;

import android.content.Context;

import com.rallelio.sdk.internal.ButtonPrivate;
import com.rallelio.sdk.internal.user.UserModule;
import com.rallelio.sdk.purchasepath.PurchasePathInterface;

/**
 * The SDK's entry point for the app.
 */
public final class Button {

    private Button() {
    }

    public static void configure(Context context) {
        ButtonPrivate.getButton().configure(context);
    }

    public static void clearAllData() {
        ButtonPrivate.getButton().clearAllData();
    }

    /**
     * The SDK's user; before configure() the identifier set here is not kept.
     */
    public static UserModule user() {
        UserModule userModule = ButtonPrivate.getButton().getUserModule();
        return userModule != null ? userModule : new UserModule(null);
    }

    public static PurchasePathInterface purchasePath() {
        return ButtonPrivate.getButton().getPurchasePath();
    }
}
