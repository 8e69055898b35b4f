package com.melmetro.app.util;

import android.util.Log;

public class PDAppApi {

    // no working directory is available, always null
    public static String getCwd() {
        // Always returns null.
        return null;
    }

    // apply the log level on log statement
    public static void log(int logLevel, String tag, String message) {
        // Level 2 and any other value log nothing.
        switch (logLevel){
            case 0:
                Log.i(tag, message);
                break;
            case 1:
                Log.w(tag, message);
                break;
            case 3:
                Log.e(tag, message);
                break;
        }
    }
}
