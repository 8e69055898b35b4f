/*
 * Builds one promo tile for a carousel and, for tiles whose layoutVersion is 3, plays a slide-in
 * animation at most once per calendar day. loadLayout inflates one of two layouts, fills it from
 * the TileInfoV2 and registers the header with the timer controller; onDestroyLayout undoes that
 * registration. animateLayout leads to animate, which either shows the finished state or hides
 * three elements and slides the friend image and gift card in. When that motion ends,
 * GiftCardAnimationListener reveals the hidden elements and calls markAnimated. The once-a-day
 * rule rests on two pieces of state: the in-memory alreadyAnimated flag and a day stamp kept in
 * AppPreferences.
 */
package com.melmetro.app.store;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.account.UserAccount;
import com.melmetro.app.application.AppPreferences;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.logging.IUserEventCoordinator;
import com.melmetro.app.logging.UserEventImageView;
import com.melmetro.app.logging.UserEventLogger;
import com.melmetro.app.url.URLDispatcher;
import com.melmetro.app.widget.RoundImageView;
import com.melmetro.app.widget.UserEventFrameLayout;
import com.melmetro.app.widget.UserEventRelativeLayout;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;

public class NewUserScanBonusPromoConfigurator extends PromoConfigurator {

    /**
     * Preference key for the day stamp of the last finished animation; markAnimated writes it and
     * shouldAnimate reads it.
     */
    private static final String LAST_SEEN_G2G2_ANIMATION_TIMESTAMP =
            "LAST_SEEN_G2G2_ANIMATION_TIMESTAMP";
    /**
     * Milliseconds, shared by the friend-image slide and both gift-card animations so they finish
     * together.
     */
    private static final long FRIEND_GIFT_CARD_ANIMATION_DURATION = 500;
    private PromoTileTimerController promoTileTimerController;
    private AppPreferences appPreferences;
    private UserAccount userAccount;
    /**
     * Set by markAnimated and cleared by resetState; while it is true, shouldAnimate returns false
     * whatever day stamp is stored.
     */
    private boolean alreadyAnimated;

    public NewUserScanBonusPromoConfigurator(
            Context context,
            UserEventLogger userEventLogger,
            IUserEventCoordinator listViewCoordinator,
            PromoTileTimerController promoTileTimerController,
            AppPreferences appPreferences,
            UserAccount userAccount) {
        super(context, userEventLogger, listViewCoordinator);
        this.promoTileTimerController = promoTileTimerController;
        this.appPreferences = appPreferences;
        this.userAccount = userAccount;
    }

    /**
     * The tile is inflated without attaching and is then added to container at the end; the
     * returned view is the one that was added. The tag from tagForPosition(dataIdx) ties the cell
     * to its data index.
     */
    @SuppressWarnings("deprecation")
    @Override
    public ViewGroup loadLayout(CarouselPromoController carouselPromoController,
            ViewGroup container,
            int dataIdx,
            TileInfoV2 promoTile) {
        UserEventRelativeLayout promoCellLayout = null;

        LayoutInflater inflater = LayoutInflater.from(context);

        // A layoutVersion of 3 picks the G2G2 layout and any other value picks the v2 layout; the
        // same test recurs below and in animateLayout, so all three must agree.
        if (promoTile.layoutVersion == Integer.valueOf(3)) {
            promoCellLayout = (UserEventRelativeLayout) inflater.inflate(R.layout.new_user_scan_bonus_tile_g2g2, container, false);
        } else {
            promoCellLayout = (UserEventRelativeLayout) inflater.inflate(R.layout.new_user_scan_bonus_tile_v2, container, false);
        }

        promoCellLayout.setTag(CarouselPromoController.tagForPosition(dataIdx));
        promoCellLayout.setId(R.id.promo_carousel_tile);

        View tileHeaderView = promoCellLayout.findViewById(R.id.new_user_scan_bonus_tile_header);
        // Paired with unregisterView in onDestroyLayout, which finds the header by the same id.
        promoTileTimerController.registerView(tileHeaderView);

        ImageView giftCardImageView = (ImageView) promoCellLayout.findViewById(R.id.gift_card);

        // Country-specific default gift card image.
        if (userAccount.getCountry() != null && userAccount.getCountry().intValue() == 58) {
            // Set before the URL load below, so a giftImageUrl can still replace it.
            giftCardImageView.setImageResource(R.drawable.douglas_thumb);
        }

        // With no URL, the image from the layout or the country branch above stays.
        if (promoTile.giftImageUrl != null) {
            loadImage(carouselPromoController, giftCardImageView, promoTile.giftImageUrl, dataIdx, R.id.gift_card);
        }

        if (promoTile.layoutVersion == Integer.valueOf(3)) {
            TextView giftDollarValueTextView = (TextView) promoCellLayout.findViewById(R.id.gift_dollar_value);
            giftDollarValueTextView.setText(promoTile.giftDollarValue);

            RoundImageView friendImageView = (RoundImageView) promoCellLayout.findViewById(R.id.friend_image);
            friendImageView.setRadius(30);
            if (promoTile.friendImageUrl != null) {
                loadImage(carouselPromoController, friendImageView, promoTile.friendImageUrl, dataIdx, R.id.friend_image);
            }

            TextView footerTextView = (TextView) promoCellLayout.findViewById(R.id.footer_text);
            footerTextView.setText(promoTile.footerText);

            TextView headerTextView = (TextView) promoCellLayout.findViewById(R.id.new_user_scan_bonus_tile_header_text);
            headerTextView.setText(promoTile.headerText);

            // Set the tile in its "final"/completed state if it should not be animated (already animated today).
            if (!shouldAnimate()) {
                // When shouldAnimate is true, the layout's own visibilities stay as they are until
                // animateLayout runs animate.
                loadFinalState(promoCellLayout);
            }
        } else {
            // Non-3 layouts bind only the title, and animateLayout leaves them alone.
            TextView titleTextView = (TextView) promoCellLayout.findViewById(R.id.title_text);
            titleTextView.setText(promoTile.title);
        }

        container.addView(promoCellLayout);

        return promoCellLayout;
    }

    /**
     * Returns true only when this instance has not animated yet and the stored stamp is missing or
     * differs from today's stamp. For example, a stamp written earlier today gives false, and a
     * stamp from a previous day gives true. The stamp is the date formatted in the default time
     * zone, so the day changes at local midnight.
     */
    private boolean shouldAnimate() {
        boolean shouldAnimate = false;
        if (!alreadyAnimated) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
            String todayTimestamp = sdf.format(new Date());
            String lastSeenG2G2AnimationTimestamp = appPreferences.getString(LAST_SEEN_G2G2_ANIMATION_TIMESTAMP);

            if ((lastSeenG2G2AnimationTimestamp == null) || !lastSeenG2G2AnimationTimestamp.equals(todayTimestamp)) {
                shouldAnimate = true;
            }
        }
        return shouldAnimate;
    }

    /**
     * Persisting today's stamp means a new configurator instance, whose flag starts false, still
     * skips the animation for the rest of the day.
     */
    private void markAnimated() {
        alreadyAnimated = true;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        String todayTimestamp = sdf.format(new Date());
        appPreferences.putString(LAST_SEEN_G2G2_ANIMATION_TIMESTAMP, todayTimestamp);
    }

    /**
     * Checks shouldAnimate again because animateLayout can be called repeatedly; once the
     * animation has finished, later calls just show the final state.
     */
    private void animate(ViewGroup promoCellLayout) {
        // If the tile was already animated, just show its final state.
        if (!shouldAnimate()) {
            loadFinalState(promoCellLayout);
        } else {

            // The arrow, dollar value and unlock text are hidden here and brought back by
            // GiftCardAnimationListener.onAnimationEnd.
            ImageView arrowView = (ImageView) promoCellLayout.findViewById(R.id.arrow);
            arrowView.setVisibility(View.GONE);

            TextView giftDollarValueTextView = (TextView) promoCellLayout.findViewById(R.id.gift_dollar_value);
            giftDollarValueTextView.setVisibility(View.GONE);

            TextView unlockNowTextView = (TextView) promoCellLayout.findViewById(R.id.unlock_now);
            unlockNowTextView.setVisibility(View.GONE);

            // The friend image starts half the parent's width to the right and slides to its
            // laid-out position, with no vertical movement.
            TranslateAnimation friendImageTranslateAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, 0.5f,
                    TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
                    TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
                    TranslateAnimation.RELATIVE_TO_PARENT, 0.0f);
            friendImageTranslateAnimation.setDuration(FRIEND_GIFT_CARD_ANIMATION_DURATION);
            ImageView friendImageView = (ImageView) promoCellLayout.findViewById(R.id.friend_image);
            friendImageView.setVisibility(View.VISIBLE);
            friendImageView.startAnimation(friendImageTranslateAnimation);

            // Passing false lets each child keep its own interpolator; both children share one
            // duration, so the set ends when both do.
            AnimationSet giftCardAnimationSet = new AnimationSet(false);

            // The gift card starts 0.28 of the parent's width to the left of its final place.
            TranslateAnimation giftCardTranslateAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, -0.28f,
                    TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
                    TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
                    TranslateAnimation.RELATIVE_TO_PARENT, 0.0f);
            giftCardTranslateAnimation.setDuration(FRIEND_GIFT_CARD_ANIMATION_DURATION);
            giftCardAnimationSet.addAnimation(giftCardTranslateAnimation);

            // Grows from 70% to full size around its own centre, because both pivots are 0.5
            // relative to itself.
            ScaleAnimation giftCardScaleAnimation = new ScaleAnimation(0.7f, 1.0f,
                    0.7f, 1.0f,
                    ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
                    ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
            giftCardScaleAnimation.setDuration(FRIEND_GIFT_CARD_ANIMATION_DURATION);
            giftCardAnimationSet.addAnimation(giftCardScaleAnimation);
            // The listener is on the set, so its end callback runs after both the move and the
            // scale.
            giftCardAnimationSet.setAnimationListener(new GiftCardAnimationListener(this, promoCellLayout));

            ImageView giftCardView = (ImageView) promoCellLayout.findViewById(R.id.gift_card);
            giftCardView.setVisibility(View.VISIBLE);
            giftCardView.startAnimation(giftCardAnimationSet);
        }
    }

    /**
     * Holds only weak references, so a pending animation does not keep the configurator or a
     * removed tile reachable. If either has been cleared by the end callback, nothing is revealed
     * and markAnimated is not called, so the animation can play again.
     */
    private static class GiftCardAnimationListener implements Animation.AnimationListener {
        private WeakReference<NewUserScanBonusPromoConfigurator> newUserScanBonusPromoConfiguratorRef;
        private WeakReference<ViewGroup> promoCellLayoutRef;

        public GiftCardAnimationListener(
                NewUserScanBonusPromoConfigurator newUserScanBonusPromoConfigurator, ViewGroup promoCellLayout) {
            newUserScanBonusPromoConfiguratorRef = new WeakReference<NewUserScanBonusPromoConfigurator>(newUserScanBonusPromoConfigurator);
            promoCellLayoutRef = new WeakReference<ViewGroup>(promoCellLayout);
        }

        @Override
        public void onAnimationStart(Animation animation) {}

        @Override
        public void onAnimationEnd(Animation animation) {
            ViewGroup promoCellLayout = promoCellLayoutRef.get();
            NewUserScanBonusPromoConfigurator newUserScanBonusPromoConfigurator = newUserScanBonusPromoConfiguratorRef.get();
            if (promoCellLayout != null && newUserScanBonusPromoConfigurator != null) {
                // Display "Unlock Now Text."

                TextView unlockNowTextView = (TextView) promoCellLayout.findViewById(R.id.unlock_now);
                unlockNowTextView.setVisibility(View.VISIBLE);

                AlphaAnimation textAlphaAnimation = new AlphaAnimation(0, 1);
                textAlphaAnimation.setInterpolator(new DecelerateInterpolator());
                // The unlock text fades in over 200 ms after a 500 ms delay, which is 700 ms after
                // the gift card stops. The arrow and dollar value appear at once.
                textAlphaAnimation.setStartOffset(500);
                textAlphaAnimation.setDuration(200);
                unlockNowTextView.startAnimation(textAlphaAnimation);

                ImageView arrowView = (ImageView) promoCellLayout.findViewById(R.id.arrow);
                arrowView.setVisibility(View.VISIBLE);

                TextView giftDollarValueTextView = (TextView) promoCellLayout.findViewById(R.id.gift_dollar_value);
                giftDollarValueTextView.setVisibility(View.VISIBLE);

                // The day is recorded only after the motion completes, not when it starts.
                newUserScanBonusPromoConfigurator.markAnimated();
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {}
    };

    /**
     * Shows all five animated elements at once; this matches the end state of the animated path.
     */
    private void loadFinalState(ViewGroup promoCellLayout) {
        ImageView arrowView = (ImageView) promoCellLayout.findViewById(R.id.arrow);
        arrowView.setVisibility(View.VISIBLE);

        TextView giftDollarValueTextView = (TextView) promoCellLayout.findViewById(R.id.gift_dollar_value);
        giftDollarValueTextView.setVisibility(View.VISIBLE);

        TextView unlockNowTextView = (TextView) promoCellLayout.findViewById(R.id.unlock_now);
        unlockNowTextView.setVisibility(View.VISIBLE);

        ImageView giftCardImageView = (ImageView) promoCellLayout.findViewById(R.id.gift_card);
        giftCardImageView.setVisibility(View.VISIBLE);

        ImageView friendImageView = (ImageView) promoCellLayout.findViewById(R.id.friend_image);
        friendImageView.setVisibility(View.VISIBLE);
    }

    /**
     * Checks for null at both levels, then reverses the registerView call made in loadLayout.
     */
    @Override
    protected void onDestroyLayout(ViewGroup promoCellLayout) {
        if (promoCellLayout != null) {
            View tileHeaderView = promoCellLayout.findViewById(R.id.new_user_scan_bonus_tile_header);
            if (tileHeaderView != null) {
                promoTileTimerController.unregisterView(tileHeaderView);
            }
        }
    }

    /**
     * Impressions are tracked on the gift card view and clicks on the whole tile. The casts
     * require the gift_card view to be a UserEventImageView and the root to be a
     * UserEventRelativeLayout in both layouts.
     */
    @Override
    public void setupLogging(
            UserEventFrameLayout parentCell,
            int idx,
            ViewGroup promoCellLayout,
            int dataIdx,
            TileInfoV2 promoTile,
            boolean isRowVisible,
            boolean isCellVisible,
            boolean isInTransition,
            boolean allowRepeatableLogging) {
        UserEventImageView promoImageView = (UserEventImageView) promoCellLayout.findViewById(R.id.gift_card);
        setupImpressionLogging(parentCell, idx, promoImageView, dataIdx, promoTile, isRowVisible, isCellVisible, isInTransition,
                allowRepeatableLogging, 111);

        UserEventRelativeLayout promoCellClickLayout = (UserEventRelativeLayout) promoCellLayout;
        setupClickLogging(parentCell, idx, promoCellClickLayout, dataIdx, promoTile, 111);
    }

    @Override
    public void addImpressionKey(ViewGroup promoCellLayout, String key) {
        if (promoCellLayout != null) {
            UserEventImageView imageView = (UserEventImageView) promoCellLayout.findViewById(R.id.gift_card);
            imageView.addImpressionConstraintKey(key);
        }
    }

    @Override
    public void removeImpressionKey(ViewGroup promoCellLayout, String key) {
        if (promoCellLayout != null) {
            UserEventImageView imageView = (UserEventImageView) promoCellLayout.findViewById(R.id.gift_card);
            imageView.removeImpressionConstraintKey(key);
        }
    }

    /**
     * Only version 3 tiles animate; other versions are left as loadLayout built them.
     */
    @Override
    public void animateLayout(ViewGroup promoCellLayout, TileInfoV2 promoTile) {
        if (promoTile.layoutVersion == Integer.valueOf(3)) {
            animate(promoCellLayout);
        }
    }

    /**
     * Intentionally empty: images are loaded only in loadLayout.
     */
    @Override
    public void refreshImages(CarouselPromoController carouselPromoController,
            ViewGroup cell,
            int index,
            TileInfoV2 tileInfo) {}

    @Override
    public void onClick(URLDispatcher urlDispatcher, TileInfoV2 promoTile) {
        // A tile without a link ignores clicks. The version is sent as a string, so 3 becomes "3".
        if (promoTile.skLink != null) {
            HashMap<String, String> skUrlParams = new HashMap<String, String>();
            skUrlParams.put("layout_version", "" + promoTile.layoutVersion);
            urlDispatcher.dispatchURL(promoTile.skLink, skUrlParams);
        }
    }

    /**
     * Clears only the in-memory flag; a stamp already stored for today still makes shouldAnimate
     * return false.
     */
    @Override
    public void resetState() {
        alreadyAnimated = false;
    }
}
