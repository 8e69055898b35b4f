/*
 * Binds one row of saved chains: the chain name, a like count capped at "99+", a logged click that
 * opens the chain's saved offers, and a round logo. bindViewHolder fills the text and wiring and
 * clears the logo, then bindImage fetches the chain image as a bitmap through Glide and rounds it
 * before showing it. The id set through setTargetUserId is copied into each click listener at bind
 * time, so it must be set before rows are bound to reach them.
 */
package com.melmetro.app.tileViewHolderConfigurators;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.activities.DetailsActivity;
import com.melmetro.app.activities.PageIdentifierV2;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.graphics.BitmapHelpers;
import com.melmetro.app.logging.IUserEventView;
import com.melmetro.app.logging.UserEventLogger;
import com.melmetro.app.offers.SavedOffersForChainScreen;
import com.melmetro.app.url.URLDispatcher;
import com.melmetro.app.util.FrameConfigurator;
import com.melmetro.app.util.GlideApp;
import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.transition.Transition;
import app.feed.decoration.TileViewHolder;
import com.melmetro.app.widget.UserEventRelativeLayout;

import java.util.HashMap;
import java.util.Map;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;

public class SavedChainTileViewHolderConfigurator extends TileViewHolderConfigurator
{
	private static final int CHAIN_LOGO_CIRCLE_RADIUS = 72;
	private String targetUserId;
	private Context context;
	private URLDispatcher urlDispatcher;
	private BitmapHelpers bitmapHelpers;
	/** The screen's UserEventLogger: the row's click log (setupEventLog) reports to it. */
	private UserEventLogger eventLogger;

	public SavedChainTileViewHolderConfigurator(Context context, BitmapHelpers bitmapHelpers,
												URLDispatcher urlDispatcher, UserEventLogger eventLogger)
	{
		this.context = context;
		this.bitmapHelpers = bitmapHelpers;
		this.urlDispatcher = urlDispatcher;
		this.eventLogger = eventLogger;
	}

	public void setTargetUserId(String targetUserId)
	{
		this.targetUserId = targetUserId;
	}

	@Override
	public int getLayoutId()
	{
		return R.layout.saved_store_row;
	}

	@Override
	public void bindViewHolder(TileViewHolder viewHolder, TileInfoV2 tileInfo)
	{
        viewHolder.itemView.setBackgroundColor(context.getResources().getColor(R.color.white));

		ImageView logoImage = viewHolder.findImageView(R.id.saved_store_logo);
		// Clearing first keeps a recycled row from showing the previous chain's logo until
		// bindImage delivers; if the load fails the logo stays empty, since the failure callback
		// does nothing.
		logoImage.setImageDrawable(null);

		TextView faveCount = viewHolder.findTextView(R.id.saved_store_fave_count);
		// Counts above 99 are capped: 150 shows "99+", while 99 shows "99".
		if (tileInfo.numLikes > 99)
		{
			faveCount.setText("99+");
		}
		else
			faveCount.setText(String.valueOf(tileInfo.numLikes));

		TextView storeName = viewHolder.findTextView(R.id.saved_store_name);
		storeName.setText(tileInfo.chainName);

		UserEventRelativeLayout tile = (UserEventRelativeLayout) viewHolder.itemView;
		// The row logs clicks with element 152, action 4 and the chain id; impressions are
		// suppressed for this record.
		SKAPI.ClientLogRecord clickRecord = new SKAPI.ClientLogRecord();
		clickRecord.element = 152;
		clickRecord.action = 4;
		clickRecord.chainId = tileInfo.chainId;
		IUserEventView.OptionalSetupParams clickParams = new IUserEventView.OptionalSetupParams();
		clickParams.suppressImpressions = true;
		clickParams.cellView = viewHolder.itemView;
		clickParams.displayPos = viewHolder.getLayoutPosition();
		tile.setupEventLog(clickRecord, eventLogger, clickParams);
		// The listener receives the current targetUserId value, so a later setTargetUserId call
		// does not change rows that are already bound.
		tile.setOnClickListener(new SavedStoreClick(urlDispatcher, tileInfo, targetUserId));
	}

	@Override
	public void bindImage(TileViewHolder viewHolder, TileInfoV2 tileInfo)
	{
		// A null tile means no image request for this row; the logo is drawn round.
		if (tileInfo == null)
			return;
		final ImageView chainLogo = viewHolder.findImageView(R.id.saved_store_logo);
		GlideApp.withView(viewHolder.itemView).asBitmap().load(tileInfo.chainImageUrl).into(new CustomViewTarget<ImageView, Bitmap>(chainLogo)
		{
			@Override
			public void onResourceReady(Bitmap b, Transition<? super Bitmap> transition)
			{
				// The circle radius constant is converted by FrameConfigurator.pixelDimension
				// against the logo view, then getRoundBitmap crops the loaded bitmap to that
				// circle.
				Bitmap roundedImage = bitmapHelpers.getRoundBitmap(b, FrameConfigurator.pixelDimension(CHAIN_LOGO_CIRCLE_RADIUS,
						chainLogo));
				chainLogo.setImageBitmap(roundedImage);
			}

			@Override
			public void onLoadFailed(Drawable errorDrawable)
			{
			}

			@Override
			protected void onResourceCleared(Drawable placeholder)
			{
			}
		});
	}

	private static class SavedStoreClick implements View.OnClickListener
	{
		private TileInfoV2 tileInfo;
		private String targetUserId;
		private URLDispatcher urlDispatcher;

		public SavedStoreClick(URLDispatcher urlDispatcher, TileInfoV2 tileInfo, String targetUserId)
		{
			this.tileInfo = tileInfo;
			this.targetUserId = targetUserId;
			this.urlDispatcher = urlDispatcher;
		}

		public void onClick(View v)
		{
			// The page parameters are the chain id, the target user id captured at bind, and
			// origin_element "152", the same value as the row's logged element.
			Map<String, String> prms = new HashMap<>();
			prms.put("chain_id", tileInfo.chainId);
			prms.put("target_user_id", this.targetUserId);
			prms.put("origin_element", String.valueOf(152));
			// The page is a DetailsActivity hosting SavedOffersForChainScreen; its skUrl goes to
			// the dispatcher instead of the activity being started here.
			PageIdentifierV2 pageIdentifier = new PageIdentifierV2(
							DetailsActivity.class,
							SavedOffersForChainScreen.class,
							prms);
			urlDispatcher.dispatchURL(pageIdentifier.skUrl());
		}
	}
}
