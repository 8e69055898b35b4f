/*
 * Provides a lazily created, process-wide lookup that ties each overlay type key string to its
 * SKOverlay subclass, to a numeric overlay enum, and to whether the server may send that key. The
 * constructor fills four collections in one pass: every key goes into overlaysByKey, keysByOverlay
 * and overlayEnumsByKey, and only some go into serverSupportedKeys. Nothing writes to them after
 * construction. The four accessors are plain lookups that return null, or false, for unknown keys,
 * and the class also holds integer constants for flow types, celebratory types, reasons and
 * overlay enums.
 */
package com.melmetro.app.overlays;

import com.melmetro.app.newUserBonusFlow.NewUserScanBonusCompleteOverlay;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Maintains maps showing the relationship between overlay classes, overlay keys, and overlay enum values.
 *
 */
public class OverlayInfo {

    /**
     * Both identifiers start with a double underscore, which no overlay key registered in the
     * constructor does, so neither can be mistaken for a registered key.
     */
    public static final String GlobalIdentifier = "__global";
    public static final String TopIdentifier = "__top";


    /**
     * Flow types, celebratory types and reasons are separate numbering spaces whose values overlap
     * across groups; for example 1 is both OverlayFlowTypeReceiptScanImmediate and
     * CelebratoryOverlayTypeReceiptScan, so an int means nothing without knowing its group.
     */
    public static final int OverlayFlowTypeReceiptScanImmediate = 1;
    public static final int OverlayFlowTypeBuyAndCollect = 2;
    public static final int OverlayFlowTypeReceiptScan = 3;
    public static final int OverlayFlowTypeK4pe = 4;


    public static final int CelebratoryOverlayTypeReceiptScan = 1;
    public static final int CelebratoryOverlayTypeEscrowMatured = 2;

    public static final int OverlayReasonGeneric = 10;
    public static final int OverlayReasonNewUserMicPerm = 11;
    public static final int OverlayReasonNewUserRefuseMicPerm = 12;
    public static final int OverlayReasonOldUserMicPerm = 13;
    public static final int OverlayReasonOldUserRefuseMicPerm = 14;
    public static final int OverlayReasonUserDidNotSeeMicPerm = 15;
    public static final int OverlayReasonUserDidNotAllowMicPerm = 16;

    // Enum values associated with each overlay key (see enumForKey).
    public static final int OverlayEnumAward = 2;
    public static final int OverlayEnumLayered = 3;
    public static final int OverlayEnumOffer = 4;
    public static final int OverlayEnumBallAnimation = 5;
    /**
     * Enum values are not unique per key: batch and instant both map to OverlayEnumAward (2), and
     * reminder and toast both map to OverlayEnumOther (6), so an enum cannot be turned back into a
     * single key.
     */
    public static final int OverlayEnumOther = 6;
    public static final int OverlayEnumScanMissionCompleted = 7;
    public static final int OverlayEnumPostScan = 8;
    public static final int OverlayEnumWebview = 9;
    public static final int OverlayEnumNewUserScanBonusComplete = 10;
    public static final int OverlayEnumKicksOnTheWay = 11;
    public static final int OverlayEnumReceiptScanReminder = 12;
    public static final int OverlayEnumCelebratoryKicks = 13;
    public static final int OverlayEnumBirthday = 14;
    public static final int OverlayEnumPendingKicks = 15;
    public static final int OverlayEnumReceiptScanReminderV2 = 16;
    public static final int OverlayEnumMikaReceiver = 17;
    public static final int OverlayEnumSaveProduct = 18;
    public static final int OverlayEnumOfflineScan = 19;
    public static final int OverlayEnumReward = 1;

    /**
     * Set once by getInstance and never replaced; volatile is what makes the unlocked first read
     * in getInstance valid.
     */
    private static volatile OverlayInfo instance;

    /**
     * Double-checked lazy creation. The field is volatile, so a thread that finds it set outside
     * the lock sees a fully built instance.
     */
    public static OverlayInfo getInstance() {
        if (instance == null) {
            synchronized(OverlayInfo.class) {
                // Checked again under the lock because a second thread may have passed the outer
                // check and waited here while the first one built the instance; without this check
                // two instances would be created.
                if (instance == null) {
                    instance = new OverlayInfo();
                }
            }
        }
        return instance;
    }

    // Each map stores a different view of the same data (for convenience and speed).
    private HashMap<String, Class<? extends SKOverlay>> overlaysByKey;
    /**
     * Exact inverse of overlaysByKey: each of the 17 classes is registered under one key, so
     * keyForClass(classForKey(k)) returns k for every registered k.
     */
    private HashMap<Class<? extends SKOverlay>, String> keysByOverlay;
    /**
     * Holds only 11 of the 17 registered keys; batch, reminder, toast, instant, offline_scan and
     * nusb_overlay are never added here.
     */
    private HashSet<String> serverSupportedKeys;
    private HashMap<String, Integer> overlayEnumsByKey;

    /**
     * Protected rather than private, but getInstance only ever builds an OverlayInfo itself. All
     * filling happens here, so the collections are read-only once getInstance hands them out.
     */
    protected OverlayInfo() {

        overlaysByKey = new HashMap<String, Class<? extends SKOverlay>>();
        keysByOverlay = new HashMap<Class<? extends SKOverlay>, String>();
        serverSupportedKeys = new HashSet<String>();
        overlayEnumsByKey = new HashMap<String, Integer>();

        // Each overlay needs the same group of writes: a put into overlaysByKey and keysByOverlay
        // under one key, an enum in overlayEnumsByKey, and an add to serverSupportedKeys only if
        // the server may send the key. Leaving out the keysByOverlay put makes keyForClass return
        // null for that class.
        overlaysByKey.put("mika_receiver",MikaReceiverOverlay.class);
        keysByOverlay.put(MikaReceiverOverlay.class, "mika_receiver");
        overlayEnumsByKey.put("mika_receiver", OverlayEnumMikaReceiver);
        serverSupportedKeys.add("mika_receiver");

        overlaysByKey.put("webview", WebviewOverlay.class);
        keysByOverlay.put(WebviewOverlay.class, "webview");
        overlayEnumsByKey.put("webview", OverlayEnumWebview);
        serverSupportedKeys.add("webview");
        overlaysByKey.put("ball", BallSKOverlay.class);
        keysByOverlay.put(BallSKOverlay.class, "ball");
        overlayEnumsByKey.put("ball", OverlayEnumBallAnimation);
        serverSupportedKeys.add("ball");
        overlaysByKey.put("batch", BatchSKOverlay.class);
        keysByOverlay.put(BatchSKOverlay.class, "batch");
        overlayEnumsByKey.put("batch", OverlayEnumAward);
        overlaysByKey.put("birthday", BirthdayOverlay.class);
        keysByOverlay.put(BirthdayOverlay.class, "birthday");
        overlayEnumsByKey.put("birthday", OverlayEnumBirthday);
        serverSupportedKeys.add("birthday");
        overlaysByKey.put("celebratory_kicks", CelebratoryKicksOverlay.class);
        keysByOverlay.put(CelebratoryKicksOverlay.class, "celebratory_kicks");
        overlayEnumsByKey.put("celebratory_kicks", OverlayEnumCelebratoryKicks);
        serverSupportedKeys.add("celebratory_kicks");
        overlaysByKey.put("reminder", ReminderSKOverlay.class);
        keysByOverlay.put(ReminderSKOverlay.class, "reminder");
        overlayEnumsByKey.put("reminder", OverlayEnumOther);
        overlaysByKey.put("scan_mission_completed", ScanMissionCompletedOverlay.class);
        keysByOverlay.put(ScanMissionCompletedOverlay.class, "scan_mission_completed");
        overlayEnumsByKey.put("scan_mission_completed", OverlayEnumScanMissionCompleted);
        serverSupportedKeys.add("scan_mission_completed");

        overlaysByKey.put("layered", LayeredSKOverlay.class);
        keysByOverlay.put(LayeredSKOverlay.class, "layered");
        overlayEnumsByKey.put("layered", OverlayEnumLayered);
        serverSupportedKeys.add("layered");
        overlaysByKey.put("save_product",SaveProductOverlay.class);
        keysByOverlay.put(SaveProductOverlay.class,"save_product");
        overlayEnumsByKey.put("save_product", OverlayEnumSaveProduct);
        serverSupportedKeys.add("save_product");

        overlaysByKey.put("toast", ToastSKOverlay.class);
        keysByOverlay.put(ToastSKOverlay.class, "toast");
        overlayEnumsByKey.put("toast", OverlayEnumOther);

        overlaysByKey.put("post_scan", PostScanOverlay.class);
        keysByOverlay.put(PostScanOverlay.class, "post_scan");
        overlayEnumsByKey.put("post_scan", OverlayEnumPostScan);
        serverSupportedKeys.add("post_scan");

        overlaysByKey.put("instant", InstantWalkinSKOverlay.class);
        keysByOverlay.put(InstantWalkinSKOverlay.class, "instant");
        // isWalkinOverlaySpec in OverlaysManager calls equals on
        // keyForClass(InstantWalkinSKOverlay.class), so this entry must stay in keysByOverlay or
        // that call throws NullPointerException.
        overlayEnumsByKey.put("instant", OverlayEnumAward);

        overlaysByKey.put("offline_scan", OfflineScanOverlay.class);
        keysByOverlay.put(OfflineScanOverlay.class, "offline_scan");
        overlayEnumsByKey.put("offline_scan", OverlayEnumOfflineScan);

        // Client-side overlay; not a server-supported key.
        overlaysByKey.put("nusb_overlay", NewUserScanBonusCompleteOverlay.class);
        keysByOverlay.put(NewUserScanBonusCompleteOverlay.class, "nusb_overlay");
        overlayEnumsByKey.put("nusb_overlay", OverlayEnumNewUserScanBonusComplete);

        overlaysByKey.put("receipt_scan_reminder_v2", ReceiptScanReminderV2Overlay.class);
        keysByOverlay.put(ReceiptScanReminderV2Overlay.class, "receipt_scan_reminder_v2");
        overlayEnumsByKey.put("receipt_scan_reminder_v2", OverlayInfo.OverlayEnumReceiptScanReminderV2);
        serverSupportedKeys.add("receipt_scan_reminder_v2");

        overlaysByKey.put("kicks_on_the_way", KicksOnTheWayOverlay.class);
        keysByOverlay.put(KicksOnTheWayOverlay.class, "kicks_on_the_way");
        overlayEnumsByKey.put("kicks_on_the_way", OverlayInfo.OverlayEnumKicksOnTheWay);
        serverSupportedKeys.add("kicks_on_the_way");

    }

    /**
     * OverlaysManager instantiates the returned class with newInstance, so each registered class
     * needs an accessible no-argument constructor; an unknown or null key returns null, and
     * createSKOverlay then yields null.
     */
    public Class<? extends SKOverlay> classForKey(String key) {
        return overlaysByKey.get(key);
    }

    /**
     * Used by buildOverlaySpec to fill overlayType; returns null for a class that was never
     * registered.
     */
    public String keyForClass(Class<? extends SKOverlay> overlayClass) {
        return keysByOverlay.get(overlayClass);
    }

    /**
     * Never returns null: the Boolean is boxed from contains, which gives false for unknown or
     * null keys.
     */
    public Boolean isServerSupportedKey(String key) {
        return serverSupportedKeys.contains(key);
    }

    /**
     * Returns null for an unregistered key, so unboxing the result into an int without a check
     * throws NullPointerException.
     */
    public Integer enumForKey(String key) {
        return overlayEnumsByKey.get(key);
    }

}
