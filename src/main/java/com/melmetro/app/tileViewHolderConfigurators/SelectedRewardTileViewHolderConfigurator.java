/*
 * Shows a single tile for the user's selected reward: the first bind caches the views, wires the
 * clicks and runs refreshState, and later refreshes come from notification-center events.
 * refreshState finds the selected reward in the catalog and compares the kick balance with the
 * reward cost to choose NO_REWARD, IN_PROGRESS or COMPLETED. It then sets the texts, loads the
 * gift-card image and builds the entrance animations for that state. A refresh within five seconds
 * of the last one ends its animations at once. The constructor subscribes to four events, and the
 * subscriptions stay until unregister is called.
 */
package com.melmetro.app.tileViewHolderConfigurators;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import analytics.EventData;
import com.melmetro.app.graphics.BitmapHelpers;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.daasuu.ei.Ease;
import com.google.common.base.Preconditions;
import com.melmetro.app.R;
import com.melmetro.app.activities.DetailsActivity;
import com.melmetro.app.activities.RewardActivity;
import com.melmetro.app.activities.ScreenLink;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.application.ProfileInfoManager;
import com.melmetro.app.drawables.RoundedImageDrawable;
import com.melmetro.app.fetchers.api.skapi.DenominationV2;
import com.melmetro.app.fetchers.api.skapi.RewardMallElementV2;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;
import com.melmetro.app.rewards.RewardDetailsV2Screen;
import com.melmetro.app.url.UrlRouterFactory;
import com.melmetro.app.util.FrameConfigurator;
import com.melmetro.app.util.GlideApp;
import com.melmetro.app.util.INotificationObserver;
import com.melmetro.app.util.NotificationCenter;
import com.melmetro.app.util.NullUtils;
import com.melmetro.app.util.NumberFormatter;
import com.melmetro.app.view.RoundedEdgeCircularProgressBar;
import com.melmetro.app.widget.SKButton;
import com.melmetro.app.widget.SKTextView;
import com.melmetro.app.widget.UserEventConstraintLayout;

import com.daasuu.ei.EasingInterpolator;
import app.feed.decoration.TileViewHolder;
import com.bumptech.glide.request.target.Target;
import app.rewards.mall.RewardsMallScreen;
import com.melmetro.app.points.ProfilePoints;
import rewards.RewardCatalog;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class SelectedRewardTileViewHolderConfigurator extends TileViewHolderConfigurator implements INotificationObserver {

    /**
     * Balance thresholds that set the kick text size in refreshState: below 1000 gives 30, below
     * 10000 gives 28, below 100000 gives 26, and anything higher gives 24.
     */
    public static final int KICKS_THOUSAND = 1000;
    public static final int KICKS_TEN_THOUSAND = 10000;
    public static final int KICKS_HUNDRED_THOUSAND = 100000;

    /**
     * Width and height are converted to pixels against the gift-card view when the rounded
     * drawable is built; the corner radius is passed to the drawable as is.
     */
    public static final int IMAGE_WIDTH_DP = 78;
    public static final int IMAGE_HEIGHT_DP = 50;
    public static final int CORNER_RADIUS_DP = 10;
    /**
     * A notification arriving within this many milliseconds of the last refresh refreshes the tile
     * without animating.
     */
    public static final int REFRESH_INTERVAL_MS = 5000;

    /**
     * These view references are assigned only in the first bindViewHolder; refreshState and the
     * animation builders read them, so they depend on that bind having run.
     */
    public RoundedEdgeCircularProgressBar progressBar;
    public ImageView giftCardImageView;
    public SKTextView denominationText;
    public SKTextView kickAmountTitleText;
    public SKTextView kickAmountText;
    public SKTextView kicksNeededTitleText;
    public SKTextView kicksNeededText;
    public SKButton bottomButton;
    public ImageView circleGlowImageView;

    /**
     * Both are recomputed on every refreshState; a null element means no reward is selected or the
     * catalog has no entry for the id.
     */
    public String rewardId;
    public RewardMallElementV2 rewardMallElement;

    public ProfilePoints kickBalance;
    public ProfileInfoManager rewardSelectionState;
    public RewardCatalog rewardCatalog;
    public UrlRouterFactory urlNavigator;
    public NotificationCenter notificationCenter;

    /**
     * A new set is built on each playEntranceAnimations; lastUpdateTime is stamped at the start of
     * each refreshState and drives the notification throttle.
     */
    public AnimatorSet animatorSet;
    public long lastUpdateTime;
    public Context context;

    /**
     * Makes bindViewHolder run once, and makes notifications do nothing until that first bind.
     */
    public boolean isBound;

    public TileState tileState;

    /**
     * NO_REWARD when no catalog element is resolved, COMPLETED when zero kicks are still needed,
     * and IN_PROGRESS otherwise.
     */
    public enum TileState {
        NO_REWARD,
        IN_PROGRESS,
        COMPLETED,
    }

    /**
     * Reads its collaborators from the app dependencies and checks each one for null, then
     * subscribes to the four events that onNotification handles.
     */
    public SelectedRewardTileViewHolderConfigurator(@NonNull ScreenGlobals appDependencies, @NonNull Context context) {
        Preconditions.checkNotNull(appDependencies);
        Preconditions.checkNotNull(context);

        this.kickBalance = appDependencies.profilePoints;
        this.rewardSelectionState = appDependencies.homeController;
        this.rewardCatalog = appDependencies.rewardsDataController;
        this.urlNavigator = appDependencies.urlHandler;
        this.notificationCenter = appDependencies.notificationCenter;
        // The application context is kept, so resource lookups here do not depend on the context
        // passed in.
        this.context = context.getApplicationContext();

        Preconditions.checkNotNull(this.kickBalance);
        Preconditions.checkNotNull(this.rewardSelectionState);
        Preconditions.checkNotNull(this.rewardCatalog);
        Preconditions.checkNotNull(this.urlNavigator);
        Preconditions.checkNotNull(this.notificationCenter);

        this.notificationCenter.addObserver(this, "UserAccountIdChangedEvent", false);
        this.notificationCenter.addObserver(this, "ProfilePointsChangedEvent", false);
        this.notificationCenter.addObserver(this, "rewards_reload_completed", false);
        this.notificationCenter.addObserver(this, "SelectedRewardIdUpdated", false);
    }

    public void unregister() {
        this.notificationCenter.removeObserver(this);
    }

    /**
     * Update listener for the kick count animator; the animated value is the Integer produced by
     * interpolateKicks, shown as a plural kick string lowercased in the default locale. It returns
     * early if the configurator has been collected.
     */
    public static void updateKickAmountText(WeakReference<SelectedRewardTileViewHolderConfigurator> inWeakReference, ValueAnimator inAnimation) {
        SelectedRewardTileViewHolderConfigurator inThisClass = inWeakReference.get();
        if (inThisClass == null) {
            return;
        }
        inThisClass.kickAmountText.setText(inThisClass.context.getResources().
                getQuantityString(R.plurals.common_kick_amount_string,
                        (int) inAnimation.getAnimatedValue(),
                        NumberFormatter.formatWholeNumber((int) inAnimation.getAnimatedValue())).
                toLowerCase(Locale.getDefault()));
    }

    /**
     * The start value is ignored: the end value is scaled by the fraction and rounded, for example
     * 0.5 with end value 1234 gives 617, and 0.3 with end value 5 gives round(1.5) = 2. Math.round
     * on a float yields an int, which the cast in updateKickAmountText relies on.
     */
    public static Object interpolateKicks(float inFraction, Object inStartValue, Object inEndValue) {
        return Math.round(inFraction * ((int) inEndValue));
    }

    /**
     * In COMPLETED with a resolved reward, this opens the reward details screen with the reward id
     * and origin 341; in any other case it opens the rewards mall with origin 342.
     */
    private void onBottomButtonClick(WeakReference<SelectedRewardTileViewHolderConfigurator> weakReference,
                                     View view) {

        SelectedRewardTileViewHolderConfigurator thisClass = weakReference.get();
        if (thisClass == null) {
            return;
        }

        thisClass.logBottomButtonClick();

        if (thisClass.tileState == SelectedRewardTileViewHolderConfigurator.TileState.COMPLETED && rewardMallElement != null){
            Map<String, String> paramMap = new HashMap<>();
            paramMap.put("reward_id", rewardId);
            paramMap.put("origin_element", String.valueOf(341));
            ScreenLink screenLink = new ScreenLink(RewardActivity.class, RewardDetailsV2Screen.class, paramMap);
            thisClass.urlNavigator.createRouter().handleUrl(screenLink.toUriString());
        } else {
            Map<String, String> paramMap = new HashMap<>();
            paramMap.put("origin_element", String.valueOf(342));
            ScreenLink screenLink = new ScreenLink(RewardActivity.class, RewardsMallScreen.class, paramMap);
            thisClass.urlNavigator.createRouter().handleUrl(screenLink.toUriString());
        }
    }

    /**
     * With no reward, this opens the rewards mall with origin 342; otherwise it opens reward
     * details in the details activity with origin 331, the same element id used for tile logging.
     */
    private void onTileClick(WeakReference<SelectedRewardTileViewHolderConfigurator> weakReference,
                             View view) {

        SelectedRewardTileViewHolderConfigurator thisClass = weakReference.get();
        if (thisClass == null) {
            return;
        }

        thisClass.logTileClick();

        if (thisClass.tileState == SelectedRewardTileViewHolderConfigurator.TileState.NO_REWARD
                || rewardMallElement == null) {
            Map<String, String> paramMap = new HashMap<>();
            paramMap.put("origin_element", String.valueOf(342));
            ScreenLink screenLink = new ScreenLink(RewardActivity.class, RewardsMallScreen.class, paramMap);
            thisClass.urlNavigator.createRouter().handleUrl(screenLink.toUriString());
        } else {
            Map<String, String> paramMap = new HashMap<>();
            paramMap.put("reward_id", rewardId);
            paramMap.put("origin_element", String.valueOf(331));
            ScreenLink screenLink = new ScreenLink(
                    DetailsActivity.class,
                    RewardDetailsV2Screen.class,
                    paramMap);
            thisClass.urlNavigator.createRouter().handleUrl(screenLink.toUriString());
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.selected_reward_tile_layout;
    }

    @Override
    public void bindViewHolder(TileViewHolder viewHolder, TileInfoV2 tileInfo) {
        // Only the first call does anything; later calls return at once, whatever holder or tile
        // info they pass, and the tile info is never read.
        if (isBound) {
            return;
        }
        progressBar = (RoundedEdgeCircularProgressBar) viewHolder.findView(R.id.selected_reward_tile_progress_bar);
        giftCardImageView = (ImageView) viewHolder.findView(R.id.selected_reward_tile_gift_card_image_view);
        denominationText = (SKTextView) viewHolder.findView(R.id.selected_reward_tile_gift_card_denomination_text);
        kickAmountTitleText = (SKTextView) viewHolder.findView(R.id.selected_reward_tile_kick_amount_title_text);
        kickAmountText = (SKTextView) viewHolder.findView(R.id.selected_reward_tile_kick_amount_text);
        kicksNeededTitleText = (SKTextView) viewHolder.findView(R.id.selected_reward_tile_kicks_needed_title_text);
        kicksNeededText = (SKTextView) viewHolder.findView(R.id.selected_reward_tile_kicks_needed_text);
        bottomButton = (SKButton) viewHolder.findView(R.id.selected_reward_tile_bottom_button);
        circleGlowImageView = viewHolder.findImageView(R.id.circle_glow_imageView);

        // The listeners reach this configurator only through a weak reference, and each handler
        // returns early if it has been cleared.
        final WeakReference<SelectedRewardTileViewHolderConfigurator> weakRef = new WeakReference<>(this);

        this.bottomButton.setOnClickListener(view -> SelectedRewardTileViewHolderConfigurator.this.onBottomButtonClick(weakRef, view));

        UserEventConstraintLayout tileView = (UserEventConstraintLayout) viewHolder.itemView;
        tileView.setOnClickListener(v -> SelectedRewardTileViewHolderConfigurator.this.onTileClick(weakRef, v));

        // isBound is set before the refresh, so notifications are handled from now on; the
        // impression is logged after refreshState so it reports the newly computed state.
        isBound = true;
        refreshState(true);
        logImpression();
    }

    @Override
    public TileViewHolder createViewHolder(ViewGroup parent) {
        return super.createViewHolder(parent);
    }

    /**
     * end() rather than cancel() jumps each animator to its final value and fires its end
     * listeners, so views still reach their end state, including the COMPLETED text swap.
     */
    public final void cancelAnimations(){
        if (this.animatorSet != null && this.animatorSet.isRunning()){
            this.animatorSet.end();
        }
    }

    public final Animator fadeIn(View view){
        return ObjectAnimator.ofFloat(view, View.ALPHA, 0.0f, 1.0f);
    }

    public final Animator fadeOut(View view){
        return ObjectAnimator.ofFloat(view, View.ALPHA, 1.0f, 0.0f);
    }

    /**
     * Cost minus balance, clamped at zero: with a cost of 2500, a balance of 1000 gives 1500 and a
     * balance of 3000 gives 0, which refreshState treats as COMPLETED.
     */
    public final int getKicksNeeded() {
        return Math.max(getRewardCost().intValue() - kickBalance.getCoinsBalance(), 0);
    }

    @NonNull
    public final RoundedImageDrawable createRoundedImageDrawable(Bitmap bitmap) {
        return new RoundedImageDrawable(bitmap,
                FrameConfigurator.viewDipsToPixels(IMAGE_WIDTH_DP, giftCardImageView),
                FrameConfigurator.viewDipsToPixels(IMAGE_HEIGHT_DP, giftCardImageView),
                CORNER_RADIUS_DP);
    }

    public final Animator createKickCountAnimator(){

        WeakReference<SelectedRewardTileViewHolderConfigurator> weakRef = new WeakReference<>(this);
        // Base animation for updating the kick text
        ValueAnimator animator = new ValueAnimator();
        animator.setObjectValues(0, this.kickBalance.getCoinsBalance());
        animator.addUpdateListener(animation ->
                updateKickAmountText(weakRef, animation));
        animator.setEvaluator((fraction, startValue, endValue) -> interpolateKicks(fraction, startValue, endValue));
        animator.setInterpolator(new EasingInterpolator(Ease.QUAD_IN_OUT));

        return animator;
    }

    /**
     * The selected denomination's cost is preferred; the catalog's cost for the element is used
     * only when no denomination is selected.
     */
    @NonNull
    public final Long getRewardCost() {
        return rewardSelectionState.getSelectedRewardDenomination() != null ?
                rewardSelectionState.getSelectedRewardDenomination() :
                rewardCatalog.getKickCost(rewardMallElement);
    }

    /**
     * Only NO_REWARD and COMPLETED log, with the same element ids that onBottomButtonClick passes
     * as origin; IN_PROGRESS logs nothing.
     */
    public final void logBottomButtonClick(){
        switch (this.tileState){
            case NO_REWARD:
                logEvent(4, 342, null);
                break;
            case COMPLETED:
                logEvent(4, 341, null);
                break;
        }
    }

    /**
     * EventData takes the element first and the action second; messageType may be null, as it is
     * for button clicks.
     */
    public final void logEvent(Integer actionId, Integer elementId, Integer messageType){
        EventData clickBottomButton = new EventData(elementId, actionId);
        clickBottomButton.setMessageType(messageType);
        eventLogger.logEvent(clickBottomButton);
    }

    /**
     * Impressions use action 3 and tile clicks use action 4, both on element 331, with a message
     * type that differs for each of the three states.
     */
    public final void logImpression(){
        switch (this.tileState){
            case NO_REWARD:
                logEvent(3, 331, 800003);
                break;
            case IN_PROGRESS:
                logEvent(3, 331, 800001);
                break;
            case COMPLETED:
                logEvent(3, 331, 800002);
                break;
        }
    }

    public final void logTileClick(){
        switch (this.tileState){
            case NO_REWARD:
                logEvent(4, 331, 800003);
                break;
            case IN_PROGRESS:
                logEvent(4, 331, 800001);
                break;
            case COMPLETED:
                logEvent(4, 331, 800002);
                break;
        }
    }

    /**
     * Balance over cost as a percentage, then adjusted: 10/1000 gives 1.0, raised to 1.5; 962/1000
     * gives 96.2, set to 97; 2000/1000 gives 200, capped at 100; 452/1000 gives 45.2, rounded up
     * to 46; 0 stays 0.
     */
    public final Animator createProgressAnimator(){
        float progress = (float) this.kickBalance.getCoinsBalance() / getRewardCost().longValue() * 100;
        if (progress != 0 && progress <= 1.5f){
            progress = 1.5f;
        } else if (progress > 95 && progress < 100) {
            progress = 97;
        } else if (!(progress <= 95)) {
            progress = 100;
        } else {
            progress = (float) Math.ceil((double) progress);
        }
        // The progress bar works on a 0-1000 scale
        Animator animator = ObjectAnimator.ofInt(progressBar, "progress", 0, (int) (progress * 10));
        animator.setInterpolator(new EasingInterpolator(Ease.CUBIC_IN_OUT));
        return animator;
    }

    /**
     * Grows a view from zero to full size on both axes at once.
     */
    public final Animator createScaleAnimator(View view){
        return ObjectAnimator.ofPropertyValuesHolder(
                view,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 0.0f, 1.0f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 0.0f, 1.0f));
    }

    /**
     * The kick count and progress animators run together for 1400 ms, and the state adds its own
     * follow-up fades. Each Builder.after adds a dependency, so a fade waits for both the kick
     * count animator and a separate delay animator that starts with the set. In IN_PROGRESS the
     * bottom button is never faded in and stays at the alpha 0 set by refreshState.
     */
    public final void playEntranceAnimations(){
        this.animatorSet = new AnimatorSet();
        WeakReference<SelectedRewardTileViewHolderConfigurator> weakRef = new WeakReference<>(this);

        Animator kickCountAnimator = createKickCountAnimator().setDuration(1400);
        Animator progressBarAnimator = createProgressAnimator().setDuration(1400);

        this.animatorSet.play(kickCountAnimator).with(progressBarAnimator);

        Animator fadeOutTitleText;
        Animator fadeOutKicksText;
        Animator fadeInTitleText;
        Animator fadeInKicksText;
        Animator fadeInBottomButton;
        Animator fadeInGlow;

        switch (this.tileState){
            case NO_REWARD:
                fadeInBottomButton = fadeIn(this.bottomButton);
                fadeInBottomButton.setDuration(200);
                fadeInBottomButton.setInterpolator(new EasingInterpolator(Ease.QUAD_IN_OUT));
                this.animatorSet.play(fadeInBottomButton).after(kickCountAnimator).after(300);
                break;
            case IN_PROGRESS:
                fadeInTitleText = fadeIn(this.kicksNeededTitleText);
                fadeInTitleText.setDuration(500);
                fadeInKicksText = fadeIn(this.kicksNeededText);
                fadeInKicksText.setDuration(500);
                fadeInTitleText.setInterpolator(new EasingInterpolator(Ease.QUAD_IN_OUT));
                fadeInKicksText.setInterpolator(new EasingInterpolator(Ease.QUAD_IN_OUT));
                this.animatorSet.play(fadeInTitleText).with(fadeInKicksText).after(kickCountAnimator).after(300);
                break;
            case COMPLETED:
                fadeOutTitleText = fadeOut(this.kickAmountTitleText);
                fadeOutTitleText.setDuration(300);
                fadeOutKicksText = fadeOut(this.kickAmountText);
                fadeOutKicksText.setDuration(300);
                fadeOutTitleText.setInterpolator(new EasingInterpolator(Ease.QUAD_IN_OUT));
                fadeOutKicksText.setInterpolator(new EasingInterpolator(Ease.QUAD_IN_OUT));
                // The texts are swapped only after the old ones have faded out. The fade-in waits
                // on the title fade-out, which has the same 300 ms duration, so the new titles,
                // congrats text and redeem button appear at once without a visible jump.
                fadeOutKicksText.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        SelectedRewardTileViewHolderConfigurator me = weakRef.get();
                        if (me == null) {
                            return;
                        }
                        getKickAmountTitleText(me).setText(R.string.selected_reward_tile_claim_your_gift_card_title);
                        getKickAmountText(me).setText(R.string.selected_reward_tile_congrats_title);
                        getBottomButton(me).setButtonText(R.string.selected_reward_tile_redeem_now_button_title);
                        getKickAmountText(me).setTextSize(30);
                    }
                });
                this.animatorSet.play(fadeOutTitleText).with(fadeOutKicksText).after(kickCountAnimator).after(400);

                fadeInTitleText = fadeIn(this.kickAmountTitleText);
                fadeInTitleText.setDuration(200);
                fadeInKicksText = fadeIn(this.kickAmountText);
                fadeInKicksText.setDuration(200);
                fadeInBottomButton = fadeIn(this.bottomButton);
                fadeInBottomButton.setDuration(200);
                fadeInGlow = fadeIn(this.circleGlowImageView);
                fadeInGlow.setDuration(200);

                fadeInTitleText.setInterpolator(new EasingInterpolator(Ease.QUAD_IN_OUT));
                fadeInKicksText.setInterpolator(new EasingInterpolator(Ease.QUAD_IN_OUT));
                fadeInBottomButton.setInterpolator(new EasingInterpolator(Ease.QUAD_IN_OUT));
                fadeInGlow.setInterpolator(new EasingInterpolator(Ease.QUAD_IN_OUT));

                this.animatorSet
                        .play(fadeInTitleText)
                        .with(fadeInKicksText)
                        .with(fadeInBottomButton)
                        .with(fadeInGlow)
                        .after(fadeOutTitleText)
                        .after(100);
                break;
        }

        // The set always starts here, even when the caller does not want animation; refreshState
        // then ends it at once.
        animatorSet.start();
    }

    /**
     * With no element, the denomination is cleared and the no-gift-card image is shown. Otherwise
     * the denomination label is resolved and the gift-card thumbnail is loaded over a placeholder.
     */
    public final void bindRewardContent() {
        DenominationV2 selectedDenomination;

        if (this.rewardMallElement == null) {
            this.denominationText.setText(null);
            this.giftCardImageView.setImageResource(R.drawable.selected_reward_tile_no_gift_card);
        } else {
            // Find the denomination whose cost matches the selected one
            Long selectedRewardDenomination = rewardSelectionState.getSelectedRewardDenomination();
            selectedDenomination = null;
            // The first denomination whose kick cost equals the selected denomination value wins;
            // with no selection nothing matches, and the label falls back to the kick value.
            if (selectedRewardDenomination != null && rewardMallElement != null && rewardMallElement.denominations != null) {
                for (DenominationV2 denominationV2 : rewardMallElement.denominations) {
                    if (denominationV2.costInKicks.longValue() == selectedRewardDenomination.longValue()) {
                        selectedDenomination = denominationV2;
                        break;
                    }
                }
            }
            String currency = "";
            if (selectedDenomination != null && !NullUtils.isNullOrEmpty(selectedDenomination.displayName)) {
                currency = selectedDenomination.displayName;
            }
            // If currency is not a valid monetary value revert to 'kick value'
            if (currency.matches("^\\$\\d+(,\\d{3})*(\\.\\d{1,2})?$")) {
                this.denominationText.setText(currency);
            } else {
                int kickValue = RewardCatalog.kicksToCurrencyAmount(getRewardCost().intValue());
                String formatted = context.getString(R.string.currency_amount_text, kickValue);
                this.denominationText.setText(formatted);
            }
            // The placeholder stays unless the thumbnail loads.
            this.giftCardImageView.setImageResource(R.drawable.selected_reward_tile_gift_card_placeholder);
            if (this.rewardMallElement.thumbnailDetails != null
                    && this.rewardMallElement.thumbnailDetails.thumbnailImageUrl != null) {
                // Both callbacks return true, telling Glide the result was handled: a failure
                // leaves the placeholder, and a success places the cropped, rounded bitmap on the
                // view with 2-pixel padding.
                RequestListener<Bitmap> inRequest = new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(@androidx.annotation.Nullable GlideException inE, Object inModel, Target<Bitmap> inTarget, boolean inIsFirstResource) {

                        return true;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap inResource, Object inModel, Target<Bitmap> inTarget,
                                                   DataSource inDataSource, boolean inIsFirstResource) {
                        Bitmap croppedBitmap = BitmapHelpers.cropBitmap(inResource);

                        RoundedImageDrawable roundedImageDrawable = roundBitmap(SelectedRewardTileViewHolderConfigurator.this, croppedBitmap);
                        getGiftCardImageView(SelectedRewardTileViewHolderConfigurator.this).setImageDrawable(roundedImageDrawable);
                        getGiftCardImageView(SelectedRewardTileViewHolderConfigurator.this).setPadding(2, 2, 2, 2);
                        return true;
                    }
                };
                // preload() has no view target, so the image reaches the view only through the
                // listener; an IllegalArgumentException from the request is dropped and the
                // placeholder stays.
                if (context != null) {
                    try {
                        GlideApp.withView(this.giftCardImageView)
                                .asBitmap()
                                .load(rewardMallElement.thumbnailDetails.thumbnailImageUrl)
                                .listener(inRequest)
                                .preload();
                    } catch (IllegalArgumentException e) {
                    }
                }
            }
        }
    }

    /**
     * These static helpers take the instance explicitly, so the animation listener can work
     * through the object it got from its weak reference.
     */
    public static RoundedImageDrawable roundBitmap(SelectedRewardTileViewHolderConfigurator inThisClass,
                                                   Bitmap inBitmap) {
        return inThisClass.createRoundedImageDrawable(inBitmap);
    }

    public static ImageView getGiftCardImageView(SelectedRewardTileViewHolderConfigurator inThis) {
        return inThis.giftCardImageView;
    }

    public static SKTextView getKickAmountTitleText(SelectedRewardTileViewHolderConfigurator inMe) {
        return inMe.kickAmountTitleText;
    }

    public static SKTextView getKickAmountText(SelectedRewardTileViewHolderConfigurator inMe) {
        return inMe.kickAmountText;
    }

    public static SKButton getBottomButton(SelectedRewardTileViewHolderConfigurator inMe) {
        return inMe.bottomButton;
    }

    /**
     * The order matters: running animations are ended first, so their end listeners write their
     * texts before this refresh sets new ones. The fade-in targets are then reset to invisible,
     * the state and texts are recomputed, the content is bound, and a new animator set is built
     * and started.
     */
    public final void refreshState(boolean runAnimation){
        // Cancel any animation that is running
        cancelAnimations();

        this.lastUpdateTime = System.currentTimeMillis();

        // Hide views we potentially show
        this.kicksNeededTitleText.setAlpha(0);
        this.kicksNeededText.setAlpha(0);
        this.bottomButton.setAlpha(0);
        this.circleGlowImageView.setAlpha(0);

        this.rewardId = this.rewardSelectionState.getSelectedRewardMallItemId();
        this.rewardMallElement = rewardId != null ? rewardCatalog.findRewardById(rewardId) : null;
        if (this.rewardMallElement != null){
            int kicks = getKicksNeeded();
            // Zero means the balance has reached the cost. In COMPLETED the kicks-needed text is
            // still set, but it stays invisible because that state never fades it in.
            if (kicks == 0){
                tileState = TileState.COMPLETED;
            } else {
                tileState = TileState.IN_PROGRESS;
            }
            // Set text values that don't change
            this.kickAmountTitleText.setText(R.string.selected_reward_tile_current_kicks_title);

            this.kicksNeededText.setText(context.getResources().getString(R.string.selected_reward_tile_kicks_needed,
                    NumberFormatter.formatWholeNumber(kicks)));

            int coinsBalance = this.kickBalance.getCoinsBalance();
            int textSize;

            // For example, a balance of 4500 fails the first test and passes the second, giving
            // size 28.
            if (coinsBalance < KICKS_THOUSAND){
                textSize = 30;
            } else if (coinsBalance < KICKS_TEN_THOUSAND){
                textSize = 28;
            } else if (coinsBalance < KICKS_HUNDRED_THOUSAND){
                textSize = 26;
            } else {
                textSize = 24;
            }
            this.kickAmountText.setTextSize(textSize);
        } else {
            tileState = TileState.NO_REWARD;
            this.kickAmountTitleText.setText(R.string.selected_reward_tile_current_kicks_title);
            this.bottomButton.setButtonText(R.string.selected_reward_tile_pick_a_gift_card_button_title);
        }

        bindRewardContent();
        playEntranceAnimations();

        if (!runAnimation){
            // Jump straight to the end state of the animations
            cancelAnimations();
        }
    }

    /**
     * All four events are handled the same way, and they are ignored until the first bind.
     */
    @Override
    public void onNotification(String name, HashMap<String, Object> hashMap) {
        switch (name) {
            case "rewards_reload_completed":
            case "SelectedRewardIdUpdated":
            case "UserAccountIdChangedEvent":
            case "ProfilePointsChangedEvent":
                if (!isBound){
                    break;
                }

                // For example, after a refresh at t=0, an event at t=3000 gives 5000 < 3000, which
                // is false, so the tile refreshes without animation; an event at t=6000 animates.
                if ((this.lastUpdateTime + REFRESH_INTERVAL_MS) < System.currentTimeMillis()){
                    refreshState(true);
                } else {
                    // Refreshed recently, so update without animating
                    refreshState(false);
                }
                break;
        }
    }
}
