package com.melmetro.app.account;

import android.view.View;

import com.melmetro.app.application.AppPreferences;
import com.melmetro.app.application.dialog.DialogsManager;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.util.DateUtils;
import com.melmetro.app.util.NotificationCenter;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.Date;

/**
 * Gates tiles that carry a minimum age for kicks (TileInfoV2.minimumAgeForKicks). The user's age
 * comes from the birthday stored in the preferences (AppPreferences.USER_BIRTHDAY). A tile click
 * goes on to its listener only when the user is old enough; otherwise a sorry dialog is shown.
 * The eligibility code is what the tiles log with their events.
 */
public class AgeVerificationController {

    /** The tile has no minimum age. */
    public static final int ELIGIBILITY_NO_RESTRICTION = 0;
    /** The user is at least the tile's minimum age. */
    public static final int ELIGIBILITY_ELIGIBLE = 1;
    /** The user is younger than the tile's minimum age. */
    public static final int ELIGIBILITY_TOO_YOUNG = 2;
    /** The tile has a minimum age and the user's birthday is not known. */
    public static final int ELIGIBILITY_UNKNOWN = 3;

    private final AppPreferences appPrefs;
    private final NotificationCenter notificationCenter;
    private final Object alertSource;
    private final WeakReference<AppScreen> screenRef;

    /**
     * accountSource and alertSource are what the caller has at hand for the account and for
     * dialogs; a DialogsManager given as alertSource shows the sorry dialog.
     */
    public AgeVerificationController(Object accountSource, AppPreferences appPrefs,
                                     NotificationCenter notificationCenter, Object alertSource,
                                     AppScreen appScreen) {
        this.appPrefs = appPrefs;
        this.notificationCenter = notificationCenter;
        this.alertSource = alertSource;
        this.screenRef = new WeakReference<>(appScreen);
    }

    /**
     * Drops the screen this controller was made for, once that screen's feed goes away; the sorry
     * dialog is then no longer shown on it.
     */
    public void release() {
        screenRef.clear();
    }

    /**
     * The user's age in whole years from the stored birthday, or null when none is stored.
     */
    public Integer getUserAge() {
        if (appPrefs == null) {
            return null;
        }
        String birthday = appPrefs.getPreferences().getString(AppPreferences.USER_BIRTHDAY, null);
        if (birthday == null || birthday.isEmpty()) {
            return null;
        }
        Date date = DateUtils.parseDate(birthday);
        if (date == null) {
            return null;
        }
        Calendar dob = Calendar.getInstance();
        dob.setTime(date);
        Calendar now = Calendar.getInstance();
        int age = now.get(Calendar.YEAR) - dob.get(Calendar.YEAR);
        if (now.get(Calendar.DAY_OF_YEAR) < dob.get(Calendar.DAY_OF_YEAR)) {
            age--;
        }
        return age;
    }

    /**
     * The eligibility code for the tile, from the stored birthday.
     */
    public Integer checkTileAge(TileInfoV2 tileInfo) {
        Integer minimumAge = tileInfo == null ? null : tileInfo.minimumAgeForKicks;
        if (minimumAge == null || minimumAge <= 0) {
            return ELIGIBILITY_NO_RESTRICTION;
        }
        Integer age = getUserAge();
        if (age == null) {
            return ELIGIBILITY_UNKNOWN;
        }
        return age >= minimumAge ? ELIGIBILITY_ELIGIBLE : ELIGIBILITY_TOO_YOUNG;
    }

    public Integer getAgeVerificationStatus(TileInfoV2 tileInfo) {
        return checkTileAge(tileInfo);
    }

    public Integer ageFromPreferences(TileInfoV2 tileInfo) {
        return checkTileAge(tileInfo);
    }

    /**
     * Runs the listener when the user may use the tile; a user known to be too young gets the
     * sorry dialog instead. An unknown age lets the click through, the server checks the age
     * again when the kicks are awarded.
     */
    public void onTileClick(TileInfoV2 tileInfo, View view, View.OnClickListener listener, Object extra) {
        if (checkTileAge(tileInfo) == ELIGIBILITY_TOO_YOUNG) {
            showTooYoung(tileInfo);
            return;
        }
        if (listener != null) {
            listener.onClick(view);
        }
    }

    public void checkAgeAndProceed(TileInfoV2 tileInfo, View view, View.OnClickListener listener, Object extra) {
        onTileClick(tileInfo, view, listener, extra);
    }

    public void runWithAgeVerification(TileInfoV2 tileInfo, View view, View.OnClickListener listener, Object extra) {
        onTileClick(tileInfo, view, listener, extra);
    }

    private void showTooYoung(TileInfoV2 tileInfo) {
        AppScreen screen = screenRef.get();
        if (alertSource instanceof DialogsManager && screen != null && screen.getContext() != null) {
            ((DialogsManager) alertSource).createSorryDialog(screen.getContext().getString(
                    com.melmetro.app.R.string.age_verification_too_young_message, tileInfo.minimumAgeForKicks));
        }
    }

    /**
     * Click listener that passes the click on through onTileClick.
     */
    public static class TileClickWrapper implements View.OnClickListener {
        private final AgeVerificationController controller;
        private final TileInfoV2 tileInfo;
        private final View.OnClickListener listener;

        public TileClickWrapper(AgeVerificationController controller, TileInfoV2 tileInfo, View.OnClickListener listener) {
            this.controller = controller;
            this.tileInfo = tileInfo;
            this.listener = listener;
        }

        @Override
        public void onClick(View view) {
            if (controller == null) {
                listener.onClick(view);
            } else {
                controller.onTileClick(tileInfo, view, listener, null);
            }
        }
    }

    /**
     * Same as TileClickWrapper, for the video and scan tiles.
     */
    public static class VerifyAgeClickListener extends TileClickWrapper {
        public VerifyAgeClickListener(AgeVerificationController controller, TileInfoV2 tileInfo, View.OnClickListener listener) {
            super(controller, tileInfo, listener);
        }
    }
}
