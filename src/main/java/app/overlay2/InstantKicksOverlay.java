package app.overlay2;

import android.content.Context;
import android.view.View;

import com.melmetro.app.R;
import com.melmetro.app.application.SKLogger;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.fetchers.api.skapi.OverlaySpec;
import com.melmetro.app.overlays.common.AwardSKOverlay;
import com.melmetro.app.util.TypeUtils;

import java.util.HashMap;

import sound.SoundPlayer;
import ui.WalkinAnimationController;

/**
 * The "instant" award overlay of a walk-in: greets the user by name, lets the award ball enter
 * shortly after, and shows the walk-in's kicks, or a failure face when the walk-in was offline,
 * already collected or came back without awards. Raises the walk-in events when it is done.
 */
public class InstantKicksOverlay extends AwardSKOverlay implements WalkinAnimationController.WalkinCallback {

    // events
    public static final String CHECKMARK_ANIMATION_FINISHED = "CHECKMARK_ANIMATION_FINISHED";
    public static final String POINTS_EARNED_KEY = "POINTS_EARNED_KEY";
    public static final String WALKIN_FINISHED_OFFLINE = "WALKIN_FINISHED_OFFLINE";
    public static final String WALKIN_FINISHED_WITH_ERROR = "WALKIN_FINISHED_WITH_ERROR";

    // delay for the ball enter animation
    private static final int START_BALL_ENTER_DELAY = 400;

    public SKLogger logger;
    public SoundPlayer soundPlayer;
    private boolean isOnline;
    private String presenceCode;
    private String errMsg;

    private final Runnable showBall = new Runnable() {
        @Override
        public void run() {
            if (walkinAnimController != null) {
                walkinAnimController.startEntrance();
            }
        }
    };

    @Override
    public void initialize(ScreenGlobals globals, OverlaySpec overlaySpec) {
        super.initialize(globals, overlaySpec);
        logger = globals.logger;
        soundPlayer = globals.soundPlayer;
    }

    @Override
    public View createView(Context context) {
        View view = super.createView(context);
        // This relies on super.createView having already created walkinAnimController.
        walkinAnimController.setCallback(this);
        return view;
    }

    @Override
    public void onOverlayShown(Context context, OverlaySpec overlaySpec) {
        super.onOverlayShown(context, overlaySpec);
        presenceCode = overlaySpec.presenceCode;
        isOnline = TypeUtils.isTrue(overlaySpec.awardIsOnline);
        errMsg = overlaySpec.awardErrorMessage;
        walkinAnimController.setOnlineWalkin(isOnline);

        // log the walkin animation started
        SKAPI.ClientLogRecord rec = new SKAPI.ClientLogRecord();
        rec.eventType = 122;
        rec.presenceCode = presenceCode;
        logger.logPersistentEvent(rec);

        // show the welcome: the first name, or the default user name without a profile
        String name;
        if (screenDataStore == null || screenDataStore.profile == null || screenDataStore.profile.firstName == null) {
            name = context.getResources().getString(R.string.default_user_name);
        } else {
            name = screenDataStore.profile.firstName;
        }
        nameText.setText(String.format(context.getResources().getString(R.string.walkin_animation_greeting_with_user_name), name));
        soundPlayer.playSoundResource(context, R.raw.reveal_bright);

        walkinAnimController.setPointsAndReward(overlaySpec.pointsResponse,
                eventBus != null && screenDataStore != null ? eventBus.getReward(screenDataStore.getSelectedRewardId()) : null);

        // State 2: the award was already collected. Offline or no awards: the default failure.
        if (overlaySpec.awardOverlayState != null && overlaySpec.awardOverlayState == 2) {
            showFailure(context.getResources().getString(R.string.walkin_animation_already_collected_message));
        } else if (!isOnline || awards == null || awards.isEmpty()) {
            showFailure(errMsg != null ? errMsg
                    : context.getResources().getString(R.string.walkin_animation_default_error_message));
        } else {
            // log the walkin animation offer details
            SKAPI.ClientLogRecord offersRec = new SKAPI.ClientLogRecord();
            offersRec.eventType = 124;
            offersRec.presenceCode = presenceCode;
            logger.logPersistentEvent(offersRec);
        }
        handler.postDelayed(showBall, START_BALL_ENTER_DELAY);
    }

    private void showFailure(String message) {
        if (failureMessage != null) {
            failureMessage.setText(message);
        }
        walkinAnimController.failureTransition();
    }

    @Override
    public void clearReferences() {
        handler.removeCallbacks(showBall);
        super.clearReferences();
    }

    @Override
    public void onGreetingFadedOut() {
        showFacebookButton();
    }

    @Override
    public void onCheckMarkShown() {
        // raise the event that the kicks have been collected
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put(POINTS_EARNED_KEY, spec != null && spec.pointsResponse != null ? spec.pointsResponse.coinsDelta : null);
        notificationCenter.notifyEvent(CHECKMARK_ANIMATION_FINISHED, params);
    }

    @Override
    public void onKicksInfoShown() {
    }

    @Override
    public void onFlyComplete() {
    }

    @Override
    public void onFinished() {
        // An error takes priority over offline, so at most one of the two events is raised.
        if (errMsg != null) {
            notificationCenter.notifyEvent(WALKIN_FINISHED_WITH_ERROR);
        } else if (!isOnline) {
            notificationCenter.notifyEvent(WALKIN_FINISHED_OFFLINE);
        }
        dismiss();
    }

    @Override
    public void onFacebookPost() {
    }
}
