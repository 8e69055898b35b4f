/*
 * Keeps a counter view in step with the user's coin balance and selected reward: it fills the
 * amount text, decides whether the badge shows, animates a balance change and opens the details
 * screen on click. The constructor finds the three child views, fills them once and subscribes to
 * four notification names. After that, all updates arrive through onNotification, which calls
 * refreshKicks, maybeShowKicksCounterAnimation and updateMivaNiaBadge. The stored "shown toast"
 * preference hides the badge while set, and the events here clear it again. destroy() must be
 * called to end the subscriptions.
 */
package com.melmetro.app.activities;

import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.application.AppPreferences;
import com.melmetro.app.application.ClientFlagsManager;
import com.melmetro.app.application.ProfileInfo;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.mivaNia.MivaNiaScreen;
import com.melmetro.app.logging.UserEventLogger;
import com.melmetro.app.points.ProfilePoints;
import com.melmetro.app.rewards.RewardsDataController;
import com.melmetro.app.url.URLDispatcher;
import com.melmetro.app.util.INotificationObserver;
import com.melmetro.app.util.NotificationCenter;
import com.melmetro.app.util.NumberFormatter;

import java.util.HashMap;

/**
 * Manages the Kicks counter view: the kicks amount, the kicks center badge and
 * the jump animations.
 */
public class KicksCounterController implements INotificationObserver {
    /**
     * The arrow animation's start offset is the amount duration, so the amount moves from 0 to 400
     * ms and the arrow from 400 to 1000 ms.
     */
    private static final int KICK_AMOUNT_ANIMATION_DURATION = 400; //ms
    private static final int KICK_CENTER_DOWN_ARROW_ANIMATION_DURATION = 600; //ms

    /**
     * Heights are fractions of each view's own height, because every translation uses
     * RELATIVE_TO_SELF: 0.5 lifts the amount by half its height, and 1 moves the arrow by its full
     * height.
     */
    private static final float KICK_AMOUNT_ANIMATION_OFFSET = 0.5f;
    private static final float KICK_CENTER_DOWN_ARROW_ANIMATION_OFFSET = 1f;

    private AppPreferences appPrefs;
    private ProfileInfo profileInfo;
    private ProfilePoints profilePoints;
    private RewardsDataController rewardsDataController;
    private NotificationCenter notificationCenter;
    private ClientFlagsManager clientFlagsManager;
    private URLDispatcher urlDispatcher;
    private UserEventLogger eventLogger;

    private TextView kicksAmount;
    private ImageView mivaNiaBadge;
    private ImageView mivaNiaDownArrow;

    public KicksCounterController(AppPreferences appPrefs, ProfileInfo profileInfo,
            ProfilePoints profilePoints, RewardsDataController rewardsDataController,
            NotificationCenter notificationCenter, ClientFlagsManager cfm,
            URLDispatcher urlDispatcher, UserEventLogger eventLogger, View kicksCounter) {
        this.appPrefs = appPrefs;
        this.profileInfo = profileInfo;
        this.profilePoints = profilePoints;
        this.rewardsDataController = rewardsDataController;
        this.notificationCenter = notificationCenter;
        this.clientFlagsManager = cfm;
        this.urlDispatcher = urlDispatcher;
        this.eventLogger = eventLogger;

        this.kicksAmount = (TextView) kicksCounter.findViewById(R.id.kicks_amount);
        this.mivaNiaBadge = (ImageView) kicksCounter.findViewById(R.id.kicks_center_badge);
        this.mivaNiaDownArrow = (ImageView) kicksCounter.findViewById(
                R.id.kicks_center_down_arrow);

        // Both views are filled before any observer is registered, so the counter is correct
        // without waiting for the first event.
        refreshKicks();
        updateMivaNiaBadge();

        kicksCounter.setOnClickListener(new KicksCounterClick());

        // These four names are the ones onNotification handles; they stay registered until
        // destroy() is called.
        notificationCenter.addObserver(this, "UserAccountIdChangedEvent");
        notificationCenter.addObserver(this, "ProfilePointsChangedEvent");
        notificationCenter.addObserver(this, "rewards_reload_completed");
        notificationCenter.addObserver(this, "SelectedRewardIdUpdated");
    }

    /**
     * Call this when the counter view goes away, so later events no longer reach onNotification
     * and its views.
     */
    public void destroy() {
        notificationCenter.removeObserver(this);
    }

    /**
     * Replaces the logger used by later badge updates and clicks; records already sent are
     * unaffected.
     */
    public void setEventLogger(UserEventLogger eventLogger) {
        this.eventLogger = eventLogger;
    }

    private void refreshKicks() {
        kicksAmount.setText(NumberFormatter.formatWholeNumber(profilePoints.getCoinsBalance()));
    }

    /**
     * The branches are checked in order, and only the last one can show the badge or log a record.
     * When rewards data is not ready, a fetch is requested and the badge stays hidden;
     * onNotification calls this method again on "rewards_reload_completed".
     */
    public void updateMivaNiaBadge() {
        if (appPrefs.isShownMivaNiaToast()) {
            mivaNiaBadge.setVisibility(View.GONE);
        } else if (!rewardsDataController.isRewardsDataReady()) {
            rewardsDataController.fetchRewardsMallData();
            mivaNiaBadge.setVisibility(View.GONE);
        } else if (profileInfo.profile == null) {
            mivaNiaBadge.setVisibility(View.GONE);
        } else {
            // The Integer.MAX_VALUE check skips the progress test when the reward has no usable
            // cost. For example, with a cost of 500 the badge shows only if
            // getCurrentProgress(500) returns exactly 100.
            int kickCost = RewardsDataController.getRewardCostInKicks(
                    rewardsDataController.getReward(profileInfo.getSelectedRewardId()));
            // show the badge once the selected reward is fully earned
            if (kickCost != Integer.MAX_VALUE &&
                    profilePoints.getCurrentProgress(kickCost) == 100) {
                mivaNiaBadge.setVisibility(View.VISIBLE);
            } else {
                mivaNiaBadge.setVisibility(View.GONE);
            }

            // Visibility is read after it has just been set, so count logs 1 for a shown badge and
            // 0 for a hidden one.
            SKAPI.ClientLogRecord kickIconRecord = new SKAPI.ClientLogRecord();
            kickIconRecord.element = 123;
            kickIconRecord.action = 3;
            kickIconRecord.count = mivaNiaBadge.getVisibility() == View.VISIBLE ? 1 : 0;
            eventLogger.detectedEvent(kickIconRecord);
        }
    }

    /**
     * With false passed to super, each step keeps its own interpolator. The translations in the
     * set add up: with offset 400 and duration 600, the view jumps up 1 height from 400 to 550 ms,
     * drops 2 from 550 to 850 ms and bounces up 1 from 850 to 1000 ms. The net movement is 0, so
     * the view ends where it started.
     */
    private static final class JumpDropBounceAnimationSet extends AnimationSet {
        public JumpDropBounceAnimationSet(int startOffset, int duration, float jumpHeight,
                float dropHeight) {
            super(false);
            TranslateAnimation jumpAnimation = new TranslateAnimation(
                    TranslateAnimation.RELATIVE_TO_SELF, 0,
                    TranslateAnimation.RELATIVE_TO_SELF, 0,
                    TranslateAnimation.RELATIVE_TO_SELF, 0,
                    TranslateAnimation.RELATIVE_TO_SELF, -jumpHeight);
            jumpAnimation.setStartOffset(startOffset);
            jumpAnimation.setDuration(duration / 4);
            jumpAnimation.setInterpolator(new DecelerateInterpolator());
            this.addAnimation(jumpAnimation);

            TranslateAnimation dropAnimation = new TranslateAnimation(
                    TranslateAnimation.RELATIVE_TO_SELF, 0,
                    TranslateAnimation.RELATIVE_TO_SELF, 0,
                    TranslateAnimation.RELATIVE_TO_SELF, 0,
                    TranslateAnimation.RELATIVE_TO_SELF, jumpHeight + dropHeight);
            dropAnimation.setStartOffset(startOffset + duration / 4);
            dropAnimation.setDuration(duration / 2);
            dropAnimation.setInterpolator(new AccelerateInterpolator());
            this.addAnimation(dropAnimation);

            TranslateAnimation bounceAnimation = new TranslateAnimation(
                    TranslateAnimation.RELATIVE_TO_SELF, 0,
                    TranslateAnimation.RELATIVE_TO_SELF, 0,
                    TranslateAnimation.RELATIVE_TO_SELF, 0,
                    TranslateAnimation.RELATIVE_TO_SELF, -dropHeight);
            bounceAnimation.setStartOffset(startOffset + 3 * duration / 4);
            bounceAnimation.setDuration(duration / 4);
            bounceAnimation.setInterpolator(new DecelerateInterpolator());
            this.addAnimation(bounceAnimation);
        }
    }

    /**
     * With offset 0 and duration 400, the view rises 0.5 of its height over 0–200 ms and falls
     * back over 200–400 ms, for a net movement of 0.
     */
    private static final class JumpAnimationSet extends AnimationSet {
        public JumpAnimationSet(int startOffset, int duration, float jumpHeight) {
            super(false);
            TranslateAnimation jumpAnimation = new TranslateAnimation(
                    TranslateAnimation.RELATIVE_TO_SELF, 0,
                    TranslateAnimation.RELATIVE_TO_SELF, 0,
                    TranslateAnimation.RELATIVE_TO_SELF, 0,
                    TranslateAnimation.RELATIVE_TO_SELF, -jumpHeight);
            jumpAnimation.setStartOffset(startOffset);
            jumpAnimation.setDuration(duration / 2);
            jumpAnimation.setInterpolator(new DecelerateInterpolator());
            this.addAnimation(jumpAnimation);

            TranslateAnimation dropAnimation = new TranslateAnimation(
                    TranslateAnimation.RELATIVE_TO_SELF, 0,
                    TranslateAnimation.RELATIVE_TO_SELF, 0,
                    TranslateAnimation.RELATIVE_TO_SELF, 0,
                    TranslateAnimation.RELATIVE_TO_SELF, jumpHeight);
            dropAnimation.setStartOffset(startOffset + duration / 2);
            dropAnimation.setDuration(duration / 2);
            dropAnimation.setInterpolator(new AccelerateInterpolator());
            this.addAnimation(dropAnimation);
        }
    }

    private void animateKicksCounter() {
        // The client flag suppresses both animations together; the arrow's start offset assumes
        // the amount animation also runs.
        if (!clientFlagsManager.clientFlags.hideKicksJumpAnimation) {
            kicksAmount.startAnimation(new JumpAnimationSet(0, KICK_AMOUNT_ANIMATION_DURATION,
                    KICK_AMOUNT_ANIMATION_OFFSET));
            mivaNiaDownArrow.startAnimation(new JumpDropBounceAnimationSet(
                    KICK_AMOUNT_ANIMATION_DURATION, KICK_CENTER_DOWN_ARROW_ANIMATION_DURATION,
                    KICK_CENTER_DOWN_ARROW_ANIMATION_OFFSET, KICK_CENTER_DOWN_ARROW_ANIMATION_OFFSET));
        }
    }

    /**
     * The delta is marked as animated even when the client flag suppressed the animation, so it is
     * not replayed on a later call.
     */
    public void maybeShowKicksCounterAnimation() {
        if (profilePoints.shouldAnimateLastCoinsDelta()) {
            animateKicksCounter();
            profilePoints.lastCoinsDeltaAnimated();
        }
    }

    public void cancelKicksCounterAnimation() {
        kicksAmount.clearAnimation();
        mivaNiaDownArrow.clearAnimation();
    }

    @Override
    public void onNotification(String event, HashMap<String, Object> arguments) {
        switch (event) {
        case "UserAccountIdChangedEvent":
        case "SelectedRewardIdUpdated":
            appPrefs.setShownMivaNiaToast(false);
            updateMivaNiaBadge();
            break;

        // The flag is cleared when the balance falls below the reward cost, so the badge can
        // appear again once the cost is reached. For example, with cost 500 and balance 300 it is
        // cleared. The text is refreshed before the animation starts, so the jump shows the new
        // number.
        case "ProfilePointsChangedEvent":
            int kickCost = RewardsDataController.getRewardCostInKicks(
                    rewardsDataController.getReward(profileInfo.getSelectedRewardId()));
            int balance = profilePoints.getCoinsBalance();
            if (kickCost != Integer.MAX_VALUE && balance < kickCost) {
                appPrefs.setShownMivaNiaToast(false);
            }
            refreshKicks();
            maybeShowKicksCounterAnimation();
            updateMivaNiaBadge();
            break;

        case "rewards_reload_completed":
            updateMivaNiaBadge();
            break;
        }
    }

    private class KicksCounterClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            SKAPI.ClientLogRecord kickIconRecord = new SKAPI.ClientLogRecord();
            kickIconRecord.element = 123;
            kickIconRecord.action = 4;
            kickIconRecord.count = mivaNiaBadge.getVisibility() == View.VISIBLE ? 1 : 0;
            eventLogger.detectedEvent(kickIconRecord);

            PageIdentifierV2 mivaNiaPageId = new PageIdentifierV2(DetailsActivity.class,
                    MivaNiaScreen.class, null);
            urlDispatcher.dispatchURL(mivaNiaPageId.skUrl());
        }
    }
}
