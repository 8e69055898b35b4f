/*
 * Renders a single address row for one store on the store details screen. Callers store the logo
 * URL, address, coordinates, names and ids through setData. Every later getFeedRow call binds
 * those same fields, so one instance shows one store at a time. Binding sets the address, shows
 * the chain logo from the image cache or clears it, formats the distance from the current
 * location, and makes the whole row run StoreDetailsDistanceClick. A logo missing from the cache
 * is requested through urlsForFeedRow and drawn when responseReceived delivers the bitmap.
 */
package com.melmetro.app.tileViewConfigurators;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.adapter.ViewHolder;
import com.melmetro.app.adapter.ViewId;
import com.melmetro.app.account.UserAccount;
import com.melmetro.app.drawables.RoundedImageDrawable;
import com.melmetro.app.feed.FeedAdapter;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.fetchers.image.ImageManager;
import com.melmetro.app.location.LocationNotifier;
import com.melmetro.app.logging.UserEventListViewCoordinator;
import com.melmetro.app.logging.UserEventLogger;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.util.FrameConfigurator;
import com.melmetro.app.util.NumberFormatter;

import java.lang.ref.WeakReference;
import java.util.HashMap;

// feed element for displaying address details on store details screen
public class StoreDetailsAddressConfigurator extends TileConfigurator {

	// rounding for chain logo images
	private static final int LOGO_ROUNDED_CORNER_RADIUS = 3;
	/**
	 * Side of the square that the logo drawable is drawn into, in dips; it is converted to pixels
	 * at each use, together with the corner radius.
	 */
	private static final int CHAIN_LOGO_DIMENSION_DIP = 30;

	private ImageManager imageManager;
	private LocationNotifier locationNotifier;
	/**
	 * Held weakly and passed as this same reference to each click handler, so neither this
	 * configurator nor the handlers keep the screen reachable.
	 */
	private WeakReference<AppScreen> appScreenRef;
	private FrameConfigurator frameConfigurator;
	private UserAccount userAccount;

	private String chainLogoImageUrl;
	private String address;
	private Double latitude;
	private Double longitude;
	private String locationId;
	private String chainName;
	private String chainId;

	public StoreDetailsAddressConfigurator(Context context,
			UserEventLogger userEventLogger,
			UserEventListViewCoordinator userEventListViewCoordinator,
			LocationNotifier locationNotifier, AppScreen appScreen,
			ImageManager imageManager, UserAccount userAccount,
			FrameConfigurator frameConfigurator) {
		super(context, userEventLogger, userEventListViewCoordinator);
		this.locationNotifier = locationNotifier;
		appScreenRef = new WeakReference<AppScreen>(appScreen);
		this.imageManager = imageManager;
		this.userAccount = userAccount;
		this.frameConfigurator = frameConfigurator;
	}

	/**
	 * Only replaces the stored values; rows that are already bound are not refreshed until the
	 * list binds them again.
	 */
	public void setData(String chainLogoImageUrl, String address,
			Double latitude, Double longitude, String locationId,
			String chainName, String chainId) {
		this.chainLogoImageUrl = chainLogoImageUrl;
		this.address = address;
		this.latitude = latitude;
		this.longitude = longitude;
		this.locationId = locationId;
		this.chainName = chainName;
		this.chainId = chainId;
	}

	@Override
	public View getFeedRow(FeedAdapter.FeedRow row, int rowDisplayPosition,
			int firstDataPosition, int secondDataPosition,
			View rowView, ViewGroup parent) {
		View storeDetailViewLayout;
		ViewHolder mViewHolder;
		// Check whether the row already exists.
		if (rowView != null) {
			storeDetailViewLayout = rowView;
			mViewHolder = (ViewHolder) rowView.getTag();
		} else {
			// Create new row cell.
			LayoutInflater inflater = LayoutInflater.from(context);
			// The cast requires the layout root to be a FrameLayout, although the result is kept
			// as a plain View.
			storeDetailViewLayout = (FrameLayout) inflater.inflate(
					R.layout.store_details_address_row, parent, false);
			mViewHolder = new ViewHolder();
			mViewHolder.populate(storeDetailViewLayout);
			storeDetailViewLayout.setTag(mViewHolder);

		}

		// Runs for both new and recycled rows, so every field is rebound with the current setData
		// values.
		setupAddressRow(mViewHolder);
		return storeDetailViewLayout;
	}
	
	private void setupAddressRow(ViewHolder detailsViewHolder) {

		// address text view
		TextView addressTextView = detailsViewHolder
				.getTextView(R.id.store_address_field);
		addressTextView.setText(address);

		// chain logo
		ImageView chainLogoImageView = detailsViewHolder
				.getImageView(R.id.chain_logo_image);
		Bitmap chainLogoImageBitmap = imageManager
				.findBitmapInCache(chainLogoImageUrl);
		// Setting null when the logo is not cached clears any logo that a recycled row still
		// shows, until the bitmap arrives through responseReceived.
		if (chainLogoImageBitmap != null) {
			RoundedImageDrawable drawable = new RoundedImageDrawable(
					chainLogoImageBitmap,
					FrameConfigurator.dipsToPixels(CHAIN_LOGO_DIMENSION_DIP, context),
					FrameConfigurator.dipsToPixels(CHAIN_LOGO_DIMENSION_DIP, context),
					FrameConfigurator
							.dipsToPixels(LOGO_ROUNDED_CORNER_RADIUS, context));
			chainLogoImageView.setImageDrawable(drawable);
		} else {
			chainLogoImageView.setImageDrawable(null);
		}

		// distance text
		TextView distanceTextView = detailsViewHolder
				.getTextView(R.id.store_distance_field);
		// Distance is recomputed from the current location on every bind, then formatted with the
		// user account and upper-cased.
		double distFromCurrLoc = locationNotifier.getDistanceInMetersFrom(
				latitude, longitude);
		String distanceDisplayText = NumberFormatter
				.formatDistance(distFromCurrLoc, userAccount)
				.toUpperCase();
		distanceTextView.setText(distanceDisplayText);

		// A new handler is built on every bind so it carries the current coordinates; element code
		// 115 is both the origin element passed to it and the code it logs on click.
		StoreDetailsDistanceClick storeDetailsDistanceClick = new StoreDetailsDistanceClick(
				appScreenRef, latitude, longitude, chainName, address,
				locationId, chainId, 115,
				userEventLogger);
		detailsViewHolder.getView().setOnClickListener(
				storeDetailsDistanceClick);

	}

	@Override
	public HashMap<ViewId, String> urlsForFeedRow(FeedAdapter.FeedRow row) {
		// Only the logo needs loading; the map is keyed by the logo view id so that
		// responseReceived can find the view again.
		HashMap<ViewId, String> urls = new HashMap<ViewId, String>();
		urls.put(new ViewId(R.id.chain_logo_image), chainLogoImageUrl);
		return urls;

	}

	@Override
	public void responseReceived(FeedAdapter.FeedRow row, ViewId viewId, View rowView,
			String url, Bitmap bm) {
		RoundedImageDrawable drawable = null;
		ImageView imgVw = (ImageView) rowView.findViewById(viewId
				.intValue());
		// A null bitmap or any other view id leaves drawable null, which clears the image on the
		// view found by that id.
		if (bm != null && viewId.intValue() == R.id.chain_logo_image) {
			drawable = new RoundedImageDrawable(
					bm,
					FrameConfigurator.dipsToPixels(CHAIN_LOGO_DIMENSION_DIP, context),
					FrameConfigurator.dipsToPixels(CHAIN_LOGO_DIMENSION_DIP, context),
					FrameConfigurator
							.dipsToPixels(LOGO_ROUNDED_CORNER_RADIUS, context));
		}
		imgVw.setImageDrawable(drawable);
	}

	/**
	 * Adds a user-event record to the inherited distance click; the chain name is passed in as the
	 * store name.
	 */
	private static class StoreDetailsDistanceClick extends TileConfigurator.DistanceClick {
		private WeakReference<UserEventLogger> userEventLoggerRef;

		public StoreDetailsDistanceClick(
				WeakReference<AppScreen> appScreenRef, Double latitude,
				Double longitude, String storeName, String address,
				String locationId, String chainId, int originElement,
				UserEventLogger userEventLogger) {
			super(appScreenRef, latitude, longitude, storeName, address,
					locationId, chainId, originElement);
			// The logger is held weakly, so once it has been collected the handler only skips
			// logging.
			this.userEventLoggerRef = new WeakReference<UserEventLogger>(
					userEventLogger);

		}

		@Override
		public void onClick(View v) {
			// send user event when the address row is clicked
			UserEventLogger userEventLogger = this.userEventLoggerRef.get();
			// Logging is skipped when the logger has been collected, but the inherited distance
			// action below still runs.
			if (userEventLogger != null) {
				SKAPI.ClientLogRecord clientLogRecord = new SKAPI.ClientLogRecord();
				clientLogRecord.element = 115;
				clientLogRecord.action = 4;
				userEventLogger.detectedEvent(clientLogRecord);
			}
			// call super onClick() to perform actual distance click functionality
			super.onClick(v);
		}

	}

}
