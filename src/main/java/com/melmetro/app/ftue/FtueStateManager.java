/*
 * Decides which first-use lessons, tips and overlays to show by combining feature flags from
 * FeatureFlagHelper with values stored in AppPreferences. Most setters write one preference and
 * most getters read one back, so the behaviour lives in the preference each method touches, and
 * several names differ from the preference they use. Four flags (kicksLessonInProgress,
 * mcommLessonInProgress, mcommLessonCompletedByDoneButton, quickVideoStarted) plus
 * introButtonShown are held only in memory, which the Singleton scope shares across callers. The
 * stage constants are compared with the stored current stage. The block at the end maps the store
 * details screen's names onto the same state.
 */
package com.melmetro.app.ftue;

import com.melmetro.app.application.AppPreferences;
import com.melmetro.app.fetchers.api.skapi.OverlaySpec;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;
import com.melmetro.app.util.FeatureFlagHelper;
import com.melmetro.app.util.NullUtils;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class FtueStateManager {

    /**
     * Stored by saveStage and read by getStage. isInTabStage is true for stages 2, 3 and 5, and
     * false for 1 and 4.
     */
    public static final int STAGE_SCAN_INTRO = 1;
    public static final int STAGE_WALKIN_INTRO = 2;

    public static final int STAGE_LESSON = 3;

    public static final int STAGE_PAUSED = 4;

    public static final int STAGE_COMPLETE = 5;

    /**
     * Every preference read and write goes through this instance.
     */
    public AppPreferences appPrefs;
    public boolean kicksLessonInProgress = false;
    public boolean mcommLessonInProgress = false;
    public boolean mcommLessonCompletedByDoneButton = false;
    public boolean quickVideoStarted;
    /**
     * In memory: the store screen's intro button stays offered until the lesson it opens is shown.
     */
    public boolean introButtonShown = true;

    @Inject
    public FtueStateManager(AppPreferences appPrefs) {
        this.appPrefs = appPrefs;
    }

    public void savePaused(boolean paused) {
        appPrefs.setFtueDiscoverLessonPaused(paused);
    }

    public void saveDisplayed(boolean display) {
        appPrefs.setFtueDiscoverLessonShouldDisplayJeanOnEarnTab(display);
    }

    public void saveStageOneCompleted(boolean completed) {
        appPrefs.setFtueDiscoverLessonStage1State(completed);
    }

    public void saveStageTwoCompleted(boolean completed) {
        appPrefs.setFtueDiscoverLessonStage2State(completed);
    }

    public void saveStageThreeCompleted(boolean completed) {
        appPrefs.setFtueDiscoverLessonStage3State(completed);
    }

    public final void saveStageFourCompleted(boolean completed) {
        appPrefs.setFtueDiscoverLessonStage4State(completed);
    }

    /**
     * Writes true, not false, to the stage three, stage four and discover lesson state
     * preferences.
     */
    public void resetAllFlags() {
        saveStageThreeCompleted(true);
        saveStageFourCompleted(true);
        appPrefs.setFtueDiscoverLessonState(true);
    }

    public void saveStarted(boolean started) {
        appPrefs.setFtueDiscoverLessonStarted(started);
    }

    public void saveSkipAnimations(boolean skipAnimations) {
        appPrefs.setFtueSkipAnimations(skipAnimations);
    }

    /**
     * Stores the current time in epoch milliseconds as the last app usage, which isOlderThanDays
     * reads.
     */
    public void recordLastShown() {
        Date lastUserUsageDt = new Date();
        appPrefs.setFtueLastAppUsageTimestamp(lastUserUsageDt.getTime());
    }

    /**
     * Stores the current time in epoch milliseconds as the last mcomm lesson trigger, which
     * hasReachedRepeatPeriod reads.
     */
    public void recordLastDismissed() {
        Date lastLessonTriggerDt = new Date();
        appPrefs.setFtueLastMcommLessonTrigger(lastLessonTriggerDt.getTime());
    }

    public void markTabSeen() {
        appPrefs.setFtueStoreDetailsLessonStarted(true);
    }

    /**
     * Writes the store-details paused preference only while the stored stage is 2 or 3; in any
     * other stage it leaves the preference unchanged.
     */
    public void markStageCompleted() {
        int ftueStage = getStage();
        if (ftueStage == STAGE_WALKIN_INTRO || ftueStage == STAGE_LESSON) {
            saveLessonPaused(true);
        }
    }

    public void markAllComplete() {
        appPrefs.setFtueStoreDetailsLessonCompleted(true);
        appPrefs.setFtueStoreDetailsLessonPaused(true);
        appPrefs.setFtueDiscoverLessonShouldDisplayJeanOnEarnTab(true);
    }

    /**
     * Writes the same two preferences as completeLesson, but only when shouldShowFtueOverlay is
     * true for these counts.
     */
    public void completeLessonIfEligible(int userScanCount, int userWalkinCount) {
        if (shouldShowFtueOverlay(userScanCount, userWalkinCount)) {
            appPrefs.setFtueStoreDetailsLessonCompleted(true);
            appPrefs.setFtueStoreDetailsLessonPaused(true);
        }
    }

    public void saveState(boolean state) {
        appPrefs.setFtueIntroLessonState(state);
    }

    public void setKicksLessonInProgress(boolean kicksLessonInProgress) {
        this.kicksLessonInProgress = kicksLessonInProgress;
    }

    public void saveStage(int stage) {
        appPrefs.setFtueStoreDetailsCurrentStage(stage);
    }

    public void saveLessonPaused(boolean paused) {
        appPrefs.setFtueStoreDetailsLessonPaused(paused);
    }

    public void setMcommLessonCompletedByDoneButton(boolean mcommLessonCompletedByDoneButton) {
        this.mcommLessonCompletedByDoneButton = mcommLessonCompletedByDoneButton;
    }

    public void setMcommLessonInProgress(boolean mcommLessonInProgress) {
        this.mcommLessonInProgress = mcommLessonInProgress;
    }

    public void setQuickVideoStarted(boolean quickVideoStartedByTapIndicator) {
        quickVideoStarted = quickVideoStartedByTapIndicator;
    }

    public boolean isQuickVideoStarted() {
        return quickVideoStarted;
    }

    /**
     * Reads the store-details paused preference, which markStageCompleted, completeLesson and
     * markAllComplete set.
     */
    public boolean isLessonCompleted() {
        return appPrefs.isFtueStoreDetailsLessonPaused();
    }

    public boolean isInTabStage() {
        int stage = getStage();
        return stage == STAGE_WALKIN_INTRO || stage == STAGE_LESSON || stage == STAGE_COMPLETE;
    }

    public boolean isLessonSkipped() {
        return appPrefs.isFtueStoreDetailsLessonCompleted();
    }

    /**
     * Both branches need the kicks lesson flag on and no quick video due. The first adds a new
     * account whose kicks lesson is not completed; the second adds a last app usage more than 90
     * whole days ago.
     */
    public boolean shouldShowTapTip() {
        return (FeatureFlagHelper.isFtueKicksLessonEnabled()
        && !shouldShowQuickVideo()
                && appPrefs.isFtueNewAccount()
                && !appPrefs.getFtueKicksLessonCompleted()
        )
           ||
            (FeatureFlagHelper.isFtueKicksLessonEnabled()
            && !shouldShowQuickVideo()
            && isOlderThanDays(90)
        );
    }

    /**
     * With the new-user flow on, only counts count: (1, 1) is true and (0, 5) is false. Otherwise
     * stored video history also counts. For example, (0, 2) with the scan video already watched is
     * true through shouldShowWalkinPrompt.
     */
    public boolean shouldShowFtueOverlay(int userScanCount, int userWalkinCount) {
        if (isNewUserFlowEnabled()) {
            return hasScanAndWalkin(userScanCount, userWalkinCount);
        }

        return hasScanAndWalkinHistory()
                || hasScanAndWalkin(userScanCount, userWalkinCount)
                || shouldShowWalkinPrompt(userWalkinCount)
                || shouldShowScanPrompt(userScanCount);
    }

    public final boolean hasScanAndWalkin(int userScanCount, int userWalkinCount) {
        return userScanCount > 0 && userWalkinCount > 0;
    }

    public final boolean hasScanAndWalkinHistory() {
        return appPrefs.isFtueStoreDetailsScanVideoWatched() && appPrefs.isFtueStoreDetailsWalkinVideoWatched();
    }

    public final boolean shouldShowScanPrompt(int userScanCount) {
        return appPrefs.isFtueStoreDetailsWalkinVideoWatched() && userScanCount > 0;
    }

    public final boolean shouldShowWalkinPrompt(int userWalkinCount) {
        return appPrefs.isFtueStoreDetailsScanVideoWatched() && userWalkinCount > 0;
    }

    /**
     * Both branches need the mcomm flag on, no quick video due and no kicks lesson in progress.
     * They then need either an mcomm lesson that was never completed or a reached repeat period.
     */
    public boolean shouldShowMcommTip() {
        return (FeatureFlagHelper.isFtueMcommLessonEnabled()
                && !shouldShowQuickVideo()
                && !appPrefs.getFtueMcommLessonCompleted()
                && !kicksLessonInProgress
        )
        ||
        (FeatureFlagHelper.isFtueMcommLessonEnabled()
        && !shouldShowQuickVideo()
        && hasReachedRepeatPeriod()
        && !kicksLessonInProgress
        );
    }

    /**
     * The non-short-circuit & calls both flag checks every time; on booleans the result matches
     * &&.
     */
    public boolean isDiscoverEnabled() {
        return isFeatureEnabled() & FeatureFlagHelper.isFtueIntroLessonEnabled();
    }

    public boolean isNewUserFlowEnabled() {
        return FeatureFlagHelper.requiresActionForFtueLessonCompletion();
    }

    public boolean isTapIndicatorEnabled() {
        return isFeatureEnabled() & FeatureFlagHelper.isFtueStoreDetailsLessonEnabled();
    }

    /**
     * The four eligibility checks share one shape: the item count must be positive and the user's
     * own count zero. The variants differ only on whether the matching video was watched. For
     * example, (3, 0) with the scan video unwatched passes here and fails
     * isEligibleForScanTipWithWalkin.
     */
    public boolean isEligibleForScanTip(int numberOfScans, int userScanCount) {
        return numberOfScans > 0 && !hasScans() && userScanCount == 0;
    }

    public boolean isEligibleForScanTipWithWalkin(int numberOfScans, int userScanCount) {
        return numberOfScans > 0 && hasScans() && userScanCount == 0;
    }

    public boolean isEligibleForWalkinTip(int numberOfWalkins, int userWalkinCount) {
        return numberOfWalkins > 0 && !hasWalkins() && userWalkinCount == 0;
    }

    public boolean isEligibleForWalkinTipWithScan(int numberOfWalkins, int userWalkinCount) {
        return numberOfWalkins > 0 && hasWalkins() && userWalkinCount == 0;
    }

    public boolean shouldShowQuickVideo() {
        return isFeatureEnabled()
                && isDiscoverEnabled()
                && !isSkipped()
                && appPrefs.isFtueNewAccount();
    }

    /**
     * True when the store-details paused preference is set and the stored stage is anything but 5.
     */
    public boolean isLessonInProgress() {
        return isLessonCompleted() && getStage() != STAGE_COMPLETE;
    }

    public boolean isKicksLessonAvailable() {
        return isTapIndicatorEnabled() && appPrefs.isFtueNewAccount() && !isLessonSkipped();
    }

    public int getStage() {
        return appPrefs.getFtueStoreDetailsCurrentStage();
    }

    public boolean hasWalkins() {
        return appPrefs.isFtueStoreDetailsWalkinVideoWatched();
        }

    public boolean hasScans() {
        return appPrefs.isFtueStoreDetailsScanVideoWatched();
    }

    public boolean hasScansAndWalkins() {
        return appPrefs.isFtueStoreDetailsScanVideoWatched()
                && appPrefs.isFtueStoreDetailsWalkinVideoWatched();
    }

    public boolean hasSeenTutorial() {
        return appPrefs.isFtueIntroLessonState();
    }

    public boolean isStartedByTap() {
        return appPrefs.isFtueStoreDetailsLessonStarted();
        }

    public boolean isTileSeen() {
        return appPrefs.isFtueSkipAnimations();
    }

    public boolean isStageOneDone() {
        return appPrefs.isFtueDiscoverLessonState();
    }

    public boolean isStageTwoPending() {
        return appPrefs.isFtueDiscoverLessonPaused() && !isStageOneDone();
    }

    public boolean isLessonFeatureEnabled() {
        return isFeatureEnabled() & FeatureFlagHelper.isFtueDiscoverLessonEnabled();
    }

    public boolean isTileClicked() {
        return appPrefs.isFtueDiscoverLessonStage1State();
    }

    public boolean isDismissed() {
        return appPrefs.isFtueDiscoverLessonStage2State();
    }

    public boolean isCompletedForCurrent() {
        return appPrefs.isFtueDiscoverLessonStage3State();
    }

    public boolean isTopOfStack() {
        return appPrefs.isFtueDiscoverLessonStage4State();
    }

    public boolean isPaused() {
        return appPrefs.isFtueDiscoverLessonStarted();
    }

    public boolean isFeatureEnabled() {
        return FeatureFlagHelper.isFtueTutorialEnabled();
    }

    public boolean isSkipped() {
        return appPrefs.isFtueIntroLessonState();
    }

    public boolean isKicksLessonInProgress() {
        return kicksLessonInProgress;
    }

    public boolean isMcommLessonCompletedByDoneButton() {
        return mcommLessonCompletedByDoneButton;
    }

    public boolean isMcommLessonInProgress() {
        return mcommLessonInProgress;
    }

    /**
     * Because !isStageOneDone is already required, !isStageTwoPending reduces to the discover
     * paused preference being false. Either argument being null makes the result false.
     */
    public boolean canShowTileOverlay(Long lastSuccessfulFirstPageTs, TileInfoV2 ftueTile) {
        return isFeatureEnabled()
                && !isStageOneDone()
                && appPrefs.isFtueNewAccount()
                && !isStageTwoPending()
                && !NullUtils.isNull(lastSuccessfulFirstPageTs)
                && !NullUtils.isNull(ftueTile);
    }

    /**
     * Needs the tile, the spec and its tapToDismiss value to be non-null, the stage 1 preference
     * true and the stage 2 preference false.
     */
    public boolean canShowOverlay(TileInfoV2 ftueTile, OverlaySpec spec) {
        return !NullUtils.isNull(ftueTile)
                && isTileClicked()
                && !isDismissed()
                && !NullUtils.isNull(spec)
                && !NullUtils.isNull(spec.tapToDismiss);
    }

    /**
     * Both times are floored to whole days since the epoch in UTC, and the difference must be
     * strictly greater than nDays. A last usage 91 days ago passes for 90 days; one exactly 90
     * days ago does not.
     */
    public final boolean isOlderThanDays(int nDays) {
        Date today = new Date();
        long lastAppUsageTimestamp = appPrefs.getFtueLastAppUsageTimestamp();
        Date lastAppUsageDateTime = new Date(lastAppUsageTimestamp);
        long todayAsDays = TimeUnit.MILLISECONDS.toDays(today.getTime());
        long lastAppUsageDateTimeAsDays = TimeUnit.MILLISECONDS.toDays(lastAppUsageDateTime.getTime());
        return (todayAsDays - lastAppUsageDateTimeAsDays) > nDays;
    }

    /**
     * A repeat period of zero or less always gives false. Otherwise the day difference must reach
     * the period: with a period of 7 and a last trigger on day 100, day 107 is the first day that
     * returns true.
     */
    public final boolean hasReachedRepeatPeriod() {
        Date today = new Date();
        long lastLessonTriggerTimestamp = appPrefs.getFtueLastMcommLessonTrigger();
        Date lastLessonTriggerDateTime = new Date(lastLessonTriggerTimestamp);
        long todayAsDays = TimeUnit.MILLISECONDS.toDays(today.getTime());
        long lastLessonTriggerDateTimeAsDays = TimeUnit.MILLISECONDS.toDays(lastLessonTriggerDateTime.getTime());
        int repeatPeriod = FeatureFlagHelper.getMcommTutorialIntervalInDays();
        return repeatPeriod > 0 && todayAsDays - lastLessonTriggerDateTimeAsDays >= repeatPeriod;
    }

    // The store details screen's names for the state above.

    public boolean isFtueActive() {
        return isTapIndicatorEnabled() && !isLessonSkipped();
    }

    public boolean hasSeenScanIntro() {
        return hasScans();
    }

    public boolean hasSeenWalkinIntro() {
        return hasWalkins();
    }

    /**
     * Kept only in memory, so a new instance offers the button again.
     */
    public boolean shouldShowIntroButton() {
        return introButtonShown;
    }

    public void setIntroButtonShown(boolean shown) {
        introButtonShown = shown;
    }

    public void setIntroButtonClicked(boolean clicked) {
        appPrefs.setFtueStoreDetailsLessonStarted(clicked);
    }

    public boolean isIntroReplayRequested() {
        return isStartedByTap();
    }

    public boolean isLessonReplayEnabled() {
        return isKicksLessonAvailable();
    }

    public boolean isWaitingForVideoAward() {
        return isQuickVideoStarted();
    }

    public boolean shouldCompleteLesson(int userScanCount, int userWalkinCount) {
        return shouldShowFtueOverlay(userScanCount, userWalkinCount);
    }

    /**
     * Unlike completeLessonIfEligible, this writes both preferences without checking counts.
     */
    public void completeLesson() {
        appPrefs.setFtueStoreDetailsLessonCompleted(true);
        appPrefs.setFtueStoreDetailsLessonPaused(true);
    }

    /**
     * Passing false does nothing; it does not undo an earlier interruption.
     */
    public void setLessonInterrupted(boolean interrupted) {
        if (interrupted) {
            markStageCompleted();
        }
    }

    public boolean isTracking() {
        return isInTabStage();
    }

    public int currentStep() {
        return getStage();
    }

    public void updateCounts(int userScanCount, int userWalkinCount) {
        completeLessonIfEligible(userScanCount, userWalkinCount);
    }
}
