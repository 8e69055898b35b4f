// Stand-in for the Tapjoy offer-wall SDK's connection (com.tapjoy.TapjoyConnect), which no registry
// serves at this version: one connection per process that reaches no ad service.
package com.tapjoy;

import android.content.Context;

public class TapjoyConnect {
    private static TapjoyConnect instance;

    private final Context context;

    private TapjoyConnect(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized TapjoyConnect getTapjoyConnectInstance(Context context) {
        if (instance == null) {
            instance = new TapjoyConnect(context);
        }
        return instance;
    }

    /** Ends the connection; the next getTapjoyConnectInstance call opens a new one. */
    @Override
    public void finalize() {
        synchronized (TapjoyConnect.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }
}
