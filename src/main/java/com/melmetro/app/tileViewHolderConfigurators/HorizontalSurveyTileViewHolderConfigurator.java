/*
 * Binds a survey tile to one of four states read from tileInfo.surveyTileStatus. bindViewHolder
 * first hides every optional view, then sets the shared surveyState field from the status value.
 * It then calls helpers that each switch on that field: the main image's colors and icon, which
 * prompt shows, the left and right info text, the click listener, the impression log and the
 * item's alpha. Because surveyState is an instance field rewritten on every bind, the helpers only
 * reflect the right tile when run after it is set within the same bind. The context is held
 * weakly, and binding stops early once it is collected.
 */
package com.melmetro.app.tileViewHolderConfigurators;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;
import android.view.View;
import android.widget.ImageView;

import com.melmetro.app.R;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;
import com.melmetro.app.logging.UserEventImageView;
import com.melmetro.app.logging.ViewLoggable;
import com.melmetro.app.url.DeepLinkRouter;
import com.melmetro.app.util.CommonClickUtils;
import com.melmetro.app.util.FeatureFlagHelper;
import com.melmetro.app.widget.SKTextView;

import app.feed.decoration.TileViewHolder;

import analytics.EventData;

import java.lang.ref.WeakReference;

public class HorizontalSurveyTileViewHolderConfigurator extends TileViewHolderConfigurator {
    /**
     * Held weakly so the configurator does not keep the context alive. Once it is cleared,
     * bindViewHolder returns at once and configureClickListener leaves the tile unclickable.
     */
    public WeakReference<Context> contextRef;
    public DeepLinkRouter urlDispatcher;

    /**
     * Constant order is the mapping from the status value: 0 is READY, 1 PENDING, 2 COMPLETED, 3
     * ERROR. Reordering the constants changes which visuals a status gets.
     */
    public enum SurveyState {
        READY, PENDING, COMPLETED, ERROR
    }

    /**
     * Written at the start of every bind and read by every helper, so it always holds the state of
     * the tile bound last.
     */
    public SurveyState surveyState;

    public HorizontalSurveyTileViewHolderConfigurator(Context context, DeepLinkRouter dispatcher) {
        super();
        this.contextRef = new WeakReference<>(context);
        // Stays ERROR until the first bind overwrites it.
        this.surveyState = SurveyState.ERROR;
        this.urlDispatcher = dispatcher;
    }

    /**
     * Main entry point for binding tile ViewHolders with event logging,
     * click handling, and dynamic UI state management.
     */
    @Override
    public void bindViewHolder(final TileViewHolder holder, TileInfoV2 tileInfo) {
        Context context = contextRef.get();
        // With the context collected, the holder's views are left as the previous bind set them.
        if (context == null) return;

        // View references
        final UserEventImageView mainImgView = (UserEventImageView) holder.findView(R.id.horizontal_prog_survey_tile_img_main);
        final View readyPromptView = holder.findView(R.id.horizontal_prog_survey_tile_ready_prompt);
        final View pendingPromptView = holder.findView(R.id.horizontal_prog_survey_tile_pending_prompt);
        final SKTextView leftTV = (SKTextView) holder.findView(R.id.horizontal_prog_survey_tile_info_kicks);
        final ImageView leftImgView = holder.findImageView(R.id.horizontal_prog_survey_tile_left_imgview);
        final View dividerView = holder.findView(R.id.horizontal_prog_survey_tile_info_divider);
        final SKTextView rightTV = (SKTextView) holder.findView(R.id.horizontal_prog_survey_tile_info_time);

        // Hide all optional UI elements initially
        hideViews(
                mainImgView, readyPromptView, pendingPromptView,
                leftTV, leftImgView, dividerView, rightTV
        );

        // Determine survey state from backend status
        surveyState = SurveyState.values()[tileInfo.surveyTileStatus.intValue()];

        // Apply state-specific visuals
        applyStateColors(context, mainImgView);
        // hideViews has already set both prompts to GONE; this call only turns one of them back
        // on.
        updatePromptVisibility(readyPromptView, pendingPromptView);

        // Bind dynamic state info to UI
        bindStateInfo(context, tileInfo, leftImgView, leftTV, dividerView, rightTV);

        // Runs on every bind, so a recycled holder gets the listener, or lack of one, that fits
        // the current tile.
        configureClickListener(holder, tileInfo);

        // Log view impression
        logTileImpression(holder, mainImgView);

        // Apply alpha for state indication
        applyStateAlpha(holder);
    }

    /**
     * Show ready/pending prompt based on current state.
     */
    public final void updatePromptVisibility(View readyPrompt, View pendingPrompt) {
        // COMPLETED and ERROR show neither prompt and keep the GONE state set by hideViews.
        switch (surveyState) {
            case COMPLETED:
            case ERROR:
                break;

            case READY:
                readyPrompt.setVisibility(View.VISIBLE);
                break;

            case PENDING:
                pendingPrompt.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Log this tile impression to analytics.
     */
    public final void logTileImpression(TileViewHolder holder, UserEventImageView imgView) {
        // The event and element values are the same for every survey state; only the position
        // differs between impressions.
        EventData eventData = new EventData(899999);
        eventData.setElement(385);

        ViewLoggable.LogElementParams params = new ViewLoggable.LogElementParams();
        applyEventCoordinators(params);
        params.headerView = holder.itemView;
        // The item's position in the list, so the third item logs 2.
        params.actionId = holder.getLayoutPosition();

        imgView.bindElement(eventData, eventLogger, params);
    }

    /**
     * Apply alpha transparency based on survey state.
     */
    public final void applyStateAlpha(TileViewHolder holder) {
        // The value is how much to fade, and the view's alpha is 1 minus it: READY stays at 1.0,
        // PENDING shows at 0.7, COMPLETED and ERROR at 0.3.
        float alpha;
        switch (surveyState) {
            case COMPLETED:
            case ERROR:
                alpha = 0.7f;
                break;
            case READY:
                alpha = 0.0f;
                break;
            case PENDING:
                alpha = 0.3f;
                break;
            // Unreachable for the four constants, but it keeps alpha definitely assigned, as Java
            // requires for a switch over an enum.
            default:
                alpha = 0.0f;
        }
        holder.itemView.setAlpha(1.0f - alpha);
    }

    /**
     * Hide multiple UI elements by setting them to GONE.
     */
    public final void hideViews(View... views) {
        // Each view is reset to GONE so that each state's helpers make visible only the views that
        // state needs.
        for (View view : views) {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Layout ID for the ViewHolder.
     */
    @Override
    public int getLayoutId() {
        return R.layout.horizontal_programmatic_survey_tile;
    }

    /**
     * Display kicks awarded in completed state.
     */
    public final void showCompletedState(Context context, int kickAmount,
                                    ImageView leftImgView, SKTextView leftTV) {
        leftImgView.setVisibility(View.VISIBLE);
        leftImgView.setImageDrawable(context.getDrawable(R.drawable.green_check));
        leftTV.setVisibility(View.VISIBLE);

        // getQuantityString picks the plural form from kickAmount and also formats the number in,
        // so 1 and 5 can produce different wording.
        String approvedKicks = context.getResources().getQuantityString(
                R.plurals.common_kick_amount_value, kickAmount, kickAmount);
        leftTV.setText(approvedKicks);
    }

    /**
     * Display error icon and details.
     */
    public final void showErrorState(Context context, ImageView leftImgView, SKTextView leftTV) {
        // The error text is a fixed string and ignores the tile's kick amount.
        leftImgView.setVisibility(View.VISIBLE);
        leftImgView.setImageDrawable(context.getDrawable(R.drawable.survey_declined_icon));
        leftTV.setVisibility(View.VISIBLE);
        leftTV.setText(context.getString(R.string.survey_state_error_no_kicks_awarded));
    }

    /**
     * Display kicks earned in READY state.
     */
    public final void showReadyKickAmount(Context context, int kickAmount, SKTextView leftTV) {
        leftTV.setVisibility(View.VISIBLE);
        String earnedKicks = context.getResources().getQuantityString(R.plurals.common_kick_amount_value, kickAmount, kickAmount);
        leftTV.setText(earnedKicks);
    }

    /**
     * Colors the two halves of the main image's background and sets its icon. READY and PENDING
     * share the heart icon and differ only in colors.
     */
    public final void applyStateColors(Context context, UserEventImageView mainImgView) {
        mainImgView.setVisibility(View.VISIBLE);

        int topBgColor, bottomBgColor;
        Drawable newDrawable;

        switch (surveyState) {
            case READY:
                topBgColor = context.getColor(R.color.survey_tile_ready_top_bg);
                bottomBgColor = context.getColor(R.color.survey_tile_ready_bot_bg);
                newDrawable = context.getDrawable(R.drawable.survey_quickkicks_heart);
                break;
            case PENDING:
                topBgColor = context.getColor(R.color.survey_tile_pending_top_bg);
                bottomBgColor = context.getColor(R.color.survey_tile_pending_bot_bg);
                newDrawable = context.getDrawable(R.drawable.survey_quickkicks_heart);
                break;
            case COMPLETED:
                topBgColor = context.getColor(R.color.survey_tile_completed_top_bg);
                bottomBgColor = context.getColor(R.color.survey_tile_completed_bot_bg);
                newDrawable = context.getDrawable(R.drawable.survey_quickkicks_approved);
                break;
            case ERROR:
            // ERROR and any unmatched state both use the same red for the top and the bottom.
            default:
                topBgColor = context.getColor(R.color.melmetroRed);
                bottomBgColor = context.getColor(R.color.melmetroRed);
                newDrawable = context.getDrawable(R.drawable.survey_quickkicks_error);
        }

        // mutate() gives this view its own drawable state, so the color changes below do not carry
        // over to other views that share the same background resource.
        RippleDrawable rippleDrawable = (RippleDrawable) mainImgView.getBackground().mutate();
        // These casts need a ripple whose first layer is a layer list holding gradient layers with
        // ids top_part and bottom_part. Any other background shape throws ClassCastException.
        LayerDrawable layerDrawable = (LayerDrawable) rippleDrawable.getDrawable(0);
        GradientDrawable topDrawable = (GradientDrawable) layerDrawable.findDrawableByLayerId(R.id.top_part);
        GradientDrawable bottomDrawable = (GradientDrawable) layerDrawable.findDrawableByLayerId(R.id.bottom_part);

        mainImgView.setImageDrawable(newDrawable);
        topDrawable.setColor(topBgColor);
        bottomDrawable.setColor(bottomBgColor);
    }

    /**
     * Configure click behavior.
     */
    public final void configureClickListener(TileViewHolder holder, final TileInfoV2 tileInfo) {
        // With the flag off, the listener is removed and clicks are disabled, so a recycled tile
        // keeps no listener from a bind made while the flag was on.
        if (!FeatureFlagHelper.isProgrammaticSurveyEnabled()) {
            holder.itemView.setOnClickListener(null);
            holder.itemView.setClickable(false);
            return;
        }

        // When the context is still alive a tap follows the tile's link through the router.
        if (contextRef != null && contextRef.get() != null) {
            // The listener holds the router and the tile's skLink, not the context.
            holder.itemView.setOnClickListener(new CommonClickUtils.SKLinkButtonClick(urlDispatcher, tileInfo.skLink));
            return;
        }
        // Reached only when the context has been collected.
        holder.itemView.setClickable(false);
    }

    /**
     * Show pending state label with pending text.
     */
    public final void showPendingState(Context context, int kickAmount, SKTextView leftTV) {
        leftTV.setVisibility(View.VISIBLE);
        // The pending text is the formatted kick quantity, a space, then the common_pending
        // string.
        String pendingText = context.getResources().getQuantityString(R.plurals.common_kick_amount_value, kickAmount, kickAmount)
                + " " + context.getString(R.string.common_pending);
        leftTV.setText(pendingText);
    }

    /**
     * Show subtitle for READY state.
     */
    public final void showSubtitle(SKTextView timeTV, String subtitle, SKTextView rightTV) {
        // Makes rightTV visible but writes the text to timeTV; bindStateInfo passes the same view
        // for both.
        rightTV.setVisibility(View.VISIBLE);
        timeTV.setText(subtitle);
    }

    /**
     * Only READY shows the divider and the right-hand subtitle. PENDING shows just the left text,
     * COMPLETED adds the check icon, and ERROR shows the declined icon with fixed text.
     */
    public final void bindStateInfo(Context context, TileInfoV2 tileInfo,
                               ImageView leftImgView, SKTextView leftTV,
                               View dividerView, SKTextView rightTV) {
        switch (surveyState) {
            case READY:
                showReadyKickAmount(context, tileInfo.kickAmount, leftTV);
                dividerView.setVisibility(View.VISIBLE);
                showSubtitle(rightTV, tileInfo.subtitle, rightTV);
                break;
            case PENDING:
                showPendingState(context, tileInfo.kickAmount, leftTV);
                break;
            case COMPLETED:
                showCompletedState(context, tileInfo.kickAmount, leftImgView, leftTV);
                break;
            case ERROR:
            default:
                showErrorState(context, leftImgView, leftTV);
        }
    }
}
