/*
 * Binds an aggregate-deals tile showing a chain name, an optional "see all" count, a title, a
 * subtitle, an optional colored flag and a tap target on the whole tile. onCreateViewHolder sizes
 * the image, the item height and the gradient once for each holder. onBindViewHolder clears the
 * images, hides the chain-logo frame and fills in the text. urlsForViewHolder supplies the main
 * image and chain logo URLs. When the logo bitmap arrives, responseReceived rounds it and reveals
 * its frame, and other bitmaps go to the base class. Logging attaches one record to the image for
 * impressions and a second to the item view for taps.
 */
package com.melmetro.app.tileViewHolderConfigurators;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.adapter.ViewId;
import com.melmetro.app.drawables.MultiColorGradientDrawable;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.logging.IUserEventView;
import com.melmetro.app.url.DeepLinkRouter;
import com.melmetro.app.util.CommonClickUtils;
import com.melmetro.app.util.FrameConfigurator;
import com.melmetro.app.util.SKColor;
import com.melmetro.app.util.TileUtils;
import com.melmetro.app.view.SKRecyclerView.RecyclerViewHolder;
import com.melmetro.app.widget.UserEventFrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;

public class AggregateDealsTileV2ViewHolderConfigurator extends ViewHolderConfigurator {
	/**
	 * The image is 310 by 155 at 1x and scaled by FrameConfigurator. The padding of 50 is
	 * converted through pixelDimension and added to the item height. The chain logo is rounded to
	 * a 48 square with corner radius 5.
	 */
	private static final int AGGREGATE_DEAL_TILE_IMAGE_1X_WIDTH = 310;
	private static final int AGGREGATE_DEAL_TILE_IMAGE_1X_HEIGHT = 155;
	private static final int AGGREGATE_DEAL_TILE_PADDING = 50;
	private static final int CHAIN_LOGO_DIMENSION = 48;
	private static final int CHAIN_LOGO_CORNER_RADIUS = 5;

	private DeepLinkRouter urlDispatcher;
	private Context context;


	public AggregateDealsTileV2ViewHolderConfigurator(DeepLinkRouter urlDispatcher, Context context) {
		this.urlDispatcher = urlDispatcher;
		this.context = context;
	}

	@Override
	public int getLayout() {
		return R.layout.aggregate_deals_tile_v2;
	}

	@Override
	public RecyclerViewHolder onCreateViewHolder(ViewGroup container) {
		RecyclerViewHolder holder = super.onCreateViewHolder(container);
		setTileLayoutParams(holder);
		return holder;
	}

	@Override
	public void onBindViewHolder(RecyclerViewHolder holder, TileInfoV2 data) {
		// Clearing the images first keeps a recycled holder from showing the previous deal's
		// pictures until new bitmaps arrive. The logo frame stays hidden until responseReceived
		// shows it.
		holder.getUserEventImageView(R.id.deal_image).setImageDrawable(null);

		holder.getImageView(R.id.chain_logo_image).setImageDrawable(null);
		holder.getView(R.id.chain_logo_frame).setVisibility(View.GONE);
		TextView chainNameText = holder.getTextView(R.id.chain_name);
		chainNameText.setText(data.chainName);
		TextView numDealsText = holder.getTextView(R.id.deals_count);
		// The count appears only above one. For example, 3 deals fills the see-all string with 3
		// and upper-cases it, while 1 or 0 hides the view.
		if (data.numDeals > 1) {
			numDealsText.setVisibility(View.VISIBLE);
			String dealsText = context.getString(R.string.aggregate_deals_tile_v2_see_all, data.numDeals).toUpperCase();
			numDealsText.setText(dealsText);
		} else {
			numDealsText.setVisibility(View.GONE);
		}

		TextView title = holder.getTextView(R.id.deal_title);
		title.setText(data.title);

		TextView subtitle = holder.getTextView(R.id.deal_subtitle);
		subtitle.setText(data.subtitle);

		TextView dealFlag = holder.getTextView(R.id.deal_flag);
		handleDealTypeFlag(data.flagText, data.flagTextColor, data.flagBackgroundColor, dealFlag);

		setupLogging(holder, data);

		// Clearing the listener when there is no link stops a recycled tile from opening the
		// previous deal's link.
		if (data.skLink != null) {
			holder.itemView.setOnClickListener(new CommonClickUtils.SKLinkButtonClick(this.urlDispatcher, data.skLink));
		} else {
			holder.itemView.setOnClickListener(null);
		}
	}

	@Override
	public HashMap<ViewId, String> urlsForViewHolder(RecyclerViewHolder holder, TileInfoV2 data) {
		// Null data yields a null map, not an empty one.
		HashMap<ViewId, String> urls = null;
		if (data != null) {
			urls = new HashMap<ViewId, String>();
			urls.put(new ViewId(R.id.deal_image), data.mainImageUrl);
			urls.put(new ViewId(R.id.chain_logo_image), data.chainImageUrl);
		}
		return urls;
	}

	@Override
	public void responseReceived(
			String url, RecyclerViewHolder holder, ViewId viewId,
			Bitmap bitmap) {
		// This method handles only a non-null chain logo bitmap. A null logo leaves the frame
		// hidden and is passed to super like the deal image.
		if (bitmap != null && viewId.intValue() == R.id.chain_logo_image) {
			TileUtils.setRoundedImage(holder.getImageView(viewId.intValue()), bitmap, CHAIN_LOGO_DIMENSION, CHAIN_LOGO_DIMENSION, CHAIN_LOGO_CORNER_RADIUS);
			holder.getView(R.id.chain_logo_frame).setVisibility(View.VISIBLE);
		} else {
			super.responseReceived(url, holder, viewId, bitmap);
		}
	}

	private void handleDealTypeFlag(String flagText, String textColor, String backgroundColor, TextView flagView) {
		// A null flag text hides the flag. Otherwise both color strings are parsed with
		// SKColor.toColorInt.
		if (flagText == null) {
			flagView.setVisibility(View.GONE);
		} else {
			flagView.setVisibility(View.VISIBLE);
			flagView.setText(flagText);
			flagView.setTextColor(SKColor.toColorInt(textColor));
			flagView.setBackgroundColor(SKColor.toColorInt(backgroundColor));
		}
	}

	private void setTileLayoutParams(RecyclerViewHolder holder) {
		ImageView image = holder.getImageView(R.id.deal_image);
		FrameConfigurator.setLayoutParamsWithEqualDimensionScaling(image, AGGREGATE_DEAL_TILE_IMAGE_1X_WIDTH, AGGREGATE_DEAL_TILE_IMAGE_1X_HEIGHT);
		View itemView = holder.itemView;
		ViewGroup.LayoutParams params = itemView.getLayoutParams();
		// The item height is the scaled image height plus the padding in pixels. For example, a
		// 400 px image with 150 px of padding gives a 550 px item.
		params.height = image.getLayoutParams().height + FrameConfigurator.pixelDimension(AGGREGATE_DEAL_TILE_PADDING, itemView);
		itemView.setLayoutParams(params);

		View gradient = holder.getView(R.id.gradient);
		ViewGroup.LayoutParams gradientParams = gradient.getLayoutParams();
		// The gradient matches the image height, and its drawable is built with that height.
		// Because this runs only at creation, binding never recomputes it.
		gradientParams.height = image.getLayoutParams().height;
		gradient.setLayoutParams(gradientParams);

		MultiColorGradientDrawable gradientDrawable = new MultiColorGradientDrawable(
				gradientParams.height,
				MultiColorGradientDrawable.getDefaultDealTileColors(),
				MultiColorGradientDrawable.getDefaultDealTileColorPositions());
		gradient.setBackgroundDrawable(gradientDrawable);
	}

	/**
	 * The first record has no action and goes on the deal image, with an extra impression
	 * constraint key. The second adds action 4 and suppresses impressions on the item view, so
	 * that view logs taps only. Both records take the list position from data.dataPos and the
	 * display position from the holder's layout position. The cast requires the layout root to be
	 * a UserEventFrameLayout.
	 */
	private void setupLogging(RecyclerViewHolder holder, TileInfoV2 data) {
		SKAPI.ClientLogRecord clientLogRecord = new SKAPI.ClientLogRecord();
		clientLogRecord.element = 140;
		clientLogRecord.locationId = data.locationId;
		clientLogRecord.dealId = data.dealId;
		clientLogRecord.verticalListDataPos = data.dataPos;

		IUserEventView.OptionalSetupParams optionalParams = new IUserEventView.OptionalSetupParams();
		setOptionalSetupParamsCoordinators(optionalParams);
		ArrayList<String> extraConstraints = new ArrayList<String>();
		extraConstraints.add("ImageConstraintKey");
		optionalParams.extraImpressionConstraintKeys = extraConstraints;
		optionalParams.cellView = holder.itemView;
		optionalParams.displayPos = holder.getLayoutPosition();

		// setup data based logging
		holder.getUserEventImageView(R.id.deal_image).setupEventLog(clientLogRecord, this.eventLogger, optionalParams);

		// setup interaction based taps
		clientLogRecord = new SKAPI.ClientLogRecord();
		clientLogRecord.element = 140;
		clientLogRecord.action = 4;
		clientLogRecord.locationId = data.locationId;
		clientLogRecord.dealId = data.dealId;
		clientLogRecord.verticalListDataPos = data.dataPos;

		optionalParams = new IUserEventView.OptionalSetupParams();
		setOptionalSetupParamsCoordinators(optionalParams);
		optionalParams.suppressImpressions = true;
		optionalParams.cellView = holder.itemView;
		optionalParams.displayPos = holder.getLayoutPosition();

		((UserEventFrameLayout)holder.itemView).setupEventLog(clientLogRecord, this.eventLogger, optionalParams);
	}
}
