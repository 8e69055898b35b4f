/*
 * Binds one store's TileInfoV2 into a row ViewHolder: chain logo, name, teaser and distance, then
 * the kick offers in one of two layouts. The separated layout places walk-in, scan and bnc blocks
 * side by side with dividers, and the consolidated layout shows one total with a joined string of
 * kick types. The caller first asks urlsForTile which image to fetch, then passes each downloaded
 * bitmap to responseReceived. Positions are computed from dip constants and written into left or
 * top margins, so every bind overwrites the margins and visibility left by the previous tile shown
 * in the same views.
 */
package com.melmetro.app.store;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.activity.AppScreenActivity;
import com.melmetro.app.adapter.ViewHolder;
import com.melmetro.app.adapter.ViewId;
import com.melmetro.app.account.UserAccount;
import com.melmetro.app.drawables.RoundedImageDrawable;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;
import com.melmetro.app.fetchers.image.ImageManager;
import com.melmetro.app.location.LocationNotifier;
import com.melmetro.app.util.FrameConfigurator;
import com.melmetro.app.util.NumberFormatter;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * Holds the shared collaborators for every tile it binds. The screen and activity are held only
 * through weak references, so this object does not keep them alive. The consolidated path calls
 * storesScreenRef.get() without a null check, so the screen must still be reachable when
 * setupExp1StoreTile runs.
 */
public class StoreTileConfigurator {
	
	/**
	 * Gap in dips added after each kick block; dividers are placed this far to the left of the
	 * block that follows them, which puts them inside the gap.
	 */
	private static final int KICK_VIEW_PADDING = 5;
	private static final int CHAIN_LOGO_DIMENSION_DIP = 48;
	/**
	 * The centered Y values apply only when a tile has no kick amounts, bnc text or teaser;
	 * otherwise the DEFAULT values lift the name and logo to make room for that content.
	 */
	private static final int CHAIN_NAME_CENTERED_Y = 20;
	private static final int CHAIN_LOGO_CENTERED_Y = 23;
	private static final int CHAIN_NAME_DEFAULT_Y = 0;
	private static final int CHAIN_LOGO_DEFAULT_Y = 15;	
	private static final int LOGO_ROUNDED_CORNER_RADIUS = 5;
	/**
	 * Fixed left offset in dips for the bonus triangle in the separated layout; it does not depend
	 * on how wide the walk-in amount is.
	 */
	private static final int TRIANGLE_DEFAULT_X = 98;
	
	/**
	 * Appended after every kick type label. It is also added when measuring the walk-in label, so
	 * the bonus width matches the text as shown.
	 */
	private static final String SPACER_STRING = "  ";
	
	private Context context;
	private ImageManager imageManager;
	private UserAccount userAccount;
	private LocationNotifier locationNotifier;
	private WeakReference<StoresScreen> storesScreenRef;
	private WeakReference<AppScreenActivity> appScreenActivityRef;
	private FrameConfigurator frameConfigurator;

	public StoreTileConfigurator (Context viewContext, ImageManager imageManager, UserAccount userAccount, 
			LocationNotifier locationNotifier, StoresScreen storesScreen, AppScreenActivity appScreenActivity,
			FrameConfigurator frameConfigurator) {
		this.context = viewContext;
		this.imageManager = imageManager;
		this.userAccount = userAccount;
		this.locationNotifier = locationNotifier;
		this.storesScreenRef = new WeakReference<StoresScreen>(storesScreen);
		this.appScreenActivityRef = new WeakReference<AppScreenActivity>(appScreenActivity);
		this.frameConfigurator = frameConfigurator;
	}

	/**
	 * Only the chain logo is fetched remotely. The map holds exactly one entry, and a null
	 * chainImageUrl is still stored, because HashMap accepts null values.
	 */
	public HashMap<ViewId, String> urlsForTile(TileInfoV2 tileInfo) {
		HashMap<ViewId, String> urlMap = new HashMap<ViewId, String>();
		urlMap.put(new ViewId(R.id.chain_logo_image), tileInfo.chainImageUrl);
		return urlMap;
	}
	
	public void responseReceived(TileInfoV2 tileInfo, ViewId elemId,
			View rowView, String imageUrl, Bitmap bitmap) {
		// The view is looked up in rowView by the id the image was requested for, so the same
		// handler serves any entry that urlsForTile returned.
		ImageView iv = (ImageView) rowView.findViewById(elemId.intValue());
		RoundedImageDrawable drawable = null;
		
		// Only a non-null bitmap for the logo id becomes a drawable. A failed download, or any
		// other id, sets a null drawable and clears whatever image the recycled row was showing.
		if (bitmap != null && elemId.intValue() == R.id.chain_logo_image) {
			// Width, height and corner radius are converted from dips to pixels, so the logo keeps
			// the same physical size on every screen density.
			drawable = new RoundedImageDrawable(bitmap, FrameConfigurator.dipsToPixels(CHAIN_LOGO_DIMENSION_DIP, context), FrameConfigurator.dipsToPixels(CHAIN_LOGO_DIMENSION_DIP, context), FrameConfigurator.dipsToPixels(LOGO_ROUNDED_CORNER_RADIUS, context));
		}
		
		iv.setImageDrawable(drawable);
	}
	
	/**
	 * The kick_types_label is used only by the consolidated layout. Hiding it here undoes a
	 * VISIBLE left behind when this view was last bound by setupExp1StoreTile.
	 */
	public void setupStoreTile(ViewHolder holder, TileInfoV2 tile){
		
		TextView kickTypesLabel = (TextView) holder.getTextView(R.id.kick_types_label);
		kickTypesLabel.setVisibility(View.GONE);
		
		setupBasicStoreTile(holder, tile);
		setupSeparatedKicks(holder, tile);
	}
	
	/**
	 * Leaves the kick_types_label for setupConsolidatedKicks to make visible and fill.
	 */
	public void setupExp1StoreTile(ViewHolder holder, TileInfoV2 tile){
		setupBasicStoreTile(holder, tile);
		setupConsolidatedKicks(holder, tile);
	}
	
	private void setupBasicStoreTile(ViewHolder holder, TileInfoV2 tile) {
		
		// Setup chain image
		ImageView iv = (ImageView) holder.getImageView(R.id.chain_logo_image);
		// Only the cache is checked here; nothing is fetched. On a miss the drawable is cleared so
		// the previous tile's logo does not linger until responseReceived delivers the new one.
		Bitmap bitmap = imageManager.findBitmapInCache(tile.chainImageUrl);
		if (bitmap != null) {
			RoundedImageDrawable drawable = new RoundedImageDrawable(bitmap, FrameConfigurator.dipsToPixels(CHAIN_LOGO_DIMENSION_DIP, context), FrameConfigurator.dipsToPixels(CHAIN_LOGO_DIMENSION_DIP, context), FrameConfigurator.dipsToPixels(LOGO_ROUNDED_CORNER_RADIUS, context));
			iv.setImageDrawable(drawable);
		} else {
			iv.setImageDrawable(null);
		}
		
		// Setup chain name
		TextView chainName = (TextView) holder.getTextView(R.id.chain_name);
		chainName.setText(tile.chainName);
		
		
		// Setup y margins for chain name and logo
		int contentY = CHAIN_NAME_CENTERED_Y;
		int logoY = CHAIN_LOGO_CENTERED_Y;
			
		// Any one of these is enough to switch to the default margins. For example, with both
		// amounts null or 0 and no bnc or teaser text, the tile keeps 20 dip for the name and 23
		// dip for the logo.
		if ((tile.walkinKickAmount != null && tile.walkinKickAmount > 0)
			|| (tile.scanKickAmount != null && tile.scanKickAmount > 0)
			|| (tile.bncKickText != null) || (tile.teaserText != null)) {
			
			contentY = CHAIN_NAME_DEFAULT_Y;
			logoY = CHAIN_LOGO_DEFAULT_Y;
		}
		
		MarginLayoutParams params = (MarginLayoutParams) chainName.getLayoutParams();
		params.setMargins(params.leftMargin, FrameConfigurator.dipsToPixels(contentY, context), params.rightMargin, params.bottomMargin);
		chainName.setLayoutParams(params);
		
		params = (MarginLayoutParams) iv.getLayoutParams();
		params.setMargins(params.leftMargin, FrameConfigurator.dipsToPixels(logoY, context), params.rightMargin, params.bottomMargin);
		iv.setLayoutParams(params);	
			
		
		// Setup teaser
		TextView teaser = (TextView) holder.getTextView(R.id.teaser_text);
		teaser.setText(tile.teaserText);
		
		// Setup distance
		TextView distance = (TextView) holder.getTextView(R.id.distance_text);
		// The distance is measured from the current location to the store's coordinates, and
		// NumberFormatter formats it using the user account.
		distance.setText(NumberFormatter.formatDistance(locationNotifier
				.getDistanceInMetersFrom(tile.latitude, tile.longitude),
				userAccount));
	}
		
	private void setupSeparatedKicks(ViewHolder holder, TileInfoV2 tile) {
		// First grab all the views
		FrameLayout walkinContainerView = (FrameLayout) holder.getFrameLayout(R.id.walkin_kicks_view);
		FrameLayout scanContainerView = (FrameLayout) holder.getFrameLayout(R.id.scan_kicks_view);
		FrameLayout bncContainerView = (FrameLayout) holder.getFrameLayout(R.id.bnc_kicks_view);
		
		TextView walkinKickAmount = holder.getTextView(R.id.walkin_kick_amount);
		TextView walkinKickTitle = holder.getTextView(R.id.walkin_kicks_label);
		TextView walkinBonusText = holder.getTextView(R.id.walkin_bonus_text);
		ImageView walkinBonusTriangle = holder.getImageView(R.id.walkin_bonus_triangle);
		
		View firstVerticalLine = holder.getView(R.id.first_vertical_line);
		View secondVerticalLine = holder.getView(R.id.second_vertical_line);
		
		// Both dividers start hidden and are shown only when a block follows an earlier one, so no
		// divider from a previous bind survives.
		firstVerticalLine.setVisibility(View.GONE);
		secondVerticalLine.setVisibility(View.GONE);
		walkinKickTitle.setVisibility(View.VISIBLE);
		
		float amountWidth; // The width of the amount text
		String amountString;
		// xOffset starts at the walk-in block's left margin. Each block that is shown advances it
		// by its amount text width, right padding and KICK_VIEW_PADDING. For example, with a 10 px
		// margin, 30 px text, 4 px padding and a 5 px gap, the next block starts at 49 px.
		int xOffset = ((MarginLayoutParams) walkinContainerView.getLayoutParams()).leftMargin; // X position for the next kick view
		
		if (tile.walkinKickAmount != null && tile.walkinKickAmount > 0) {
			walkinContainerView.setVisibility(View.VISIBLE);
			amountString = NumberFormatter.formatShortened(tile.walkinKickAmount);
			walkinKickAmount.setText(amountString);
			
			amountWidth = getTextWidth(walkinKickAmount, amountString);
			
			// The compound assignment narrows the float sum back to int, so any fractional pixel
			// of the text width is truncated.
			xOffset += walkinKickAmount.getPaddingRight() + amountWidth + FrameConfigurator.dipsToPixels(KICK_VIEW_PADDING, context);
				
		} else {
			walkinContainerView.setVisibility(View.GONE);
		}
		
		if (tile.scanKickAmount != null && tile.scanKickAmount > 0) {
			scanContainerView.setVisibility(View.VISIBLE);
			MarginLayoutParams scanLayoutParam = (MarginLayoutParams) scanContainerView.getLayoutParams();
			// Margins set here keep the old top, right and bottom margins, so only the left
			// margin moves to xOffset each time a tile is bound.
			scanLayoutParam.setMargins(xOffset, scanLayoutParam.topMargin, scanLayoutParam.rightMargin, scanLayoutParam.bottomMargin);
			scanContainerView.setLayoutParams(scanLayoutParam);
			
			TextView scanKickAmount = holder.getTextView(R.id.scan_kick_amount);
			amountString = NumberFormatter.formatShortened(tile.scanKickAmount);
			scanKickAmount.setText(amountString);
			
			amountWidth = getTextWidth(scanKickAmount, amountString);
			// xOffset has moved past its start only if the walk-in block was shown, so the first
			// divider appears only between two visible blocks.
			if (xOffset > ((MarginLayoutParams) walkinContainerView.getLayoutParams()).leftMargin) {
				firstVerticalLine.setVisibility(View.VISIBLE);
				MarginLayoutParams dividerLayoutParam = (MarginLayoutParams) firstVerticalLine.getLayoutParams();
				dividerLayoutParam.setMargins(xOffset - FrameConfigurator.dipsToPixels(KICK_VIEW_PADDING, context), dividerLayoutParam.topMargin, dividerLayoutParam.rightMargin, dividerLayoutParam.bottomMargin);
				firstVerticalLine.setLayoutParams(dividerLayoutParam);
			}
			
			xOffset += scanKickAmount.getPaddingRight() + amountWidth + FrameConfigurator.dipsToPixels(KICK_VIEW_PADDING, context);
				
		} else {
			scanContainerView.setVisibility(View.GONE);
		}
		if (tile.bncKickText != null) {
			bncContainerView.setVisibility(View.VISIBLE);
			MarginLayoutParams bncLayoutParam = (MarginLayoutParams) bncContainerView.getLayoutParams();
			// The bnc block starts at whatever xOffset has reached: the starting margin when it is
			// the only block, or just past walk-in and scan.
			bncLayoutParam.setMargins(xOffset, bncLayoutParam.topMargin, bncLayoutParam.rightMargin, bncLayoutParam.bottomMargin);
			bncContainerView.setLayoutParams(bncLayoutParam);
			
			TextView bncSublabel = holder.getTextView(R.id.bnc_sublabel);
			bncSublabel.setText(tile.bncKickText);
			
			if (xOffset > ((MarginLayoutParams) walkinContainerView.getLayoutParams()).leftMargin) {
				// If the first one is already visible, meaning a scan view has been put down and the
				// first vertical line has been drawn, we'll draw the second one
				View dividingLine = firstVerticalLine;
				// The first divider is already visible only if the scan block used it. In that
				// case the bnc block takes the second divider; otherwise, with walk-in followed by
				// bnc, it takes the first.
				if (firstVerticalLine.getVisibility() == View.VISIBLE) {
					dividingLine = secondVerticalLine;
				}
				dividingLine.setVisibility(View.VISIBLE);
				MarginLayoutParams dividerLayoutParam = (MarginLayoutParams) dividingLine.getLayoutParams();
				dividerLayoutParam.setMargins(xOffset - FrameConfigurator.dipsToPixels(KICK_VIEW_PADDING, context), dividerLayoutParam.topMargin, dividerLayoutParam.rightMargin, dividerLayoutParam.bottomMargin);
				dividingLine.setLayoutParams(dividerLayoutParam);
			}
		} else {
			bncContainerView.setVisibility(View.GONE);
		}
		
		// The bonus label is aligned to the walk-in block's left edge and made as wide as the
		// walk-in amount text plus its right padding, so it sits directly under that amount.
		if (tile.hasWalkinBonus) {
			walkinBonusText.setText(context.getString(R.string.store_tile_bonus_walkin_kicks_message));
			walkinBonusTriangle.setVisibility(View.VISIBLE);
			walkinBonusText.setVisibility(View.VISIBLE);
			
			// Width of the walk-in kick amount text
			float totalWidth = getTextWidth(walkinKickAmount, NumberFormatter.formatShortened(tile.walkinKickAmount));
			
			// Size the bonus text to the walk-in kick amount
			MarginLayoutParams walkinLayoutParam = (MarginLayoutParams) walkinBonusText.getLayoutParams();
			walkinLayoutParam.setMargins(((MarginLayoutParams) walkinContainerView.getLayoutParams()).leftMargin, walkinLayoutParam.topMargin, walkinLayoutParam.rightMargin, walkinLayoutParam.bottomMargin);
			walkinLayoutParam.width = (int) totalWidth + walkinKickAmount.getPaddingRight();
			walkinBonusText.setLayoutParams(walkinLayoutParam);
			
			// Place the triangle at its default x offset
			MarginLayoutParams triangleLayoutParam = (MarginLayoutParams) walkinBonusTriangle.getLayoutParams();
			triangleLayoutParam.setMargins(FrameConfigurator.dipsToPixels(TRIANGLE_DEFAULT_X, context), triangleLayoutParam.topMargin, triangleLayoutParam.rightMargin, triangleLayoutParam.bottomMargin);
			walkinBonusTriangle.setLayoutParams(triangleLayoutParam);
		} else {
			walkinBonusTriangle.setVisibility(View.GONE);
			walkinBonusText.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Shows a single total in the walk-in amount view, followed by a string naming each kick type,
	 * instead of separate blocks.
	 */
	private void setupConsolidatedKicks(ViewHolder holder, TileInfoV2 tile){
		// First grab all the views
		FrameLayout walkinContainerView = (FrameLayout) holder.getFrameLayout(R.id.walkin_kicks_view);
		FrameLayout scanContainerView = (FrameLayout) holder.getFrameLayout(R.id.scan_kicks_view);
		FrameLayout bncContainerView = (FrameLayout) holder.getFrameLayout(R.id.bnc_kicks_view);
		
		TextView walkinKickAmount = holder.getTextView(R.id.walkin_kick_amount);
		TextView walkinKickTitle = holder.getTextView(R.id.walkin_kicks_label);
		TextView walkinKickTypes = holder.getTextView(R.id.kick_types_label);
		TextView walkinBonusText = holder.getTextView(R.id.walkin_bonus_text);
		ImageView walkinBonusTriangle = holder.getImageView(R.id.walkin_bonus_triangle);
		View firstVerticalLine = holder.getView(R.id.first_vertical_line);
		View secondVerticalLine = holder.getView(R.id.second_vertical_line);

		// Everything is hidden first because the views are recycled. Only the walk-in container is
		// brought back below, and only when there is something to count.
		firstVerticalLine.setVisibility(View.GONE);
		secondVerticalLine.setVisibility(View.GONE);
		walkinKickTitle.setVisibility(View.GONE);
		scanContainerView.setVisibility(View.GONE);
		bncContainerView.setVisibility(View.GONE);
		
		walkinContainerView.setVisibility(View.GONE);
		walkinKickTypes.setVisibility(View.VISIBLE);
		
		// kicks sums only the walk-in and scan amounts. Bnc offers add a label but no number; for
		// example, walk-in 50, scan 20 and bnc text give a count of 70 and three labels.
		int kicks = 0;

		boolean hasBNCKicks = false;
		// Generate consolidated kick string
		StringBuilder kickBuilder = new StringBuilder();
		if (tile.walkinKickAmount != null && tile.walkinKickAmount > 0) {
			kicks += tile.walkinKickAmount;
			kickBuilder.append(storesScreenRef.get().getContext().getString(R.string.store_tile_kicks_type_walk_in));
			kickBuilder.append(SPACER_STRING);
			
		}
		
		if (tile.scanKickAmount != null && tile.scanKickAmount > 0) {
			// The separator goes in only after a counted type. So a tile with walk-in and bnc gets
			// one separator, but a tile with only a scan amount gets none before its label.
			if (kicks > 0) {
				kickBuilder.append("|  ");
			}
			kicks += tile.scanKickAmount;
			kickBuilder.append(storesScreenRef.get().getContext().getString(R.string.store_tile_kicks_type_scans));
			kickBuilder.append(SPACER_STRING);
		}
		
		if (tile.bncKickText != null) {
			if (kicks > 0) {
				kickBuilder.append("|  ");
			}	
			hasBNCKicks = true;
			kickBuilder.append(storesScreenRef.get().getContext().getString(R.string.store_tile_kicks_type_purchases_exp));
			kickBuilder.append(SPACER_STRING);
		}
		
		// With no positive amounts and no bnc text, the container stays hidden and the types label
		// ends up visible with empty text.
		if (kicks > 0) {
			walkinContainerView.setVisibility(View.VISIBLE);
			// The total is shown in full with Integer.toString rather than shortened, unlike the
			// separated layout.
			walkinKickAmount.setText(Integer.toString(kicks));
		} else if(hasBNCKicks){
			walkinContainerView.setVisibility(View.VISIBLE);
			walkinKickAmount.setText(storesScreenRef.get().getContext().getString(R.string.store_tile_kicks_count_purchases));
		}
		
		walkinKickTypes.setText(kickBuilder.toString());
		
		
		if (tile.hasWalkinBonus) {
			walkinBonusText.setText(context.getString(R.string.store_tile_bonus_walkin_kicks_message_long));
			walkinBonusTriangle.setVisibility(View.VISIBLE);
			walkinBonusText.setVisibility(View.VISIBLE);
			
			// Width of the walk-in kick type text
			float totalWidth = getTextWidth(walkinKickTypes, storesScreenRef.get().getContext().getString(R.string.store_tile_kicks_type_walk_in) + SPACER_STRING);
			MarginLayoutParams walkinTypesLayoutParams = (MarginLayoutParams) walkinKickTypes.getLayoutParams();
			MarginLayoutParams walkinBonusTriangleParams = (MarginLayoutParams) walkinBonusTriangle.getLayoutParams();
			MarginLayoutParams walkinBonusTextParams = (MarginLayoutParams) walkinBonusText.getLayoutParams();
			
			// Size the bonus text to span the walk-in kick type
			walkinBonusTextParams.setMargins(0, walkinBonusTextParams.topMargin, walkinBonusTextParams.rightMargin, walkinBonusTextParams.bottomMargin);
			// The bonus text starts at 0 and spans the types label's left margin plus the walk-in
			// label width, so it ends where the walk-in label ends.
			walkinBonusTextParams.width = (int) totalWidth + walkinTypesLayoutParams.leftMargin;
			walkinBonusText.setLayoutParams(walkinBonusTextParams);
			
			// Place the triangle near the middle of the walk-in kick type
			walkinBonusTriangleParams.setMargins(walkinTypesLayoutParams.leftMargin + (int)(totalWidth / 2) - walkinBonusTriangleParams.width, walkinBonusTriangleParams.topMargin, walkinBonusTriangleParams.rightMargin, walkinBonusTriangleParams.bottomMargin);
			walkinBonusTriangle.setLayoutParams(walkinBonusTriangleParams);
		} else {
			walkinBonusTriangle.setVisibility(View.GONE);
			walkinBonusText.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Returns 0 for a null string. Otherwise it measures with the view's own Paint, so the result
	 * is in pixels for that view's current text size and typeface.
	 */
	private float getTextWidth(TextView textView, String string){
		float width = 0.0f;
		if(string == null){
			return width;
		} else {
			Paint p = textView.getPaint();
			width = p.measureText(string);
			return width;
		}
	}
	
}
