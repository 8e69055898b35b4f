/*
 * Stand-in for the attribution SDK's optional licence verification library (com.appsflyer.lvl, not served by the
 * registry). The attribution SDK calls checkLicense with its own listener; this stand-in reaches no licence server
 * and always refuses: the listener gets a failure.
 */
package com.appsflyer.lvl;

import android.content.Context;

public final class AppsFlyerLVL {
    public interface resultListener {
        void onLvlResult(String signedData, String signature);

        void onLvlFailure(Exception e);
    }

    private AppsFlyerLVL() {
    }

    public static void checkLicense(long nonce, Context context, resultListener listener) {
        listener.onLvlFailure(new Exception("no licence service"));
    }
}
