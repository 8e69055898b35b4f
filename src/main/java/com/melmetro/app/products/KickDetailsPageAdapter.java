/*
 * Builds the scrolling content of a product details dialog. The list holds a top spacer, an info
 * card with the product image, barcode and receipt kick buttons, one row per location sorted by
 * distance, and a bottom button that dismisses the dialog. Images go through a
 * RecyclerViewImageController, which asks urlsForViewHolder for each holder's URLs and hands
 * bitmaps back through responseReceived. When the location list is not yet available, the adapter
 * shows a spinner and subscribes to "EventLocationsUpdated", then rebuilds the list once the data
 * source can supply it. Calling destroy releases the image controller and the notification
 * subscription.
 */
package com.melmetro.app.products;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import androidx.recyclerview.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melmetro.app.R;
import com.melmetro.app.adapter.ViewId;
import com.melmetro.app.application.ClientFlagsManager;
import com.melmetro.app.controllers.IRecyclerViewImageControllerCallback;
import com.melmetro.app.controllers.RecyclerViewImageController;
import com.melmetro.app.cpg.LocationDataSource;
import com.melmetro.app.fetchers.api.skapi.BasicLocationInfoV2;
import com.melmetro.app.fetchers.api.SKAPI.ClientLogRecord;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;
import com.melmetro.app.fetchers.image.ImageManager;
import com.melmetro.app.location.LocationDistanceComparator;
import com.melmetro.app.location.LocationNotifier;
import com.melmetro.app.logging.UserEventImageView;
import com.melmetro.app.logging.UserEventLogger;
import com.melmetro.app.util.INotificationObserver;
import com.melmetro.app.util.NotificationCenter;
import com.melmetro.app.util.TileUtils;
import com.melmetro.app.view.SKRecyclerView.RecyclerViewHolder;
import com.melmetro.app.view.SKRecyclerView.SKRecyclerView;
import com.melmetro.app.widget.SKButton;
import com.melmetro.app.widget.SKTextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Serves as the list adapter, as the image controller's callback for URLs and bitmaps, and as the
 * observer for the location-update notification.
 */
public class KickDetailsPageAdapter extends RecyclerView.Adapter implements IRecyclerViewImageControllerCallback, INotificationObserver {
	/**
	 * Size and corner radius passed to TileUtils.setRoundedImage for every location row's chain
	 * logo.
	 */
	private static final int CHAIN_LOGO_DIMENSION = 28;
	private static final int CHAIN_LOGO_CORNER_RADIUS = 3;
	private static final int TOP_SPACER_HEIGHT_DP = 50;
	/**
	 * View type codes returned by getItemViewType from a position and switched on when creating
	 * and binding holders.
	 */
	private static final int SCAN_INFO_VIEW_TYPE = 0;
	private static final int AVAILABLE_LOCATION_VIEW_TYPE = 1;
	private static final int SPACER_TYPE = 2;
	private static final int BOTTOM_BUTTON_TYPE = 3;
	/**
	 * Set after the first zoom animation runs, so later bitmaps for the same adapter enable zoom
	 * without replaying it.
	 */
	private boolean imageZoomAnimationShown = false;
	/**
	 * The zoom animation starts at scale 1.5 and eases to 1.0, beginning 500 ms after start and
	 * lasting 300 ms.
	 */
	private final float ZOOM_ANIM_START = 1.5F;
	private final float ZOOM_ANIM_END = 1F;
	private final int ZOOM_ANIM_DELAY = 500;
	private final int ZOOM_ANIM_DURATION = 300;
	/**
	 * Fallback maximum zoom, used when the client flag maxScanZoomScaleFactor is null.
	 */
	private final float MAX_ZOOM_FACTOR = 3.0F;

	/**
	 * Weak so the adapter does not keep the dialog alive; destroy sets the reference itself to
	 * null.
	 */
	private WeakReference<KickDetailsPageDialog> dialogWeakReference;
	private Context context;
	/**
	 * Three states: null means locations are still loading, empty means there are none to show,
	 * otherwise it holds the rows, sorted by distance.
	 */
	private ArrayList<BasicLocationInfoV2> locations;
	private TileInfoV2 tileInfo;
	private RecyclerViewImageController recyclerViewImageController;
	private UserEventLogger eventLogger;
	private OnClickListener scanClickListener;
	private OnClickListener receiptClickListener;
	private ClientFlagsManager clientFlagsManager;
	private NotificationCenter notificationCenter;
	private LocationDataSource locationDataSource;
	private LocationNotifier locationNotifier;

	/**
	 * Loads locations for the tile's locationIds. If the data source returns null, the adapter
	 * waits for "EventLocationsUpdated" and onNotification fills the list later. If locationIds is
	 * null, the list becomes empty and no observer is registered.
	 */
	public KickDetailsPageAdapter(KickDetailsPageDialog dialog, Context context,
			LocationNotifier locationNotifier, LocationDataSource locationDataSource, ClientFlagsManager clientFlagsManager, ImageManager imageManager, UserEventLogger eventLogger,
			NotificationCenter notificationCenter, TileInfoV2 tileInfo, SKRecyclerView rv, OnClickListener scanClickListener, OnClickListener receiptClickListener) {
		dialogWeakReference = new WeakReference<>(dialog);
		this.context = context;
		this.locationNotifier = locationNotifier;
		this.locationDataSource = locationDataSource;
		this.clientFlagsManager = clientFlagsManager;
		this.eventLogger = eventLogger;
		this.notificationCenter = notificationCenter;
		this.tileInfo = tileInfo;
		this.recyclerViewImageController = new RecyclerViewImageController(imageManager, rv, this);
		this.scanClickListener = scanClickListener;
		this.receiptClickListener = receiptClickListener;
		if (tileInfo.locationIds != null) {
			this.locations = locationDataSource.getLocationsList(tileInfo.locationIds);
			if (locations == null) {
				notificationCenter.addObserver(this, "EventLocationsUpdated");
			}
			else {
				sortByDistance(locations);
			}
		}
		else {
			this.locations = new ArrayList<>();
		}
	}

	/**
	 * Stops image work and unsubscribes from notifications; after this call the dialog reference
	 * is gone.
	 */
	public void destroy() {
		dialogWeakReference = null;
		recyclerViewImageController.destroy();

		notificationCenter.removeObserver(this);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// Remains null for a view type that matches none of the four codes.
		View v = null;
		if (viewType == SCAN_INFO_VIEW_TYPE) {
			// The indicated viewType is for the ScanInfoCell
			v = inflater.inflate(R.layout.kick_details_page_info_cell, parent, false);
			if (locations != null && locations.isEmpty()) {
				v.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.white_3dp_radius_rounded_rect));
			}
			else {
				v.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.white_3dp_radius_top_rounded_rect));
			}
		} else if (viewType == AVAILABLE_LOCATION_VIEW_TYPE) {
			// The indicated viewType is for the AvailableLocationCell
			v = inflater.inflate(R.layout.kick_details_page_location_row, parent, false);
		} else if (viewType == SPACER_TYPE) {
			// The indicated viewType is for a spacer
			v = createSpacerView(TOP_SPACER_HEIGHT_DP);
		} else if (viewType == BOTTOM_BUTTON_TYPE) {
			// The indicated viewType is for the close button
			v = inflater.inflate(R.layout.kick_details_page_bottom_button_cell, parent, false);
		}

		return new RecyclerViewHolder(v);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		int viewType = getItemViewType(position);
		if (viewType == SCAN_INFO_VIEW_TYPE) {
			// Populate ScanInfoCell
			if (locations == null) {
				holder.itemView.findViewById(R.id.locations_loading_spinner).setVisibility(View.VISIBLE);
			}
			else {
				holder.itemView.findViewById(R.id.locations_loading_spinner).setVisibility(View.GONE);
			}
			UserEventImageView closeButton = ((UserEventImageView)holder.itemView.findViewById(R.id.close_button));
			closeButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ClientLogRecord closeButtonLogRecord = new ClientLogRecord();
					closeButtonLogRecord.action = 50;
					closeButtonLogRecord.element = 207;
					closeButtonLogRecord.productFamilyId = tileInfo.productFamilyId;
					// Logged as null when the tile has no locationIds, rather than as zero.
					closeButtonLogRecord.numAvailableLocations = tileInfo.locationIds == null ? null : tileInfo.locationIds.size();
					eventLogger.detectedEvent(closeButtonLogRecord);

					if(dialogWeakReference.get() != null) {
						dialogWeakReference.get().dismiss();
					}
				}
			});
			PhotoView largeImageView = ((PhotoView)holder.itemView.findViewById(R.id.product_image));
			// Clears any bitmap left by a recycled holder and disables zooming until
			// setImagePostDelayed re-enables it once the new bitmap arrives.
			largeImageView.setImageDrawable(null);
			largeImageView.setEnabled(false); //disabled zoom for cached image before zoom animation
			// The controller requests the URLs from urlsForViewHolder, and the result arrives
			// later through responseReceived.
			recyclerViewImageController.fetchImages(holder);
			((SKTextView)holder.itemView.findViewById(R.id.product_title)).setText(tileInfo.title);
			int blue = context.getResources().getColor(R.color.blue_0_152_214);
			int grey = context.getResources().getColor(R.color.gray_239_239_239);
			int pink = context.getResources().getColor(R.color.pink_240_100_155);
			// The barcode section appears only for a positive kickAmount; null or zero collapses
			// it.
			if (tileInfo.kickAmount != null && tileInfo.kickAmount > 0) {
				SKTextView barcodeKicksAmount = (SKTextView) holder.itemView.findViewById(R.id.barcode_kicks);
				SKTextView barcodeKicksLabel = (SKTextView) holder.itemView.findViewById(R.id.barcode_kicks_label);
				ImageView barcodeImage = (ImageView) holder.itemView.findViewById(R.id.barcode_image);
				barcodeKicksAmount.setText(tileInfo.kickAmount.toString());
				SKButton barcodeButton = (SKButton) holder.itemView.findViewById(R.id.barcode_button);
				// A completed scan is drawn in grey, and this branch attaches no click listener to
				// the button.
				if (tileInfo.scanCompleted) {
					barcodeKicksAmount.setTextColor(grey);
					barcodeKicksLabel.setTextColor(grey);
					barcodeImage.setImageResource(R.drawable.barcode_gray);
					barcodeButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.gray_background_button_3dp_radius));
				} else {
					barcodeKicksAmount.setTextColor(blue);
					barcodeKicksLabel.setTextColor(blue);
					barcodeImage.setImageResource(R.drawable.barcode);
					barcodeButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.blue_background_button_3dp_radius));
					barcodeButton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Dismisses the dialog first, then forwards the click to the listener
							// supplied by the caller, then logs the click.
							dialogWeakReference.get().dismiss();
							scanClickListener.onClick(v);
							ClientLogRecord barcodeButtonClickLog = new ClientLogRecord();
							barcodeButtonClickLog.action = 4;
							barcodeButtonClickLog.element = 208;
							barcodeButtonClickLog.productFamilyId = tileInfo.productFamilyId;
							barcodeButtonClickLog.numScanKicks = tileInfo.scanCompleted ? 0 : tileInfo.kickAmount;
							eventLogger.detectedEvent(barcodeButtonClickLog);
						}
					});
				}
				// The impression is logged on each bind of the info card, so rebinding the same
				// card logs it again.
				ClientLogRecord barcodeButtonImpressionLog = new ClientLogRecord();
				barcodeButtonImpressionLog.action = 3;
				barcodeButtonImpressionLog.element = 208;
				barcodeButtonImpressionLog.productFamilyId = tileInfo.productFamilyId;
				barcodeButtonImpressionLog.numScanKicks = tileInfo.scanCompleted ? 0 : tileInfo.kickAmount;
				eventLogger.detectedEvent(barcodeButtonImpressionLog);
			} else {
				// hide the barcode kicks by collapsing the parent
				holder.itemView.findViewById(R.id.barcode_layout).setVisibility(View.GONE);
			}
			// Same pattern as the barcode section, keyed on receiptScanKicks, in pink instead of
			// blue.
			if (tileInfo.receiptScanKicks != null && tileInfo.receiptScanKicks > 0) {
				SKTextView receiptKicksAmount = (SKTextView) holder.itemView.findViewById(R.id.receipt_kicks);
				SKTextView receiptKicksLabel = (SKTextView) holder.itemView.findViewById(R.id.receipt_kicks_label);
				ImageView receiptImage = (ImageView) holder.itemView.findViewById(R.id.receipt_image);
				receiptKicksAmount.setText(tileInfo.receiptScanKicks.toString());
				SKButton receiptButton = (SKButton) holder.itemView.findViewById(R.id.receipt_button);
				// When the barcode section is collapsed, the receipt button's margins are zeroed.
				if (tileInfo.kickAmount == null || tileInfo.kickAmount <= 0) {
					ViewGroup.MarginLayoutParams backgroundLayoutParams = (ViewGroup.MarginLayoutParams) receiptButton.getLayoutParams();
					backgroundLayoutParams.setMargins(0, 0, 0, 0);
				}
				if (tileInfo.receiptScanCompleted) {
					receiptKicksAmount.setTextColor(grey);
					receiptKicksLabel.setTextColor(grey);
					receiptImage.setImageResource(R.drawable.receipt_gray_icon);
					receiptButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.gray_background_button_3dp_radius));
				} else {
					receiptKicksAmount.setTextColor(pink);
					receiptKicksLabel.setTextColor(pink);
					receiptImage.setImageResource(R.drawable.receipt_pink);
					receiptButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.pink_background_button_3dp_radius));
					receiptButton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialogWeakReference.get().dismiss();
							receiptClickListener.onClick(v);
							ClientLogRecord receiptButtonClickLog = new ClientLogRecord();
							receiptButtonClickLog.action = 4;
							receiptButtonClickLog.element = 209;
							receiptButtonClickLog.productFamilyId = tileInfo.productFamilyId;
							receiptButtonClickLog.numReceiptScanKicks = tileInfo.receiptScanCompleted ? 0 : tileInfo.receiptScanKicks;
							eventLogger.detectedEvent(receiptButtonClickLog);
						}
					});
				}
				ClientLogRecord receiptButtonLog = new ClientLogRecord();
				receiptButtonLog.action = 3;
				receiptButtonLog.element = 209;
				receiptButtonLog.productFamilyId = tileInfo.productFamilyId;
				receiptButtonLog.numReceiptScanKicks = tileInfo.receiptScanCompleted ? 0 : tileInfo.receiptScanKicks;
				eventLogger.detectedEvent(receiptButtonLog);
			} else {
				// hide the receipt kicks by collapsing the parent
				holder.itemView.findViewById(R.id.receipt_layout).setVisibility(View.GONE);
			}
			SKTextView locationListTitle = ((SKTextView)holder.itemView.findViewById(R.id.location_list_title));
			View divider = holder.itemView.findViewById(R.id.divider);
			// Matches the background choice in onCreateViewHolder. With no locations, the list
			// title and divider are hidden too, since nothing follows them.
			if (locations != null && locations.isEmpty()) {
				holder.itemView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.white_3dp_radius_rounded_rect));
				locationListTitle.setVisibility(View.GONE);
				divider.setVisibility(View.GONE);
			}
			else {
				holder.itemView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.white_3dp_radius_top_rounded_rect));
				locationListTitle.setVisibility(View.VISIBLE);
				divider.setVisibility(View.VISIBLE);
			}
		} else if (viewType == AVAILABLE_LOCATION_VIEW_TYPE) {
			// Populate AvailableLocationCell
			BasicLocationInfoV2 locationInfo =  locations.get(position - 2);
			if (locationInfo != null) {
				ImageView chainImage = (ImageView) holder.itemView.findViewById(R.id.chain_logo);
				chainImage.setImageDrawable(null);
				recyclerViewImageController.fetchImages(holder);
				SKTextView locationName = (SKTextView) holder.itemView.findViewById(R.id.location_name);
				locationName.setText(locationInfo.name);
			}
		} else if (viewType == BOTTOM_BUTTON_TYPE) {
			SKButton bottomButton = (SKButton)holder.itemView.findViewById(R.id.bottom_button);
			// The dialog prepares the bottom button's logging before this adapter attaches the
			// dismiss listener.
			dialogWeakReference.get().setupButtomButtonLogRecord(bottomButton, eventLogger, tileInfo);
			bottomButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (dialogWeakReference.get() != null) {
						dialogWeakReference.get().dismiss();
					}
				}
			});
		}
	}

	@Override
	public int getItemCount() {
		// Loading gives spacer, info card and bottom button, so 3. An empty list gives spacer and
		// info card only, so 2. With 4 locations the count is 3 + 4 = 7: spacer, info card, four
		// rows and the bottom button.
		return locations == null ? 3 : locations.isEmpty() ? 2 : 3 + locations.size();
	}

	@Override
	public int getItemViewType(int position) {
		// Position 0 is always the spacer and position 1 the info card. The bottom button sits at
		// 2 while loading, or at 2 + size after the rows. For example, with 3 locations it is at 5
		// and positions 2 to 4 are rows. An empty list never reaches position 2.
		return position == 0 ? SPACER_TYPE :
				locations == null && position == 2 ? BOTTOM_BUTTON_TYPE :
		       locations != null && !locations.isEmpty() && position == 2 + locations.size() ? BOTTOM_BUTTON_TYPE :
		       position == 1 ? SCAN_INFO_VIEW_TYPE : AVAILABLE_LOCATION_VIEW_TYPE;
	}

	/**
	 * Converts the dp height to pixels with the display density. For example, 50 dp at density 2.0
	 * gives 100 px, and the width matches the parent.
	 */
	private View createSpacerView(int heightDp) {
		View v = new View(context);
		v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
			(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, heightDp, context.getResources().getDisplayMetrics())));
		return v;
	}

	/**
	 * Runs when the product bitmap is set. The first time, it enables zoom, starts the image at
	 * 1.5x and animates it to 1x. Each later time, it only re-enables zoom with the same maximum
	 * scale.
	 */
	private void setImagePostDelayed(final PhotoView imageView) {
		if (tileInfo.largeImageUrl != null && !imageZoomAnimationShown) {
			// The client flag overrides the default maximum of 3.0 when present.
			final float maxScale = clientFlagsManager.clientFlags.maxScanZoomScaleFactor != null ?
					clientFlagsManager.clientFlags.maxScanZoomScaleFactor.floatValue() : MAX_ZOOM_FACTOR;

			imageView.setEnabled(true);
			imageView.setMaximumScale(maxScale);

			imageView.setScale(ZOOM_ANIM_START);
			// Records the starting scale so the listener can tell when the scale has moved away
			// from it.
			imageView.setTag(imageView.getScale());

			imageView.setOnScaleChangeListener(new PhotoViewAttacher.OnScaleChangeListener() {

								@Override
								public void onScaleChange(float scaleFactor, float focusX, float focusY) {
									Float prevZoom = (Float) imageView.getTag();
									// When the scale differs from the stored value, a zoom event
									// is logged. The tag is then cleared, so later scale changes
									// do not log again.
									if (prevZoom != null && prevZoom != imageView.getScale()) {
										ClientLogRecord zoomRecord = new ClientLogRecord();
										zoomRecord.action = 52;
										zoomRecord.element = 210;
										zoomRecord.productFamilyId = tileInfo.productFamilyId;
										eventLogger.detectedEvent(zoomRecord);

										imageView.setTag(null);
									}
								}

							});

			// Animates from ZOOM_ANIM_START to ZOOM_ANIM_END, applying each animated value as the
			// image scale.
			ValueAnimator animator = new ValueAnimator();
			animator.setObjectValues(ZOOM_ANIM_START, ZOOM_ANIM_END);
			animator.setDuration(ZOOM_ANIM_DURATION);
			animator.setStartDelay(ZOOM_ANIM_DELAY);
			animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					imageView.setScale((float)animation.getAnimatedValue());
				}
			});
			animator.start();
			imageZoomAnimationShown = true;

			// Logged once per adapter, together with the animation, as the image impression.
			ClientLogRecord impressionRecord = new ClientLogRecord();
			impressionRecord.action = 3;
			impressionRecord.element = 210;
			impressionRecord.productFamilyId = tileInfo.productFamilyId;
			eventLogger.detectedEvent(impressionRecord);
		} else if (tileInfo.largeImageUrl != null) {
			imageView.setEnabled(true);
			imageView.setMaximumScale(clientFlagsManager.clientFlags.maxScanZoomScaleFactor != null ?
					clientFlagsManager.clientFlags.maxScanZoomScaleFactor.floatValue() : MAX_ZOOM_FACTOR);
		}

	}

	/**
	 * Sorts the list in place, using the distance comparator built from the location notifier.
	 */
	private void sortByDistance(ArrayList<BasicLocationInfoV2> locations) {
		Collections.sort(locations, new LocationDistanceComparator(locationNotifier));
	}

	@Override
	public HashMap<ViewId, String> urlsForViewHolder(RecyclerView.ViewHolder viewHolder) {
		int itemViewType = viewHolder.getItemViewType();
		HashMap<ViewId, String> urls = new HashMap<>();
		if (itemViewType == SCAN_INFO_VIEW_TYPE) {
			urls.put(new ViewId(R.id.product_image), tileInfo.largeImageUrl != null ? tileInfo.largeImageUrl : tileInfo.mainImageUrl);
		}
		else if (itemViewType == AVAILABLE_LOCATION_VIEW_TYPE) {
			BasicLocationInfoV2 locationInfo = locations.get(viewHolder.getAdapterPosition() - 2);
			urls.put(new ViewId(R.id.chain_logo), locationInfo.chainLogoImageUrl);
		}
		return urls;
	}

	@Override
	public void responseReceived(String imageUrl, RecyclerView.ViewHolder viewHolder, ViewId viewId, Bitmap b) {
		int itemViewType = viewHolder.getItemViewType();
		if (itemViewType == SCAN_INFO_VIEW_TYPE && viewId.intValue() == R.id.product_image && b != null) {
			viewHolder.itemView.findViewById(R.id.image_loading_spinner).setVisibility(View.GONE);
			((PhotoView)viewHolder.itemView.findViewById(viewId.intValue())).setImageBitmap(b);
			setImagePostDelayed((PhotoView)viewHolder.itemView.findViewById(viewId.intValue()));
		}
		else if (itemViewType == AVAILABLE_LOCATION_VIEW_TYPE && viewId.intValue() == R.id.chain_logo && b != null) {
			TileUtils.setRoundedImage((ImageView)viewHolder.itemView.findViewById(viewId.intValue()), b, CHAIN_LOGO_DIMENSION, CHAIN_LOGO_DIMENSION, CHAIN_LOGO_CORNER_RADIUS);
		}
	}

	@Override
	public void onNotification(String event, HashMap<String, Object> args) {
		if (event.equals("EventLocationsUpdated")) {
			ArrayList<BasicLocationInfoV2> locationList = locationDataSource.getLocationsList(tileInfo.locationIds);
			if (locationList != null) {
				this.locations = locationList;
				sortByDistance(locations);
				notifyDataSetChanged();
				notificationCenter.removeObserver(this);
			}
		}
	}
}
