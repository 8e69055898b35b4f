package app.bravanix;

import android.content.Context;
import android.view.View;

import com.melmetro.app.R;
import com.melmetro.app.application.ProfileInfoManager;
import com.melmetro.app.application.SKLogger;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.fetchers.api.skapi.OverlaySpec;
import com.melmetro.app.overlays.common.AwardSKOverlay;
import com.melmetro.app.rewards.RewardsDataController;

import sound.SoundPlayer;
import ui.WalkinAnimationController;

/**
 * The "batch" award overlay: the award ball enters with the server's message, shows the kicks of
 * the awards in the batch and the selected reward's progress, and closes itself when the walk-in
 * animation has finished.
 */
public class BatchOverlay extends AwardSKOverlay implements WalkinAnimationController.WalkinCallback {
    public SKLogger logger;
    public SoundPlayer soundPlayer;
    public RewardsDataController rewardsDataController;
    public ProfileInfoManager profileInfo;

    @Override
    public void initialize(ScreenGlobals globals, OverlaySpec overlaySpec) {
        super.initialize(globals, overlaySpec);
        logger = globals.logger;
        soundPlayer = globals.soundPlayer;
        rewardsDataController = globals.rewardsDataController;
        profileInfo = globals.profileInfo;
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
        if (awards != null && awards.size() > 0) {
            SKAPI.ClientLogRecord rec = new SKAPI.ClientLogRecord();
            // Event type 124 is logged persistently, only when there is at least one award.
            rec.eventType = 124;
            logger.logPersistentEvent(rec);
        }
        walkinAnimController.setPointsAndReward(overlaySpec.pointsResponse,
                rewardsDataController.getReward(profileInfo.getSelectedRewardId()));
        // Play the entering sound
        soundPlayer.playSoundResource(context, R.raw.reveal_bright);
        // Animate the ball in with the message; posted so the enter animation starts after the
        // current show work has finished.
        final String message = overlaySpec.message;
        handler.post(new Runnable() {
            @Override
            public void run() {
                walkinAnimController.showWoohoo(message);
                walkinAnimController.startEntrance();
            }
        });
    }

    @Override
    public void onGreetingFadedOut() {
        // The post-to-Facebook button appears once the greeting is gone, when the feature applies.
        showFacebookButton();
    }

    @Override
    public void onCheckMarkShown() {
    }

    @Override
    public void onKicksInfoShown() {
    }

    @Override
    public void onFlyComplete() {
    }

    @Override
    public void onFinished() {
        dismiss();
    }

    @Override
    public void onFacebookPost() {
    }
}
