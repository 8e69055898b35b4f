// Stand-in for the video player SDK's usage reporter (the SDK is not served by any registry): it reaches no
// usage service and only logs what would be counted.
package com.minevel.utilities;

import android.os.AsyncTask;
import android.util.Log;

public class APSUsageTracker extends AsyncTask<String, Void, Void> {
    /** params: usage type, app package name. */
    @Override
    protected Void doInBackground(String... params) {
        Log.d("VeeplayPlayer", "usage " + params[0] + " for " + params[1] + " (not reported)");
        return null;
    }
}
