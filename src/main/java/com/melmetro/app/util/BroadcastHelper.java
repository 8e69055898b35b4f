/*
 * Reports whether any broadcast receiver on the device resolves the given intent, querying the
 * package manager with no flags.
 */
package com.melmetro.app.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.List;

public class BroadcastHelper {

    public static boolean hasBroadcastReceiver(Context context, Intent intent) {
        List<ResolveInfo> list =
                context.getPackageManager().queryBroadcastReceivers(intent, 0 /* flags */);
        return list != null && list.size() > 0;
    }
}
