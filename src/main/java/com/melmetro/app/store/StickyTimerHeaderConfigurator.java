/*
 * Fills a sticky header container from a tile. configureHeader picks a layout by the tile's type,
 * inflates it into the container, sets a click handler that logs and opens the tile's link, and
 * styles the container. For type 112 the icon comes from the image cache, or is fetched with this
 * object as the callback. receivedResponse then sets that icon on the header held in a weak
 * reference. destroy passes the same callback to imageManager.cancel.
 */
package com.melmetro.app.store;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.fetchers.DataResponse;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.fetchers.image.IImageCallback;
import com.melmetro.app.fetchers.image.ImageManager;
import com.melmetro.app.logging.UserEventLogger;
import com.melmetro.app.url.URLDispatcher;

import java.lang.ref.WeakReference;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;

public class StickyTimerHeaderConfigurator implements IImageCallback{

	private Context context;
	private ImageManager imageManager;
	private UserEventLogger eventLogger;
	private URLDispatcher dispatcher;
	private WeakReference<ViewGroup> stickyHeaderRef;

	public StickyTimerHeaderConfigurator(Context context, ImageManager imageManager, UserEventLogger eventLogger, URLDispatcher dispatcher) {
		this.context = context;
		this.imageManager = imageManager;
		this.eventLogger = eventLogger;
		this.dispatcher = dispatcher;
	}

	public void destroy() {
		imageManager.cancel(this);
	}

	public void configureHeader(ViewGroup stickyTimerHeader, TileInfoV2 tileInfoV2) {
		// The reference is stored before the switch so that receivedResponse can reach this
		// header; any type other than 15 or 112 leaves the container unchanged.
		stickyHeaderRef = new WeakReference<>(stickyTimerHeader);
		switch (tileInfoV2.type) {
			case 15:
				configureHeaderForNewUserScanBonus(stickyTimerHeader, tileInfoV2);
				break;
			case 112:
				configureHeaderForKickstarterBonus(stickyTimerHeader, tileInfoV2);
				break;
		}
	}

	private void configureHeaderForNewUserScanBonus(ViewGroup stickyTimerHeader, TileInfoV2 tileInfoV2) {
			// attachToRoot is true, so the inflated views become children of stickyTimerHeader,
			// where findViewById finds them.
			LayoutInflater.from(context).inflate(R.layout.new_user_scan_bonus_tile_header, stickyTimerHeader, true);
			stickyTimerHeader.setOnClickListener(new StickyTimerHeaderClick(eventLogger, 135, null, dispatcher, tileInfoV2.skLink, tileInfoV2.layoutVersion));
			stickyTimerHeader.setBackgroundResource(R.drawable.scan_bonus_promo_header_background_v2);

			// The header text is replaced with headerText only for layout version 3.
			if (tileInfoV2.layoutVersion == Integer.valueOf(3)) {
				TextView newUserScanBonusHeaderText = (TextView) stickyTimerHeader.findViewById(R.id.new_user_scan_bonus_tile_header_text);
				newUserScanBonusHeaderText.setText(tileInfoV2.headerText);
			}
	}

	private void configureHeaderForKickstarterBonus(ViewGroup stickyTimerHeader, TileInfoV2 tileInfoV2) {

		LayoutInflater.from(context).inflate(R.layout.kickstarter_bonus_header, stickyTimerHeader, true);
		TextView description = (TextView) stickyTimerHeader.findViewById(R.id.description);
		description.setText(tileInfoV2.foldedText);
		// backgroundColor must be a string that Color.parseColor accepts, such as "#RRGGBB";
		// otherwise it throws IllegalArgumentException.
		stickyTimerHeader.setBackgroundColor(Color.parseColor(tileInfoV2.backgroundColor));
		stickyTimerHeader.setOnClickListener(new StickyTimerHeaderClick(eventLogger, 196, null, dispatcher, tileInfoV2.skLink, null));
		View iconImageView = stickyTimerHeader.findViewById(R.id.action_icon);
		// A cached bitmap is applied at once, while on a cache miss the image arrives later
		// through receivedResponse. Without foldedImageUrl the icon keeps its layout background.
		if (tileInfoV2.foldedImageUrl != null) {
			Bitmap foundBitmap = imageManager.findBitmapInCache(tileInfoV2.foldedImageUrl);
			if (foundBitmap != null) {
				iconImageView.setBackgroundDrawable(new BitmapDrawable(context.getResources(),  foundBitmap));
			} else {
				imageManager.fetch(tileInfoV2.foldedImageUrl, this);
			}
		}
	}

	@Override
	public void receivedResponse(String responseString, DataResponse response) {

		// Failed responses, and responses that arrive after the header has been released, are
		// ignored; responseData is cast to Bitmap.
		if (response.success && stickyHeaderRef.get() != null) {

			View iconImageView = stickyHeaderRef.get().findViewById(R.id.action_icon);
			if (iconImageView != null) {
				Bitmap bitmap = (Bitmap) response.responseData;
				iconImageView.setBackgroundDrawable(new BitmapDrawable(context.getResources(), bitmap));
			}

		}

	}
}
