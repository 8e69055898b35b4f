/*
 * Base for award overlays that show a ball animation with the number of kicks earned. initialize()
 * copies shared services from ScreenGlobals, and createView() then binds the award layout, builds
 * a WalkinAnimationController with some of those services and keeps only the awards with a
 * positive amount. createView() reads appState and networkClient, so initialize() has to run first
 * for the controller to receive them. applyAwards() sums the awards into totals, picks the ball
 * colour and count text, and loads an optional grantor icon that also changes the label.
 * clearReferences() releases images, services and the controller callback.
 */
package com.melmetro.app.overlays.common;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;


import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.melmetro.app.R;
import com.melmetro.app.account.UserAccount;
import com.melmetro.app.application.AppConfig;
import com.melmetro.app.application.AppPreferences;
import com.melmetro.app.application.ProfileInfoManager;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.fetchers.api.skapi.Award;
import com.melmetro.app.fetchers.api.skapi.OverlaySpec;
import com.melmetro.app.store.CountdownBonusStore;
import com.melmetro.app.util.FeatureFlagHelper;
import com.melmetro.app.util.GlideApp;
import com.melmetro.app.util.MyAppGlideModule;
import com.melmetro.app.util.NotificationCenter;
import com.melmetro.app.util.SKColor;
import com.melmetro.app.util.TypeUtils;
import com.melmetro.app.util.ViewBuilder;
import com.melmetro.app.widget.SKButton;
import com.melmetro.logging.Area;
import com.melmetro.logging.LoggerManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import app.overlay6.AbstractOverlay;

import com.melmetro.app.points.ProfilePoints;

import rewards.RewardCatalog;

import sound.SoundPlayer;

import com.bumptech.glide.request.target.Target;

import ui.WalkinAnimationController;

/**
 * This class serves as a base to all the award overlays which use the ball animation.
 */
public abstract class AwardSKOverlay extends AbstractOverlay {
    public WalkinAnimationController walkinAnimController;
    public RelativeLayout overlayRoot;
    public ImageView storeLogo;
    public TextView nameText;
    public RelativeLayout ballImage;
    public TextView kicksCount;
    public TextView kicksText;
    public ImageView kicksIcon;

    public RelativeLayout failureBall;
    public TextView failureMessage;
    public RelativeLayout postToFacebookLayout;
    public RelativeLayout totalKicksLayout;
    public RelativeLayout extraWalkinContainer;

    /**
     * Stays as it was when the spec has no award list; otherwise it is a fresh list holding only
     * awards with a positive amount.
     */
    public List<Award> awards;
    public ProgressBar progressBar;
    /**
     * Set by applyAwards() to the summed award amounts, without the bonus.
     */
    public int totalKicks;
    /**
     * Sum of bonus amounts, forced to 0 when the walk-in bonus countdown flag is off.
     */
    public int bonusKicks;
    /**
     * First positive multiplier found among the awards, or 0 when none is found or the scan bonus
     * countdown flag is off.
     */
    public double scanBonusMultiplier;
    public String grantorImageUrl;
    public Context context;
    /**
     * Created with no arguments, so it is bound to the looper of the thread that constructs the
     * overlay.
     */
    public final Handler handler = new Handler();
    /**
     * This field and the service fields after it are filled by initialize() from ScreenGlobals.
     */
    public SoundPlayer appState;
    public ViewBuilder viewBuilder;
    public DisplayMetrics displayMetrics;
    public AppPreferences user;
    public UserAccount session;
    public ProfilePoints networkClient;
    public RewardCatalog eventBus;
    public ProfileInfoManager screenDataStore;
    public NotificationCenter notificationCenter;

    /**
     * Returns the RelativeLayout containing the UI.
     */
    @Override
    public View buildView(){
        return overlayRoot;
    }

    @Override
    public void initialize(ScreenGlobals globals, OverlaySpec overlaySpec) {
        super.initialize(globals, overlaySpec);

        appState = globals.soundPlayer;
        viewBuilder = globals.viewBuilder;
        displayMetrics = globals.displayMetrics;
        user = globals.preferences;
        session = globals.userAccount;
        networkClient = globals.profilePoints;
        eventBus = globals.rewardsDataController;
        screenDataStore = globals.homeController;
        notificationCenter = globals.notificationCenter;
    }

    @Override
    public boolean isCancelable() {
        // Not cancelable, so the award overlay cannot be dismissed by cancellation.
        return false;
    }

    /**
     * Holds the overlay weakly so the button's listener does not keep it alive; once the overlay
     * is collected, clicks are ignored.
     */
    public static class FacebookClickListener implements View.OnClickListener {
        public WeakReference<AwardSKOverlay> overlayRef;
        public FacebookClickListener(AwardSKOverlay overlay) {
            overlayRef = new WeakReference<>(overlay);
        }
        @Override
        public void onClick(View v) {
            AwardSKOverlay overlay = overlayRef.get();
            if (overlay != null) { overlay.updateFacebookButton(); }
        }
    }

    public void showFacebookButton() {
        // A missing config or a null feature flag counts as off; the Facebook layout is only made
        // visible when every check passes and the account is connected.
        if (AppConfig.getInstance() != null && AppConfig.getConfig() != null
                && AppConfig.getConfig().facebookPostWalkinFeatureEnabled != null
                && AppConfig.getConfig().facebookPostWalkinFeatureEnabled
                && session.isFacebookConnected()) {
            postToFacebookLayout.setVisibility(View.VISIBLE);
            SKButton facebookButton =
                    ((SKButton)postToFacebookLayout.findViewById(R.id.post_to_facebook_button));
            facebookButton.setButtonImage(
                    user.isFacebookPostWalkinFeatureEnabled()
                            ? R.drawable.walkin_fb_on : R.drawable.walkin_fb_off );
            facebookButton.setOnClickListener(new FacebookClickListener(this));
            walkinAnimController.enableFacebookPost();
        }
    }

    /**
     * For awards with amounts 5, null, 0 and 3, only the 5 and 3 entries are kept.
     */
    public final void collectValidAwards(){
        List<Award> allAwards = this.spec.awards;
        if (allAwards != null) {
            this.awards = new ArrayList<>();
            for (Award a : allAwards) {
                if (a.amount != null && a.amount > 0) {
                    this.awards.add(a);
                }
            }
        }
    }

    public final void updateFacebookButton() {
        user.toggleFacebookPostWalkinFeatureEnabled();
        SKButton facebookButton =
                ((SKButton)postToFacebookLayout.findViewById(R.id.post_to_facebook_button));
        facebookButton.setButtonImage(
                user.isFacebookPostWalkinFeatureEnabled() ? R.drawable.walkin_fb_on : R.drawable.walkin_fb_off );
    }

    /**
     * The list must not be empty, because get(0) is read unconditionally, and every amount must be
     * non-null, because it is unboxed into an int; the list built by collectValidAwards() meets
     * both conditions.
     */
    public void applyAwards(final List<Award> awards) {
        int kickCount = awards.get(0).amount;
        this.grantorImageUrl = awards.get(0).grantorImageUrl;
        // Bonus amounts are summed, while the multiplier and grantor URL take the first usable
        // value. For example, awards (10, bonus 2) and (5, multiplier 1.5) give kickCount 15,
        // bonusKicks 2 and multiplier 1.5.
        bonusKicks = TypeUtils.isNonNull(awards.get(0).bonusAmount) ? awards.get(0).bonusAmount : 0;
        scanBonusMultiplier = (awards.get(0).scanBonusMultiplier != null && awards.get(0).scanBonusMultiplier > 0) ? awards.get(0).scanBonusMultiplier : 0;
        for (int i = 1; i < awards.size(); i++) {
            kickCount += awards.get(i).amount;
            bonusKicks += TypeUtils.isNonNull(awards.get(i).bonusAmount) ? awards.get(i).bonusAmount : 0;
            if (scanBonusMultiplier == 0 && awards.get(i).scanBonusMultiplier != null && awards.get(i).scanBonusMultiplier > 0) {
                scanBonusMultiplier = awards.get(i).scanBonusMultiplier;
            }
            if (grantorImageUrl == null && awards.get(i).grantorImageUrl != null) {
                grantorImageUrl = awards.get(i).grantorImageUrl;
            }
        }
        // The flags are checked after summing, so a disabled feature zeroes the value no matter
        // what the awards carried.
        if (!FeatureFlagHelper.isWalkinBonusCountdownEnabled()){
            bonusKicks = 0;
        }

        if (!FeatureFlagHelper.isScanBonusCountdownEnabled()) {
            scanBonusMultiplier = 0;
        }

        totalKicks = kickCount;

        // Either kind of bonus selects the bonus ball drawable.
        if(bonusKicks > 0 || scanBonusMultiplier > 0){
            walkinAnimController.setBallColor(AwardBallColor.AWARD_BONUS_WALKIN_BALL_COLOR);
        } else {
            walkinAnimController.setBallColor(AwardBallColor.AWARD_WALKIN_BALL_COLOR);
        }

        String kicksCountText = String.valueOf(kickCount);
        // A flat bonus takes priority over the multiplier: the example above shows "15+2" and the
        // multiplier is not displayed.
        if(bonusKicks > 0){
            kicksCountText = kicksCountText + "+" + String.valueOf(bonusKicks);
        } else if(scanBonusMultiplier > 0) {
            kicksCountText = kicksCountText + CountdownBonusStore.INSTANCE.formatMultiplierDouble(scanBonusMultiplier);
        }
        kicksCount.setText(kicksCountText);

        // Without an icon view or a grantor URL, the plain label is set at once and nothing is
        // loaded.
        if (kicksIcon != null && this.grantorImageUrl != null) {
            RequestListener<Drawable> requestListener = new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@androidx.annotation.Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    // Returning false in both callbacks lets Glide go on with its default handling
                    // of the target.
                    kicksText.setText(getOverlayContext(AwardSKOverlay.this).getResources().getQuantityString(R.plurals.common_kick_amount_label, totalKicks + bonusKicks));
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    int totalAmount = totalKicks + bonusKicks;
                    kicksText.setText(getOverlayContext(AwardSKOverlay.this).getResources().getQuantityString(R.plurals.walkin_animation_kicks_from, totalAmount));
                    // The icon becomes visible only after its image has loaded.
                    kicksIcon.setVisibility(View.VISIBLE);
                    return false;
                }
            };
            // The label changes when the grantor icon loads; on failure kicksText falls back to
            // the plain label and the icon stays hidden.
            GlideApp.withContext(context).load(grantorImageUrl).listener(requestListener).into(kicksIcon);
        } else {
            int totalAmount = totalKicks + bonusKicks;
            kicksText.setText(context.getResources().getQuantityString(R.plurals.common_kick_amount_label, totalAmount));
        }
    }

    /**
     * Inflates the award layout, binds its views and collects the awards to show.
     */
    @Override
    public View createView(Context context) {
        // The cast requires the view returned by the superclass to be a RelativeLayout.
        overlayRoot = (RelativeLayout) super.createView(context);
        String backgroundColorValue = spec.backgroundColor;
        if(backgroundColorValue != null) {
            // The colour string comes from the spec and is converted by SKColor; with no colour
            // the layout's own background stays.
            overlayRoot.setBackgroundColor(SKColor.toColorInt(backgroundColorValue));
        }
        RelativeLayout mainOverlayView = (RelativeLayout) overlayRoot.findViewById(R.id.main_overlay_view);
        storeLogo = (ImageView) mainOverlayView.findViewById(R.id.store_logo);
        //name_text
        nameText = (TextView) mainOverlayView.findViewById(R.id.name_text);
        //ball_image
        ballImage= (RelativeLayout) mainOverlayView.findViewById(R.id.ball_image);
        //kicks_count
        kicksCount = (TextView) mainOverlayView.findViewById(R.id.kicks_count);
        //kicks_text
        kicksText = (TextView) mainOverlayView.findViewById(R.id.kicks_text);
        kicksIcon = (ImageView) mainOverlayView.findViewById(R.id.kicks_icon);
        //failure_ball
        failureBall= (RelativeLayout) mainOverlayView.findViewById(R.id.failure_ball);
        failureMessage = (TextView) mainOverlayView.findViewById(R.id.failure_message);

        postToFacebookLayout = (RelativeLayout) mainOverlayView.findViewById(R.id.post_to_facebook);
        totalKicksLayout = (RelativeLayout)mainOverlayView.findViewById(R.id.total_kicks);
        extraWalkinContainer = (RelativeLayout)mainOverlayView.findViewById(R.id.extra_walkin_container);
        // Built from appState and networkClient, which initialize() has already set.
        this.walkinAnimController = new WalkinAnimationController(
                context, appState, mainOverlayView, networkClient, getActivity());

        // Stored for applyAwards() and the Glide callbacks, so applyAwards() must run after
        // createView().
        this.context = context;
        collectValidAwards();

        return overlayRoot;
    }

    /**
     * {@inheritDoc}
     * <p>
     * Clears UI I/O reference for Award SK Overlays.
     * </p>
     */
    @Override
    public void clearReferences() {
        // The Glide load into kicksIcon is cleared while context and the view are still available.
        MyAppGlideModule.clearImage(context, kicksIcon);

        overlayRoot = null;
        appState = null;
        viewBuilder = null;
        screenDataStore = null;
        eventBus = null;
        LoggerManager.getInstance().getHelper().info(Area.WALKIN.getValue(), "AwardSKOverlay destroyed, and about to set " +
                " WalkinAnimController + WalkinAnimController's callback to null. Watch carefully for a subsequent error.");

        if (walkinAnimController != null) {
            // The callback is detached before the controller is dropped, so it cannot call back
            // into this cleared overlay.
            walkinAnimController.setCallback(null);
            walkinAnimController = null;
        }

        // Runs last, after this class has released its own references.
        super.clearReferences();
    }

    /**
     * Maps each ball style to the drawable that applyAwards() passes to the controller.
     */
    public enum AwardBallColor {
        AWARD_WALKIN_BALL_COLOR(R.drawable.ball_image_inner),
        AWARD_BONUS_WALKIN_BALL_COLOR(R.drawable.ball_image_bonus);

        private final int awardBallResId;

        AwardBallColor(int awardBallResId){
            this.awardBallResId = awardBallResId;
        }

        public int getAwardBallResId(){ return awardBallResId; }
    }

    @Override
    public int getThemeResId() {
        return R.style.Theme_Overlay;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.award_popup;
    }

    public static int getTotalKicks(AwardSKOverlay o) {
        return o.totalKicks;
    }

    public static int getBonusKicks(AwardSKOverlay o) {
        return o.bonusKicks;
    }

    public static void handleFacebookClick(AwardSKOverlay o){
       o.updateFacebookButton();
    }

    /**
     * The anonymous Glide listener uses this to read the overlay's stored context.
     */
    public static Context getOverlayContext(AwardSKOverlay o){
       return o.context;
    }
}
