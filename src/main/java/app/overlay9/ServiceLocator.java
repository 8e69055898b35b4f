/*
 * Builds one registry that links string overlay names to overlay classes, to integer codes and to
 * a "pinned" flag, and hands out that registry as a lazily created process-wide instance. The
 * constructor fills all four collections in a single pass. Each entry writes the name-to-class
 * map, the class-to-name map and usually the code map, and some entries also add the name to the
 * pinned set. After that, callers use the four getters, which are plain lookups with no fallback.
 * Because entries run in order, a later put for the same key replaces an earlier one.
 */
package app.overlay9;

import app.bravanix.ActiveUserEngagementOverlay;
import app.bravanix.BravaNixOverlayType;
import app.bravanix.BatchOverlay;
import app.bravanix.CelebratoryKicksOverlay;
import app.bravanix.FailureOverlay;
import app.bravanix.LayeredOverlay;
import app.bravanix.PopupOverlayUrlCollector;
import app.bravanix.RateTheAppOverlay;
import app.bravanix.ToastOverlay;
import app.overlay.OfflineScanFailureOverlay;
import app.overlay.OfflineScanOverlay;
import app.overlay.PostScanNotificationOverlay;
import app.overlay.PostScanOverlay;
import app.overlay.SaveProductOverlay;
import app.overlay.ScanMissionCompletedOverlay;
import app.overlay2.ChainLogoOverlay;
import app.overlay2.InstantKicksOverlay;
import app.overlay2.LoadingOverlay;
import app.overlay2.PendingKicksOverlay;
import app.overlay2.RejectedKicksOverlay;
import app.overlay2.WalkinErrorOverlay;
import app.overlay4.PostVideoOverlay;
import app.overlay5.AccountSuspendedOverlay;
import app.overlay5.DeleteAccountOverlay;
import app.overlay5.ExperiencingIssuesOverlay;
import app.overlay5.PhoneVerificationCancelOverlay;
import app.overlay5.PhoneVerificationOptInOverlay;
import app.overlay5.ResetPasswordOverlay;
import app.overlay6.AbstractOverlay;
import app.overlay6.PostScanSurveyOverlay;
import app.overlay8.OverlayScreen;
import app.overlay8.ShoppingTripReminderOverlay;
import app.rewards.PayPalRedemptionOverlay;
import app.telrito.ReceiptLockOverlay;
import app.telrito.ReceiptScanModule;
import app.invite.ui.NoInviteCodeOverlay;
import app.survey.ProcessingSurveyOverlay;
import com.melmetro.app.ftue.DiscoverTabOverlay;
import com.melmetro.app.ftue.FTUELessonOverlay;
import com.melmetro.app.ftue.FtueEarnTabOverlay;
import com.melmetro.app.ftue.FtueOverlay;
import com.melmetro.app.ftue.FtueStepInfo;
import com.melmetro.app.ftue.FtueStoreLessonOverlay;
import com.melmetro.app.ftue.AssistantGreetingOverlay;
import com.melmetro.app.launch.SignInFailDialog;
import com.melmetro.app.overlays.account.UserProfileConfirmSaveChangesOverlay;
import com.melmetro.app.overlays.store.NearbyLocationsOverlay;
import app.receipt.ReceiptProductSelectorHeaderOverlay;
import app.receipt.ReceiptScanReminderOverlay;
import forcecheck.ForceCheckOverlay;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Lookups are exact-key and case-sensitive, and a name absent from a table yields null from the
 * class, code and name getters. A name that is not pinned yields false from isPinned.
 */
public class ServiceLocator {
    /**
     * Declared volatile so that the double-checked locking in getInstance never publishes a partly
     * constructed registry to another thread.
     */
    public static volatile ServiceLocator instance;
    /**
     * Maps each overlay name to the class registered for it. Two names may map to the same class,
     * as save_product and save_product_family do.
     */
    public HashMap<String, Class<? extends AbstractOverlay>> classByName;
    /**
     * Reverse of classByName, but it keeps only one name per class. When a class is registered
     * twice, the later put decides which name getNameForClass returns.
     */
    public HashMap<Class<? extends AbstractOverlay>, String> nameByClass;
    /**
     * Only membership matters here, and isPinned reads nothing else.
     */
    public HashSet<String> pinnedNames;
    /**
     * Codes are not unique: batch and instant both map to 2, and reminder and toast both map to 6.
     * Not every name has a code, so this map cannot be inverted to find a name from a code.
     */
    public HashMap<String, Integer> codeByName;
    /**
     * Lower end of a code range that ends at MAX_OVERLAY_CODE. Registered codes from 21
     * (offline_scan_failure) up to 29 (post_video) fall between the two.
     */
    public static final int MIN_OVERLAY_CODE = 21;
    public static final int MAX_OVERLAY_CODE = 29;
    /**
     * Equal to the code registered below for processing_survey.
     */
    public static final int DEFAULT_OVERLAY_CODE = 32;
    /**
     * Derived as 21 - 5 = 16, the same value registered below for receipt_scan_reminder_v2.
     */
    public static final int LEGACY_OVERLAY_CODE = MIN_OVERLAY_CODE - 5;
    /**
     * Derived as 21 + 6 = 27.
     */
    public static final int BADGE_OVERLAY_CODE = MIN_OVERLAY_CODE + 6;
    
    /**
     * Every table is filled here, once per instance, so a later lookup never triggers
     * registration. Each block below follows the same order: class, reverse name, code, then
     * pinned when present.
     */
    public ServiceLocator() {
        classByName = new HashMap<String, Class<? extends AbstractOverlay>>();
        nameByClass = new HashMap<Class<? extends AbstractOverlay>, String>();
        pinnedNames = new HashSet<String>();
        codeByName = new HashMap<String, Integer>();
        
        // A typical entry has a class and a code but is not pinned, so
        // isPinned("account_suspended_overlay") returns false.
        classByName.put("account_suspended_overlay", AccountSuspendedOverlay.class);
        nameByClass.put(AccountSuspendedOverlay.class, "account_suspended_overlay");
        codeByName.put("account_suspended_overlay", 49);
        
        classByName.put("active_user_engagement", ActiveUserEngagementOverlay.class);
        nameByClass.put(ActiveUserEngagementOverlay.class, "active_user_engagement");
        codeByName.put("active_user_engagement", 28);
        pinnedNames.add("active_user_engagement");
        
        // Pinned, with code 5.
        classByName.put("ball", PopupOverlayUrlCollector.class);
        nameByClass.put(PopupOverlayUrlCollector.class, "ball");
        codeByName.put("ball", 5);
        pinnedNames.add("ball");
        
        // BravaNixOverlayType must be a subtype of AbstractOverlay for this put to type-check
        // against the map's value type.
        classByName.put("ball_slot", BravaNixOverlayType.class);
        nameByClass.put(BravaNixOverlayType.class, "ball_slot");
        codeByName.put("ball_slot", 42);
        
        // Code 2 is also assigned to "instant" further down, so getCodeForName returns 2 for both
        // names.
        classByName.put("batch", BatchOverlay.class);
        nameByClass.put(BatchOverlay.class, "batch");
        codeByName.put("batch", 2);
        
        classByName.put("celebratory_kicks", CelebratoryKicksOverlay.class);
        nameByClass.put(CelebratoryKicksOverlay.class, "celebratory_kicks");
        codeByName.put("celebratory_kicks", 13);
        pinnedNames.add("celebratory_kicks");
        
        classByName.put("delete_account_overlay", DeleteAccountOverlay.class);
        nameByClass.put(DeleteAccountOverlay.class, "delete_account_overlay");
        codeByName.put("delete_account_overlay", 47);
        
        classByName.put("pelmedor_overlay", PelmeDorOverlay.class);
        nameByClass.put(PelmeDorOverlay.class, "pelmedor_overlay");
        codeByName.put("pelmedor_overlay", 57);
        
        classByName.put("experiencing_issues_overlay", ExperiencingIssuesOverlay.class);
        nameByClass.put(ExperiencingIssuesOverlay.class, "experiencing_issues_overlay");
        codeByName.put("experiencing_issues_overlay", 48);
        
        // No code is put for this name, so getCodeForName("force_check") returns null. Unboxing
        // that result into an int throws a NullPointerException.
        classByName.put("force_check", ForceCheckOverlay.class);
        nameByClass.put(ForceCheckOverlay.class, "force_check");
        
        classByName.put("ftue_discover_tab_overlay_1", DiscoverTabOverlay.class);
        nameByClass.put(DiscoverTabOverlay.class, "ftue_discover_tab_overlay_1");
        codeByName.put("ftue_discover_tab_overlay_1", 38);
        
        classByName.put("ftue_discover_tab_overlay_2", FtueOverlay.class);
        nameByClass.put(FtueOverlay.class, "ftue_discover_tab_overlay_2");
        codeByName.put("ftue_discover_tab_overlay_2", 39);
        
        classByName.put("ftue_earn_tab_overlay_1", AssistantGreetingOverlay.class);
        nameByClass.put(AssistantGreetingOverlay.class, "ftue_earn_tab_overlay_1");
        codeByName.put("ftue_earn_tab_overlay_1", 36);
        
        classByName.put("ftue_earn_tab_overlay_2", FtueEarnTabOverlay.class);
        nameByClass.put(FtueEarnTabOverlay.class, "ftue_earn_tab_overlay_2");
        codeByName.put("ftue_earn_tab_overlay_2", 37);
        
        // As with the other entries, FtueStepInfo must extend AbstractOverlay for this put to
        // type-check.
        classByName.put("ftue_kicks_lesson_overlay", FtueStepInfo.class);
        nameByClass.put(FtueStepInfo.class, "ftue_kicks_lesson_overlay");
        codeByName.put("ftue_kicks_lesson_overlay", 54);
        
        classByName.put("ftue_lesson_overlay", FTUELessonOverlay.class);
        nameByClass.put(FTUELessonOverlay.class, "ftue_lesson_overlay");
        codeByName.put("ftue_lesson_overlay", 55);
        
        classByName.put("ftue_store_details_lesson_overlay_1", FtueStoreLessonOverlay.class);
        nameByClass.put(FtueStoreLessonOverlay.class, "ftue_store_details_lesson_overlay_1");
        codeByName.put("ftue_store_details_lesson_overlay_1", 40);
        
        // Reuses code 2 from "batch". The two names still resolve to different classes.
        classByName.put("instant", InstantKicksOverlay.class);
        nameByClass.put(InstantKicksOverlay.class, "instant");
        codeByName.put("instant", 2);
        
        classByName.put("kicks_on_the_way", PendingKicksOverlay.class);
        nameByClass.put(PendingKicksOverlay.class, "kicks_on_the_way");
        codeByName.put("kicks_on_the_way", 11);
        pinnedNames.add("kicks_on_the_way");
        
        classByName.put("layered", LayeredOverlay.class);
        nameByClass.put(LayeredOverlay.class, "layered");
        codeByName.put("layered", 3);
        pinnedNames.add("layered");
        
        classByName.put("mika_receiver", OverlayScreen.class);
        nameByClass.put(OverlayScreen.class, "mika_receiver");
        codeByName.put("mika_receiver", 17);
        pinnedNames.add("mika_receiver");
        
        classByName.put("moburst_sign_in_fail_overlay", SignInFailDialog.class);
        nameByClass.put(SignInFailDialog.class, "moburst_sign_in_fail_overlay");
        codeByName.put("moburst_sign_in_fail_overlay", 58);
        
        classByName.put("nearby_locations_overlay", NearbyLocationsOverlay.class);
        nameByClass.put(NearbyLocationsOverlay.class, "nearby_locations_overlay");
        codeByName.put("nearby_locations_overlay", 46);
        
        classByName.put("no_invite_code_overlay", NoInviteCodeOverlay.class);
        nameByClass.put(NoInviteCodeOverlay.class, "no_invite_code_overlay");
        codeByName.put("no_invite_code_overlay", 56);
        
        classByName.put("offline_scan_failure", OfflineScanFailureOverlay.class);
        nameByClass.put(OfflineScanFailureOverlay.class, "offline_scan_failure");
        codeByName.put("offline_scan_failure", 21);
        
        classByName.put("offline_scan", OfflineScanOverlay.class);
        nameByClass.put(OfflineScanOverlay.class, "offline_scan");
        codeByName.put("offline_scan", 19);
        
        classByName.put("online_store_landing", ChainLogoOverlay.class);
        nameByClass.put(ChainLogoOverlay.class, "online_store_landing");
        codeByName.put("online_store_landing", 25);
        pinnedNames.add("online_store_landing");
        
        classByName.put("online_store_loading", LoadingOverlay.class);
        nameByClass.put(LoadingOverlay.class, "online_store_loading");
        codeByName.put("online_store_loading", 26);
        
        classByName.put("paypal_redemption_confirmation", PayPalRedemptionOverlay.class);
        nameByClass.put(PayPalRedemptionOverlay.class, "paypal_redemption_confirmation");
        codeByName.put("paypal_redemption_confirmation", 34);
        
        classByName.put("phone_verification_cancel_overlay", PhoneVerificationCancelOverlay.class);
        nameByClass.put(PhoneVerificationCancelOverlay.class, "phone_verification_cancel_overlay");
        codeByName.put("phone_verification_cancel_overlay", 50);
        
        classByName.put("phone_verification_opt_in_overlay", PhoneVerificationOptInOverlay.class);
        nameByClass.put(PhoneVerificationOptInOverlay.class, "phone_verification_opt_in_overlay");
        codeByName.put("phone_verification_opt_in_overlay", 51);
        
        classByName.put("post_scan_notification", PostScanNotificationOverlay.class);
        nameByClass.put(PostScanNotificationOverlay.class, "post_scan_notification");
        codeByName.put("post_scan_notification", 30);
        
        classByName.put("post_scan", PostScanOverlay.class);
        nameByClass.put(PostScanOverlay.class, "post_scan");
        codeByName.put("post_scan", 8);
        pinnedNames.add("post_scan");
        
        classByName.put("post_video", PostVideoOverlay.class);
        nameByClass.put(PostVideoOverlay.class, "post_video");
        codeByName.put("post_video", 29);
        pinnedNames.add("post_video");
        
        classByName.put("processing_survey", ProcessingSurveyOverlay.class);
        nameByClass.put(ProcessingSurveyOverlay.class, "processing_survey");
        codeByName.put("processing_survey", 32);
        
        classByName.put("rate_the_app", RateTheAppOverlay.class);
        nameByClass.put(RateTheAppOverlay.class, "rate_the_app");
        codeByName.put("rate_the_app", 24);
        pinnedNames.add("rate_the_app");
        
        // ReceiptScanModule is stored under this overlay name, so it must be an AbstractOverlay
        // subtype for the line to type-check.
        classByName.put("receipt_lock_congratulations_overlay", ReceiptScanModule.class);
        nameByClass.put(ReceiptScanModule.class, "receipt_lock_congratulations_overlay");
        codeByName.put("receipt_lock_congratulations_overlay", 45);
        
        classByName.put("receipt_lock_overlay", ReceiptLockOverlay.class);
        nameByClass.put(ReceiptLockOverlay.class, "receipt_lock_overlay");
        codeByName.put("receipt_lock_overlay", 44);
        
        classByName.put("receipt_product_selector_header", ReceiptProductSelectorHeaderOverlay.class);
        nameByClass.put(ReceiptProductSelectorHeaderOverlay.class, "receipt_product_selector_header");
        codeByName.put("receipt_product_selector_header", 31);
        
        classByName.put("receipt_scan_reminder_v2", ReceiptScanReminderOverlay.class);
        nameByClass.put(ReceiptScanReminderOverlay.class, "receipt_scan_reminder_v2");
        codeByName.put("receipt_scan_reminder_v2", 16);
        pinnedNames.add("receipt_scan_reminder_v2");
        
        classByName.put("rejected_kicks", RejectedKicksOverlay.class);
        nameByClass.put(RejectedKicksOverlay.class, "rejected_kicks");
        codeByName.put("rejected_kicks", 20);
        pinnedNames.add("rejected_kicks");
        
        // Code 6 is shared with "toast" below.
        classByName.put("reminder", FailureOverlay.class);
        nameByClass.put(FailureOverlay.class, "reminder");
        codeByName.put("reminder", 6);
        
        // SaveProductOverlay is registered again under "save_product" a few lines down. That later
        // put replaces this one in nameByClass, so getNameForClass(SaveProductOverlay.class)
        // yields "save_product", never "save_product_family".
        classByName.put("save_product_family", SaveProductOverlay.class);
        nameByClass.put(SaveProductOverlay.class, "save_product_family");
        codeByName.put("save_product_family", 23);
        pinnedNames.add("save_product_family");
        
        // Both names for SaveProductOverlay are pinned and resolve to the same class, but they
        // carry different codes, 23 and 18.
        classByName.put("save_product", SaveProductOverlay.class);
        nameByClass.put(SaveProductOverlay.class, "save_product");
        codeByName.put("save_product", 18);
        pinnedNames.add("save_product");
        
        classByName.put("scan_mission_completed", ScanMissionCompletedOverlay.class);
        nameByClass.put(ScanMissionCompletedOverlay.class, "scan_mission_completed");
        codeByName.put("scan_mission_completed", 7);
        pinnedNames.add("scan_mission_completed");
        
        classByName.put("shopping_trip_reminder", ShoppingTripReminderOverlay.class);
        nameByClass.put(ShoppingTripReminderOverlay.class, "shopping_trip_reminder");
        codeByName.put("shopping_trip_reminder", 43);
        
        classByName.put("toast", ToastOverlay.class);
        nameByClass.put(ToastOverlay.class, "toast");
        // Shares code 6 with "reminder".
        codeByName.put("toast", 6);
        
        classByName.put("user_profile_confirm_save_changes", UserProfileConfirmSaveChangesOverlay.class);
        nameByClass.put(UserProfileConfirmSaveChangesOverlay.class, "user_profile_confirm_save_changes");
        codeByName.put("user_profile_confirm_save_changes", 52);
        
        classByName.put("user_profile_create_password_overlay", ResetPasswordOverlay.class);
        nameByClass.put(ResetPasswordOverlay.class, "user_profile_create_password_overlay");
        codeByName.put("user_profile_create_password_overlay", 53);
        
        classByName.put("walkin_button_error", WalkinErrorOverlay.class);
        nameByClass.put(WalkinErrorOverlay.class, "walkin_button_error");
        codeByName.put("walkin_button_error", 22);
        
        // As the last entry, it completes the tables before the constructor returns and before
        // getInstance publishes the object.
        classByName.put("webview", PostScanSurveyOverlay.class);
        nameByClass.put(PostScanSurveyOverlay.class, "webview");
        codeByName.put("webview", 9);
        pinnedNames.add("webview");
    }
    
    /**
     * Lazily creates the single registry on the first call. Every later call returns the same
     * object without taking the lock.
     */
    public static ServiceLocator getInstance() {
        // This unlocked fast path is the only check once the instance exists.
        if(instance==null) {
            synchronized(ServiceLocator.class) {
                // The check is repeated under the lock, so two threads that both saw null above
                // still build only one registry.
                if(instance==null) {
                    // The volatile write happens after the constructor finishes, so readers that
                    // see a non-null value also see the filled maps.
                    instance = new ServiceLocator();
                }
            }
        }
        return instance;
    }
    
    /**
     * Returns null for an unregistered name or a null name, since HashMap accepts a null key
     * lookup.
     */
    public Class<? extends AbstractOverlay> getClassForName(String name) {
        return classByName.get(name);
    }
    
    /**
     * The result may be shared by several names, and it is null for names registered without a
     * code, such as force_check.
     */
    public Integer getCodeForName(String name) {
        return codeByName.get(name);
    }
    
    /**
     * The result never comes back null, because contains yields a primitive that is boxed here. An
     * unknown or null name gives false.
     */
    public Boolean isPinned(String name) {
       return pinnedNames.contains(name);
    }
    
    /**
     * Matches the exact class only. A subclass of a registered overlay is not found and yields
     * null.
     */
    public String getNameForClass(Class<? extends AbstractOverlay> clazz) {
        return nameByClass.get(clazz);
    }
}
