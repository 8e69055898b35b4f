/*
 * Binds one store tile in a recycler list and lays out its reward badges. The chain name, teaser
 * and distance are set first. Then up to three badges (walk-in, scan, bnc) are placed left to
 * right, each pushed past the measured text of the badges before it, with vertical separators
 * between them. onBindViewHolder runs this setup, then attaches a click listener and an event-log
 * record to the tile's root view. The logo is cleared on bind and filled later: urlsForViewHolder
 * maps the logo view to the chain image URL, and responseReceived draws the returned bitmap with
 * rounded corners. Layout constants go through FrameConfigurator.pixelDimension before they are
 * used as margins.
 */
package com.melmetro.app.tileViewHolderConfigurators;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.account.UserAccount;
import com.melmetro.app.adapter.ViewId;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.location.LocationNotifier;
import com.melmetro.app.logging.IUserEventView;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.url.DeepLinkRouter;
import com.melmetro.app.util.CommonClickUtils;
import com.melmetro.app.util.FrameConfigurator;
import com.melmetro.app.util.NumberFormatter;
import com.melmetro.app.util.TileUtils;
import com.melmetro.app.view.SKRecyclerView.RecyclerViewHolder;
import com.melmetro.app.widget.UserEventFrameLayout;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import com.melmetro.app.fetchers.api.skapi.BasicLocationInfoV2;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;

public class StoreTileViewHolderConfigurator extends ViewHolderConfigurator {

    public BasicLocationInfoV2 locationInfo;

    protected Context context;
    protected DeepLinkRouter urlDispatcher;
    /**
     * A WeakReference does not keep the screen reachable on its own, so the screen may be
     * collected while this configurator still exists.
     */
    protected WeakReference<AppScreen> appScreenRef;
    protected UserAccount userAccount;
    protected LocationNotifier locationNotifier;

    /**
     * This gap is added after each badge's text when the next badge's left margin is worked out,
     * and is taken off again when a separator is placed, so the separator sits inside that gap.
     */
    protected static final int KICK_VIEW_PADDING = 5;
    /**
     * The CENTERED values lower the name and logo when the tile has no badge and no teaser. The
     * DEFAULT values are used as soon as any of those is present.
     */
    protected static final int CHAIN_NAME_CENTERED_Y = 20;
    protected static final int CHAIN_NAME_DEFAULT_Y = 0;
    protected static final int CHAIN_LOGO_CENTERED_Y = 23;
    protected static final int CHAIN_LOGO_DEFAULT_Y = 15;
    /**
     * The bonus triangle gets this fixed left margin, whatever the width of the walk-in amount.
     */
    protected static final int TRIANGLE_DEFAULT_X = 98;
    protected static final int LOGO_ROUNDED_CORNER_RADIUS = 5;
    /**
     * Passed as both width and height to TileUtils.setRoundedImage, so the logo bitmap is drawn
     * square.
     */
    protected static final int CHAIN_LOGO_DIMENSION_DIP = 48;


    public StoreTileViewHolderConfigurator(Context context, UserAccount userAccount, LocationNotifier locationNotifier, AppScreen appScreen, DeepLinkRouter urlDispatcher) {
        this.appScreenRef = new WeakReference<AppScreen>(appScreen);
        this.userAccount = userAccount;
        this.locationNotifier = locationNotifier;
        this.context = context;
        this.urlDispatcher = urlDispatcher;
    }

    @Override
    public int getLayout() {
        return R.layout.store_tile;
    }

    /**
     * Fills a log record with the tile's deal, location and data position plus fixed action and
     * element codes, and hands it to the root view. The cast fails with ClassCastException if the
     * layout's root is not a UserEventFrameLayout. displayPos is the holder's current layout
     * position, which can differ from storeTile.dataPos.
     */
    protected void setupLogging(RecyclerViewHolder recyclerViewHolder, TileInfoV2 storeTile) {
        int verticalListDataPos = storeTile.dataPos;
        SKAPI.ClientLogRecord storeTileRecord = new SKAPI.ClientLogRecord();
        storeTileRecord.action = 4;
        storeTileRecord.element = 98;
        storeTileRecord.dealId = storeTile.dealId;
        storeTileRecord.verticalListDataPos = verticalListDataPos;
        storeTileRecord.locationId = storeTile.locationId;

        IUserEventView.OptionalSetupParams optionalParams = new IUserEventView.OptionalSetupParams();
        setOptionalSetupParamsCoordinators(optionalParams);
        optionalParams.cellView = recyclerViewHolder.itemView;
        optionalParams.displayPos = recyclerViewHolder.getLayoutPosition();
        UserEventFrameLayout storeTileUserEvent = (UserEventFrameLayout) recyclerViewHolder.itemView;
        storeTileUserEvent.setupEventLog(storeTileRecord, eventLogger, optionalParams);
    }

    @Override
    public void onBindViewHolder(final RecyclerViewHolder recyclerViewHolder, TileInfoV2 storeTile) {

            // Basic setup runs before the badge layout. Both read the same tile fields but touch
            // separate views, and the listener and logging are attached only after the views are
            // filled.
            setupBasicKicks(recyclerViewHolder, storeTile);
            setupSeparatedKicks(recyclerViewHolder, storeTile);

            View wholeview = recyclerViewHolder.itemView;
            // A new listener is built on every bind, so a recycled view routes taps to the tile it
            // now shows rather than the one it showed before.
            CommonClickUtils.StoreTileClickListener itemClickListener = new CommonClickUtils.StoreTileClickListener(urlDispatcher, storeTile);
            wholeview.setOnClickListener(itemClickListener);
            setupLogging(recyclerViewHolder, storeTile);
    }

    protected void setupBasicKicks(RecyclerViewHolder recyclerViewHolder, TileInfoV2 storeTile) {
        ImageView chainLogoView =  recyclerViewHolder.getImageView(R.id.chain_logo_image);
        // Clearing the logo keeps a recycled view from showing the previous chain's logo until
        // responseReceived delivers the new bitmap.
        chainLogoView.setImageDrawable(null);

        TextView chainNameTextView =  recyclerViewHolder.getTextView(R.id.chain_name);
        chainNameTextView.setText(storeTile.chainName);

        int chainNameY = CHAIN_NAME_CENTERED_Y;
        int chainLogoY = CHAIN_LOGO_CENTERED_Y;
        // A positive walk-in or scan amount, or any non-null bnc text or teaser, moves both views
        // up to the DEFAULT offsets. For example, with walk-in 0, scan null, bnc null and teaser
        // null, the CENTERED 20 and 23 are kept.
        if (storeTile.walkinKickAmount != null && storeTile.walkinKickAmount > 0
                || storeTile.scanKickAmount != null && storeTile.scanKickAmount > 0
                || storeTile.bncKickText != null
                || storeTile.teaserText != null) {
            chainNameY = CHAIN_NAME_DEFAULT_Y;
            chainLogoY = CHAIN_LOGO_DEFAULT_Y;
        }

        // Only the top margin changes here; left, right and bottom are copied back unchanged.
        ViewGroup.MarginLayoutParams eiftestScrollViewLayoutParams =
                (ViewGroup.MarginLayoutParams)chainNameTextView.getLayoutParams();
        eiftestScrollViewLayoutParams.setMargins(
                eiftestScrollViewLayoutParams.leftMargin,
                FrameConfigurator.pixelDimension(chainNameY, chainNameTextView),
                eiftestScrollViewLayoutParams.rightMargin,
                eiftestScrollViewLayoutParams.bottomMargin);
        chainNameTextView.setLayoutParams(eiftestScrollViewLayoutParams);

        eiftestScrollViewLayoutParams =
                (ViewGroup.MarginLayoutParams)chainLogoView.getLayoutParams();
        eiftestScrollViewLayoutParams.setMargins(
                eiftestScrollViewLayoutParams.leftMargin,
                FrameConfigurator.pixelDimension(chainLogoY, chainLogoView),
                eiftestScrollViewLayoutParams.rightMargin,
                eiftestScrollViewLayoutParams.bottomMargin);
        chainLogoView.setLayoutParams(eiftestScrollViewLayoutParams);

        TextView teaserTextView =  recyclerViewHolder.getTextView(R.id.teaser_text);
        // The teaser view may be absent from the layout, so it is checked for null. A null
        // teaserText clears the text.
        if (teaserTextView != null) {
            teaserTextView.setText(storeTile.teaserText);
        }

        TextView distanceTextView =  recyclerViewHolder.getTextView(R.id.distance_text);
        // Distance is shown only when both coordinates are present. Otherwise the text is cleared
        // so a recycled row does not keep an old distance.
        if (storeTile.latitude != null && storeTile.longitude != null) {
            double distance = this.locationNotifier.getDistanceInMetersFrom(storeTile.latitude, storeTile.longitude);
            String distanceStr = NumberFormatter.formatDistance(distance, this.userAccount);
            distanceTextView.setText(distanceStr);
        } else {
            distanceTextView.setText(null);
        }
    }

    /**
     * leftMargin starts at the walk-in badge's own margin and grows by each shown amount's text
     * width, right padding and KICK_VIEW_PADDING. For example, a start of 10px, a 30px-wide
     * walk-in amount, 4px padding and a converted gap of 10px place the scan badge at 54px.
     */
    protected void setupSeparatedKicks(RecyclerViewHolder recyclerViewHolder, TileInfoV2 storeTile) {
        FrameLayout walkinKicksView =  recyclerViewHolder.getFrameLayout(R.id.walkin_kicks_view);
        FrameLayout scanKicksView =  recyclerViewHolder.getFrameLayout(R.id.scan_kicks_view);
        FrameLayout bncKicksView =  recyclerViewHolder.getFrameLayout(R.id.bnc_kicks_view);
        TextView walkinKicksLabelView =  recyclerViewHolder.getTextView(R.id.walkin_kicks_label);
        TextView walkinBonusTextView =  recyclerViewHolder.getTextView(R.id.walkin_bonus_text);
        ImageView walkinBonusTriangleView = recyclerViewHolder.getImageView(R.id.walkin_bonus_triangle);

        TextView walkinKickAmountView = recyclerViewHolder.getTextView(R.id.walkin_kick_amount);
        View firstVerticalLineView = recyclerViewHolder.getView(R.id.first_vertical_line);
        View secondVerticalLineView = recyclerViewHolder.getView(R.id.second_vertical_line);

        // Both separators start hidden on every bind. Each is shown again only through
        // adjustSeparator, so a recycled row does not keep lines from its previous tile.
        firstVerticalLineView.setVisibility(View.GONE);
        secondVerticalLineView.setVisibility(View.GONE);

        walkinKicksLabelView.setVisibility(View.VISIBLE);

        ViewGroup.MarginLayoutParams walkinKicksMarginLayout = (ViewGroup.MarginLayoutParams)walkinKicksView.getLayoutParams();
        // This starting value is the baseline. Later checks of leftMargin against it tell whether
        // the walk-in badge was shown before the current one.
        int leftMargin = walkinKicksMarginLayout.leftMargin;

        if (storeTile.walkinKickAmount != null && storeTile.walkinKickAmount > 0) {
            walkinKicksView.setVisibility(View.VISIBLE);
            String walkinAmountString = NumberFormatter.formatShortened(storeTile.walkinKickAmount);
            walkinKickAmountView.setText(walkinAmountString);
            float textWidth = getTextWidth(walkinKickAmountView, walkinAmountString);
           // The float sum is truncated to int once, after all terms are added.
           leftMargin = (int)(leftMargin + textWidth + walkinKickAmountView.getPaddingRight()
                   + FrameConfigurator.pixelDimension(KICK_VIEW_PADDING, walkinKickAmountView));
        } else {
            walkinKicksView.setVisibility(View.GONE);
        }

         if (storeTile.scanKickAmount != null && storeTile.scanKickAmount > 0) {
            scanKicksView.setVisibility(View.VISIBLE);

            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) scanKicksView.getLayoutParams();
            // The third and fourth arguments of setMargins are right and bottom, so this call keeps
            // the old right and bottom margins where they were.
            marginLayoutParams.setMargins(leftMargin,
                    marginLayoutParams.topMargin,
                    marginLayoutParams.rightMargin,
                    marginLayoutParams.bottomMargin);
            scanKicksView.setLayoutParams(marginLayoutParams);

            TextView scanKickAmountView = recyclerViewHolder.getTextView(R.id.scan_kick_amount);
            String scanAmountString = NumberFormatter.formatShortened(storeTile.scanKickAmount);
            scanKickAmountView.setText(scanAmountString);
            float textWidth = getTextWidth(scanKickAmountView, scanAmountString);
            // A separator is drawn before the scan badge only if the walk-in badge took up space
            // before it. A lone scan badge gets no line.
            if(leftMargin > walkinKicksMarginLayout.leftMargin) {
                adjustSeparator(firstVerticalLineView, leftMargin);
            }
            leftMargin = (int)(leftMargin + textWidth + scanKickAmountView.getPaddingRight() +
                    FrameConfigurator.pixelDimension(KICK_VIEW_PADDING, scanKickAmountView));
        } else {
            scanKicksView.setVisibility(View.GONE);
        }

        // The bnc badge adds nothing to leftMargin because no badge follows it. Any non-null text
        // shows it, even an empty string.
        if (storeTile.bncKickText != null) {
            bncKicksView.setVisibility(View.VISIBLE);

            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) bncKicksView.getLayoutParams();
            marginLayoutParams.setMargins(leftMargin,
                    marginLayoutParams.topMargin,
                    marginLayoutParams.rightMargin,
                    marginLayoutParams.bottomMargin);
            bncKicksView.setLayoutParams(marginLayoutParams);

            TextView bncSublabelView = recyclerViewHolder.getTextView(R.id.bnc_sublabel);
            bncSublabelView.setText(storeTile.bncKickText);
            if (leftMargin > walkinKicksMarginLayout.leftMargin) {
                View separatorLine;
                // The second line is used when the first already separates walk-in from scan, so
                // two separators never share one view.
                if (firstVerticalLineView.getVisibility() == View.VISIBLE) {
                    separatorLine = secondVerticalLineView;
                } else {
                    separatorLine = firstVerticalLineView;
                }
                adjustSeparator(separatorLine, leftMargin);
            }
        } else {
            bncKicksView.setVisibility(View.GONE);
        }

        // setup bonus flag
        if (walkinBonusTextView != null && walkinBonusTriangleView != null) {
            if (storeTile.hasWalkinBonus) {
                walkinBonusTextView.setText(context.getString(R.string.store_tile_bonus_walkin_kicks_message));
                walkinBonusTriangleView.setVisibility(View.VISIBLE);
                walkinBonusTextView.setVisibility(View.VISIBLE);
                String kickAmountString = NumberFormatter.formatShortened(storeTile.walkinKickAmount);
                float textWidth = getTextWidth(walkinKickAmountView, kickAmountString);
                ViewGroup.MarginLayoutParams bonusTextMarginLayoutParams = (ViewGroup.MarginLayoutParams)walkinBonusTextView.getLayoutParams();
                // The bonus text starts at the walk-in badge's margin and is as wide as the amount
                // text plus its right padding, so it lines up with the amount.
                bonusTextMarginLayoutParams.setMargins(walkinKicksMarginLayout.leftMargin,
                        bonusTextMarginLayoutParams.topMargin,
                        bonusTextMarginLayoutParams.rightMargin,
                        bonusTextMarginLayoutParams.bottomMargin);
                bonusTextMarginLayoutParams.width = (int)textWidth + walkinKickAmountView.getPaddingRight();
                walkinBonusTextView.setLayoutParams(bonusTextMarginLayoutParams);

                ViewGroup.MarginLayoutParams triangleMarginLayoutParams = (ViewGroup.MarginLayoutParams)walkinBonusTriangleView.getLayoutParams();
                triangleMarginLayoutParams.setMargins(FrameConfigurator.pixelDimension(TRIANGLE_DEFAULT_X, walkinBonusTriangleView),
                        triangleMarginLayoutParams.topMargin,
                        triangleMarginLayoutParams.rightMargin,
                        triangleMarginLayoutParams.bottomMargin);
                walkinBonusTriangleView.setLayoutParams(triangleMarginLayoutParams);
            } else {
                walkinBonusTriangleView.setVisibility(View.GONE);
                walkinBonusTextView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns 0 for null text. Otherwise it measures with the view's own Paint, so the width
     * follows that view's current font size and typeface.
     */
    protected float getTextWidth(TextView textView, String text) {
        float textWidth = 0;
        if (text == null) {
            return 0;
        }
        Paint paint = textView.getPaint();
        textWidth = paint.measureText(text);
        return textWidth;
    }

    /**
     * Shows the separator and places it one KICK_VIEW_PADDING left of the badge's margin, inside
     * the gap added after the previous badge. Top, right and bottom margins are kept.
     */
    protected void adjustSeparator(View separator, int leftMargin) {
        separator.setVisibility(View.VISIBLE);
        ViewGroup.MarginLayoutParams marginLayoutParams =  (ViewGroup.MarginLayoutParams)separator.getLayoutParams();
        // The same setMargins argument order applies here: the old right and bottom margins stay
        // where they were.
        marginLayoutParams.setMargins(leftMargin - FrameConfigurator.pixelDimension(KICK_VIEW_PADDING, separator),
                marginLayoutParams.topMargin,
                marginLayoutParams.rightMargin,
                marginLayoutParams.bottomMargin);
        separator.setLayoutParams(marginLayoutParams);
    }

    @Override
    public HashMap<ViewId, String> urlsForViewHolder(RecyclerViewHolder recyclerViewHolder, TileInfoV2 storeTile) {
        HashMap<ViewId, String> urlForViewId = null;
        if (storeTile != null) {
            urlForViewId = new HashMap<ViewId, String>();
            urlForViewId.put(new ViewId(R.id.chain_logo_image), storeTile.chainImageUrl);
        }
        return urlForViewId;
    }

    @Override
    public void responseReceived(String url, RecyclerViewHolder recyclerViewHolder, ViewId viewId, Bitmap bitmap) {
		// Only a non-null bitmap for the logo view is drawn here. A null bitmap or any other view
		// id goes to the superclass.
		if (bitmap != null && viewId.intValue() == R.id.chain_logo_image) {
            ImageView imageView = recyclerViewHolder.getImageView(viewId.intValue());
            TileUtils.setRoundedImage(imageView, bitmap, CHAIN_LOGO_DIMENSION_DIP, CHAIN_LOGO_DIMENSION_DIP, LOGO_ROUNDED_CORNER_RADIUS);
		}  else {
            super.responseReceived(url,recyclerViewHolder,viewId,bitmap);
        }

    }

}
