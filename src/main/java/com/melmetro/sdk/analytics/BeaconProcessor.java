/*
 * Compares each BLE scan result with a caller-supplied history map of ShopBeaconInfo, sorting
 * beacons into discovered, changed and expired, and reports discoveries and expirations through
 * EventLogger. logBeaconsReceived calls processBeaconScan, which changes beaconHistory in place:
 * new beacons are added, known ones are updated, and those unseen for at least the server timeout
 * are removed. getProximity reads the same map, so it carries all state between scans. Foreground
 * state comes from AppStatusManager and padding and timeout from ServerFlags, both read anew on
 * every scan.
 */
package com.melmetro.sdk.analytics;

import android.content.Context;
import androidx.annotation.Nullable;

import com.melmetro.app.application.AppStatusManager;
import com.melmetro.logging.dev.Area;
import com.melmetro.logging.dev.Logger;
import com.melmetro.sdk.core.EventLogger;
import com.melmetro.sdk.core.ServerFlags;
import com.melmetro.sdk.scanner.Beacon;
import com.melmetro.sdk.scanner.ShopBeaconInfo;
import com.melmetro.sdk.zone.ble.BeaconInfo;
import com.melmetro.sdk.zone.ble.Proximity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BeaconProcessor {

    private final AppStatusManager appStatusManager;
    private final EventLogger eventLogger;
    /**
     * Shared with the caller and modified by every processBeaconScan call; it is the only state
     * kept between scans.
     */
    private final Map<Beacon, ShopBeaconInfo> beaconHistory;
    private final ServerFlags serverFlags;

    private static final String TAG = BeaconProcessor.class.getSimpleName();

    public BeaconProcessor(EventLogger eventLogger,
                           Map<Beacon, ShopBeaconInfo> beaconHistory,
                           AppStatusManager appStatusManager,
                           ServerFlags flags) {

        this.eventLogger = eventLogger;
        this.beaconHistory = beaconHistory;
        this.appStatusManager = appStatusManager;
        this.serverFlags = flags;
    }

    public void logBeaconsReceived(Context context, Map<Beacon, BeaconInfo> bleBeaconMap) {

        BeaconProcessor.ProcessedBeacons processedBeacons = processBeaconScan(bleBeaconMap);

        // Only care about events if we've seen any changed or expired beacons
        if (processedBeacons.changed.size() > 0 || processedBeacons.expired.size() > 0) {

            String receivedS = "";
            String expiredS = "";
            // Discovered beacons are also in the changed list, so they appear under Received too.
            for (ShopBeaconInfo b : processedBeacons.getChangedBeacons()) {
                receivedS += receivedS.isEmpty() ? "Received: " + b.getDeviceId() : ", " + b.getDeviceId();
            }

            String body = "";
            for (ShopBeaconInfo b : processedBeacons.getExpiredBeacons()) {
                expiredS += expiredS.isEmpty() ? "Expired: " + b.getDeviceId() : ", " + b.getDeviceId();
                // Read after processBeaconScan has called setToExpired on the beacon.
                body += b.getDeviceId() + " (" + b.getDwellTimeForProximity(Proximity.Combined) + ")\n";
            }

            Logger.getInstance().d(Area.PRESENCE.getValue(), "%1$s %2$s\n%3$s",
                    TAG, receivedS, expiredS);

            if (processedBeacons.expired.size() > 0) {
                Logger.getInstance().d(Area.PRESENCE.getValue(), "%1$s Expired Beacons: %2$s",
                        TAG, body);
            }

            // Only discovered and expired beacons produce events; beacons whose proximity or
            // background state merely changed are logged above but not reported.
            sendDiscoveredBeaconEvents(processedBeacons.discovered);
            sendExpiredBeaconEvents(processedBeacons.expired);

        }

    }

    private void sendDiscoveredBeaconEvents(List<ShopBeaconInfo> discoveredBeacons) {

        Logger.getInstance().d(Area.PRESENCE.getValue(), "%1$s sendDiscoveredBeaconEvents", TAG);
        // Beacon discovered
        for (ShopBeaconInfo discovered: discoveredBeacons) {
            // Each discovery gets its own current timestamp and the constant event type 1.
            eventLogger.logDetailedEvent(1,
                    System.currentTimeMillis(),
                    discovered);
        }
    }

    private void sendExpiredBeaconEvents(List<ShopBeaconInfo> expiredBeacons) {
        // Beacon expired
        long timestamp = System.currentTimeMillis();

        // Every beacon expired in one scan shares the single timestamp taken before the loop.
        for (ShopBeaconInfo beacon : expiredBeacons) {

            eventLogger.logExpiredEvent(timestamp, beacon);

        }
    }

    /**
     * Has side effects even when called alone: it adds, updates and removes entries in
     * beaconHistory.
     */
    ProcessedBeacons processBeaconScan(Map<Beacon, BeaconInfo> bleBeaconMap) {

        Set<Beacon> scannedBeacons = bleBeaconMap.keySet();
        logScannedBeacons(scannedBeacons);

        ArrayList<ShopBeaconInfo> discoveredBeaconsInfos = new ArrayList<>();
        ArrayList<ShopBeaconInfo> changedBeaconsInfos = new ArrayList<>();
        ArrayList<ShopBeaconInfo> expiredBeaconInfos = new ArrayList<>();

        boolean isInBackground = false;
        // Foreground state is sampled once per scan, so every beacon in the scan gets the same
        // background flag.
        if (!appStatusManager.isAppInForeground()) {
            isInBackground = true;
        }
        // The padding is passed only when a new ShopBeaconInfo is created.
        int proximityPadding = serverFlags.getServerFlags().beaconProximityPaddingDb;
        for (Beacon beacon: scannedBeacons) {

            ShopBeaconInfo previousBeaconInfo = this.beaconHistory.get(beacon);
            if (previousBeaconInfo == null) {
                // Newly seen beacon
                ShopBeaconInfo newBeaconInfo =
                        new ShopBeaconInfo(proximityPadding, beacon, isInBackground);
                // get cannot miss here because beacon comes from the map's own key set.
                newBeaconInfo.setDeviceId(bleBeaconMap.get(beacon).getBtleId());
                discoveredBeaconsInfos.add(newBeaconInfo);
                changedBeaconsInfos.add(newBeaconInfo);
                // Put into history at once, so the expiration pass below also visits it.
                this.beaconHistory.put(beacon, newBeaconInfo);
                Logger.getInstance().d(Area.PRESENCE.getValue(),
                        "%1$s Newly seen added: %2$d",
                        TAG,
                        newBeaconInfo.getDeviceId());
            } else {

                // Captured before update so they can be compared with the Stat it returns.
                Proximity oldProximity = previousBeaconInfo.getProximity();
                boolean oldInBackground = previousBeaconInfo.inBackground();

                ShopBeaconInfo.Stat newStat = previousBeaconInfo.update(beacon, isInBackground);

                // Proximity is checked first; a beacon whose proximity and background flag both
                // changed is added once and logged only as a proximity change.
                if (oldProximity != newStat.proximity) {
                    // Proximity changed
                    changedBeaconsInfos.add(previousBeaconInfo);
                    Logger.getInstance().d(Area.PRESENCE.getValue(),
                            "%1$s proximity changed: %2$d",
                            TAG,
                            previousBeaconInfo.getDeviceId());
                } else if (oldInBackground != newStat.inBackground) {
                    // inBackground changed
                    changedBeaconsInfos.add(previousBeaconInfo);
                    Logger.getInstance().d(Area.PRESENCE.getValue(),
                            "%1$s inBackground status changed: %2$d",
                            TAG,
                            previousBeaconInfo.getDeviceId());
                } else {
                    Logger.getInstance().d(Area.PRESENCE.getValue(),
                            "%1$s Nothing changed", TAG);
                }
            }
        }

        List<Beacon> expiredBeacons = new ArrayList<>();

        for (Beacon oldBeacon : this.beaconHistory.keySet()) {
            ShopBeaconInfo expiredBeacon = beaconHistory.get(oldBeacon);

            // Entries whose device ID is 0 are never expired and stay in history.
            if (expiredBeacon.getDeviceId() != 0) {
                // The elapsed value is compared directly with beaconExpirationTimeoutSeconds; with
                // a timeout of 60, a reading of 60 expires and 59 does not.
                if (expiredBeacon.getTimeSinceLastSeen() >= serverFlags.getServerFlags().beaconExpirationTimeoutSeconds) {
                    expiredBeacon.setToExpired(oldBeacon, isInBackground);
                    expiredBeaconInfos.add(expiredBeacon);
                    expiredBeacons.add(oldBeacon);
                    Logger.getInstance().d(Area.PRESENCE.getValue(),
                            "%1$s Newly expired: %2$d",
                            TAG,
                            expiredBeacon.getDeviceId());
                }

            }
        }

        // Removal waits until the loop over keySet has finished, so the key set is not changed
        // while it is being iterated.
        for (Beacon expired : expiredBeacons) {
            this.beaconHistory.remove(expired);
        }

        return new ProcessedBeacons(discoveredBeaconsInfos, changedBeaconsInfos, expiredBeaconInfos);
    }

    private void logScannedBeacons(Collection<Beacon> scannedBeacons) {
        String message = "";
        for (Beacon b: scannedBeacons) {
            message += message.isEmpty() ? "Scanned: " + b.getAddress() : ", " + b.getAddress();
        }
        Logger.getInstance().d(Area.PRESENCE.getValue(), "%1$s %2$s", TAG, message);
    }

    /**
     * Holds the three result lists of one scan; discovered entries are the same objects that also
     * appear in changed.
     */
    public static class ProcessedBeacons {

        private final ArrayList<ShopBeaconInfo> discovered;
        private final ArrayList<ShopBeaconInfo> changed;
        private final ArrayList<ShopBeaconInfo> expired;

        public ProcessedBeacons(ArrayList<ShopBeaconInfo> discovered,
                                ArrayList<ShopBeaconInfo> changed,
                                ArrayList<ShopBeaconInfo> expiredBeacons) {

            this.discovered = discovered;
            this.changed = changed;
            this.expired = expiredBeacons;
        }

        public ArrayList<ShopBeaconInfo> getChangedBeacons() {
            return changed;
        }

        public ArrayList<ShopBeaconInfo> getExpiredBeacons() {
            return expired;
        }

        @Override
        public String toString() {
            return "ProcessedBeacons{" +
                    "discovered=" + discovered +
                    "changed=" + changed +
                    ", expiredBeacons=" + expired +
                    '}';
        }

    }

    /**
     * Returns null for beacons never seen, or already expired and removed from history.
     */
    @Nullable
    public Proximity getProximity(Beacon beacon) {
        ShopBeaconInfo info = beaconHistory.get(beacon);
        return info == null ? null : info.getProximity();
    }
}
