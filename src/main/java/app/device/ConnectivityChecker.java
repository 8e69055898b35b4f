package app.device;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

/**
 * Device checks the app makes before it acts: network, runtime permissions, notification settings,
 * and the system settings screens it sends the user to.
 */
public final class ConnectivityChecker {

    private ConnectivityChecker() {
    }

    /** True when no network is connected (or connecting). */
    public static boolean isNetworkUnavailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return true;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info == null || !info.isConnectedOrConnecting();
    }

    public static boolean hasPermission(String permission, Context context) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** Opens this app's page in the system settings, where the user can grant permissions. */
    public static void openPermissionSettings(Context context) {
        openAppSettings(context);
    }

    public static void openAppSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** As NotificationStatusChecker: below API 26 notifications always count as enabled. */
    public static boolean arePushNotificationsDisabled(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && !NotificationManagerCompat.from(context).areNotificationsEnabled();
    }
}
