/*
 * Binds one deal's information tile: description, distance to the chain location, an expandable
 * details-and-exclusions text, paging dots and a usage message chosen from the deal's coupon and
 * redemption fields. Callers set position and size through setPositionAndSize before binding, so
 * the dots mark the current page. The expansion flag and the measured full height of the details
 * text are fields of this configurator. bindViewHolder, the click listener and the animation all
 * share them, so they carry over to every later bind through the same instance. bindImage loads
 * the chain logo separately with Glide into the same view holder.
 */
package com.melmetro.app.deals;

import com.melmetro.app.feed.ClientExtendedTileInfoV2;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.account.UserAccount;
import com.melmetro.app.feed.FeedRecyclerViewAdapter;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.location.LocationNotifier;
import com.melmetro.app.tileViewHolderConfigurators.TileViewHolderConfigurator;
import com.melmetro.app.url.URLDispatcher;
import com.melmetro.app.util.FrameConfigurator;
import com.melmetro.app.util.GlideApp;
import com.melmetro.app.util.NumberFormatter;
import analytics.EventData;
import app.feed.decoration.TileViewHolder;
import com.melmetro.app.widget.SKTextView;

import com.melmetro.app.fetchers.api.skapi.TileInfoV2;

public class DealInfoTileViewHolderConfigurator extends TileViewHolderConfigurator {
    private static final int PAGING_DOT_SIZE = 10;
    private static final int ROTATION_TO_EXPANDED = 180;
    private static final int ROTATION_TO_CONTRACTED = 0;
    private static final int SLIDE_ANIMATION_DURATION = 300;
    private static final int CHAIN_LOGO_MAX_WIDTH = 100;

    private Context context;
    private LocationNotifier locationNotifier;
    private UserAccount userAccount;
    private URLDispatcher urlDispatcher;

    /**
     * Shared expansion state: it sets the arrow rotation and the collapsed height on bind, and the
     * click listener toggles it.
     */
    private boolean isExpanded;
    /**
     * -1 means not yet measured. The first posted layout pass records the natural text height, and
     * every later expand or contract animation reuses that value, even after a rebind with
     * different text.
     */
    private int detailsAndExclusionsTextHeight = -1;
    /**
     * Position and size default to 0 until setPositionAndSize is called.
     */
    private int position;
    private int size;

    public DealInfoTileViewHolderConfigurator(
            Context context,
            LocationNotifier locationNotifier,
            UserAccount userAccount,
            URLDispatcher urlDispatcher) {
        super();
        this.context = context;
        this.locationNotifier = locationNotifier;
        this.userAccount = userAccount;
        this.urlDispatcher = urlDispatcher;
        // The base's "tint" fits the loaded chain logo to this maximum width (TileUtils.fitImageWidth).
        this.tintEnabled = true;
        this.tintColor = CHAIN_LOGO_MAX_WIDTH;
    }

    @Override
    public int getLayoutId() {
        return R.layout.deal_info_tile;
    }

    @Override
    public void bindViewHolder(TileViewHolder viewHolder, TileInfoV2 tileInfo) {
        setFullSpan(viewHolder);
        // Clears any logo left from an earlier bind so a recycled view does not show it while the
        // new logo loads.
        viewHolder.findImageView(R.id.chain_logo).setImageDrawable(null);
        // The cast requires the tile info to be a ClientExtendedTileInfoV2; any other type throws
        // ClassCastException.
        SKAPI.Deal deal = ((ClientExtendedTileInfoV2) tileInfo).deal;

        setupPagingDots((LinearLayout) viewHolder.findView(R.id.paging_dots));
        setupChainLogoDistance(viewHolder, ((ClientExtendedTileInfoV2) tileInfo));

        SKTextView descriptionTextView = (SKTextView) viewHolder.findTextView(R.id.deal_description);
        descriptionTextView.applyTypeface(4);
        descriptionTextView.setText(deal.summary);
        final View detailsAndExclusionsLayout = viewHolder.findView(R.id.details_and_exclusions_click);
        final View detailsArrow = viewHolder.findView(R.id.details_arrow);
        // The arrow rotation is set to match the current expansion state.
        if (isExpanded) {
            detailsArrow.setRotation(ROTATION_TO_EXPANDED);
        } else {
            detailsArrow.setRotation(ROTATION_TO_CONTRACTED);
        }
        final SKTextView detailsAndExclusionsText = ((SKTextView)viewHolder.findView(R.id.details_and_exclusions_text));
        detailsAndExclusionsText.setText(deal.details);
        // measure the full text height once, then collapse the text unless expanded
        detailsAndExclusionsText.post(new Runnable() {
            @Override
            public void run() {
                if (detailsAndExclusionsTextHeight < 0) {
                    detailsAndExclusionsTextHeight = detailsAndExclusionsText.getHeight();
                }
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) detailsAndExclusionsText.getLayoutParams();
                if (!isExpanded) {
                    // Collapsing sets the height to 0. When expanded, the measured height is left
                    // in place.
                    layoutParams.height = 0;
                }
                // Passing 0 as the anchor removes the ALIGN_BOTTOM rule. The text is then placed
                // below the deal info layout so its height can grow and shrink on its own.
                layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, 0);
                layoutParams.addRule(RelativeLayout.BELOW, R.id.deal_info_layout);
                detailsAndExclusionsText.setLayoutParams(layoutParams);
            }
        });
        // The listener captures this bind's deal id, arrow and text view, while the expansion flag
        // and height stay shared fields.
        detailsAndExclusionsLayout.setOnClickListener(new DetailsAndExclusionsClick(deal.dealId, detailsArrow,
                viewHolder.findView(R.id.details_and_exclusions_text)));

        // With a coupon link, a usage message appears only when top redemption instructions exist.
        // Without one, the no-action message appears only if the deal has no redemption code,
        // barcode image or collection link. In every other case the divider and message views are
        // left as they are.
        if (deal.couponSkLink != null) {
            if (deal.redemptionInstructionsTop != null) {
                viewHolder.findView(R.id.divider).setVisibility(View.VISIBLE);
                TextView usageMessage = viewHolder.findTextView(R.id.usage_message);
                usageMessage.setText(deal.redemptionInstructionsTop );
                usageMessage.setVisibility(View.VISIBLE);
            }
        } else if (!(deal.redemptionCode != null || deal.barcodeImageUrl != null || deal.collectionSkLink != null)) {
            viewHolder.findView(R.id.divider).setVisibility(View.VISIBLE);
            setUpNoActionMessage(viewHolder.findTextView(R.id.usage_message));
        }
    }

    @Override
    public void bindImage(TileViewHolder viewHolder, TileInfoV2 tileInfo) {
        // Nothing for a null tile. The chain logo loads only when the deal has a location.
        if (tileInfo != null) {
            // The chain logo is requested only when the deal has a location, using that location's
            // logo URL.
            if (((ClientExtendedTileInfoV2) tileInfo).deal.location != null) {
                ImageView chainLogo = viewHolder.findImageView(R.id.chain_logo);
                // The bitmap listener comes from the base configurator and is created for this
                // logo view.
                GlideApp.withView(viewHolder.itemView).asBitmap()
                        .load(((ClientExtendedTileInfoV2)tileInfo).deal.location.chainLogoImageUrl)
                        .listener(createBitmapListener(chainLogo)).into(chainLogo);
            }
        }
    }

    /**
     * Must be called before bindViewHolder, because setupPagingDots reads both values.
     */
    public void setPositionAndSize(int currPos, int totalSize) {
        this.position = currPos;
        this.size = totalSize;
    }

    private class DetailsAndExclusionsClick implements View.OnClickListener {
        private String dealId;
        private View arrow;
        private View detailsAndExclusionsTextView;

        public DetailsAndExclusionsClick (String dealId, View arrow, View detailsAndExclusionsTextView) {
            this.dealId = dealId;
            this.arrow = arrow;
            this.detailsAndExclusionsTextView = detailsAndExclusionsTextView;
        }
        @Override
        public void onClick(View v) {
            if (!isExpanded) {
                // A details click is logged only when expanding, not when collapsing.
                arrow.animate().rotation(ROTATION_TO_EXPANDED);
                logDetailsAndExclusionsClick(dealId);
                isExpanded = true;
                // Expansion animates from 0 to the measured height. If no measurement has run yet,
                // the field still holds -1.
                animateExpansionContraction(detailsAndExclusionsTextView, true, detailsAndExclusionsTextHeight);
            } else {
                arrow.animate().rotation(ROTATION_TO_CONTRACTED);
                isExpanded = false;
                animateExpansionContraction(detailsAndExclusionsTextView, false, detailsAndExclusionsTextHeight);
            }
        }
    }

    private void setupPagingDots(LinearLayout dotLayout) {
        // A single deal shows no dots. Otherwise existing dots are cleared and rebuilt on each
        // bind, so the active dot follows the current position.
        if (size == 1) {
            dotLayout.setVisibility(View.GONE);
        } else {
            dotLayout.removeAllViews();
            for (int i = 0; i < size; i++) {
                View pagingDot = new View(context);

                // The dot size of 10 and the margin of 5 are converted to pixels through
                // FrameConfigurator for this view.
                int dotSize = FrameConfigurator.pixelDimension(PAGING_DOT_SIZE, pagingDot);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        dotSize, dotSize);

                int margin = FrameConfigurator.pixelDimension(5, pagingDot);
                params.setMargins(margin, margin, margin, margin);
                pagingDot.setLayoutParams(params);
                if (i == position) {
                    pagingDot.setBackgroundDrawable(
                            context.getResources().getDrawable(R.drawable.deal_details_circle_active));
                } else {
                    pagingDot.setBackgroundDrawable(
                            context.getResources().getDrawable(R.drawable.deal_details_circle_inactive));
                }
                dotLayout.addView(pagingDot);
            }
        }
    }

    private void setupChainLogoDistance(TileViewHolder viewHolder, ClientExtendedTileInfoV2 tileInfo) {
            SKAPI.Deal deal = tileInfo.deal;
            // The distance is set only when the deal's location has both coordinates. Otherwise
            // the distance view is left untouched.
            if (deal.location != null && deal.location.latitude != null && deal.location.longitude != null) {

                // distance
                TextView textView = viewHolder.findTextView(R.id.distance);
                double distanceMeters = locationNotifier.getDistanceInMetersFrom(deal.location.latitude, deal.location.longitude);
                // The distance in meters is formatted according to the user account.
                String distanceInString = NumberFormatter.formatDistance(distanceMeters, userAccount);
                textView.setText(distanceInString);
                String dealId = deal.dealId;

                // Tapping the distance hands the deal location, deal id and current screen enum to
                // DealClickUtils.DistanceClick.
                textView.setOnClickListener(new DealClickUtils.DistanceClick(
                        urlDispatcher,
                        deal.location,
                        dealId,
                        eventLogger.screenEnum
                ));

            }
    }

    private void setUpNoActionMessage(TextView usageMessageTextView) {
        usageMessageTextView.setVisibility(View.VISIBLE);
        usageMessageTextView.setText(R.string.deal_details_usage_flow_no_coupon_required_v2);
        // The no-action message gets a fixed gray text color read from resources.
        usageMessageTextView.setTextColor(context.getResources().getColor(R.color.gray_122_133_141));
    }

    private void logDetailsAndExclusionsClick(String dealId) {
        // The click is logged with this deal's id through the screen's event logger.
        EventData clickRecord = new EventData(105, 4);
        clickRecord.setDealId(dealId);
        eventLogger.logEvent(clickRecord);
    }

    /**
     * The height parameter shadows the field of the same name. The animator interpolates the
     * layout height over 300 ms, setting it and requesting layout on each frame; for example, a
     * measured height of 240 expands through values from 0 to 240.
     */
    private void animateExpansionContraction(final View viewToAnimate, final boolean shouldExpand, int detailsAndExclusionsTextHeight) {
        ValueAnimator animator;
        if (shouldExpand) {
            animator = ValueAnimator.ofInt(0, detailsAndExclusionsTextHeight);
        } else {
            animator = ValueAnimator.ofInt(detailsAndExclusionsTextHeight, 0);
        }
        animator.setDuration(SLIDE_ANIMATION_DURATION);
        animator.addUpdateListener (new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(final ValueAnimator animation) {
                Integer value = (Integer) animation.getAnimatedValue();
                viewToAnimate.getLayoutParams().height = value;
                viewToAnimate.requestLayout();
            }
        });
        animator.start();
    }
}
