/*
 * Supplies click listeners for product and scan tiles, plus a helper that turns a scan status code
 * into an error toast. Each listener captures its tile and collaborators when it is built and acts
 * only in onClick: it opens product details, shows a zoomable image dialog, starts a receipt scan
 * or barcode scan, or lets the user pick a store. Screens, routers and configurators are mostly
 * held through weak references. A click that arrives after they have been collected does nothing,
 * or passes null on to the launcher.
 */
package com.melmetro.app.util;

import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.github.chrisbanes.photoview.PhotoView;
import com.melmetro.app.R;
import com.melmetro.app.account.UserAccount;
import com.melmetro.app.application.AppConfig;
import com.melmetro.app.application.SKApp;
import com.melmetro.app.feed.ClientExtendedTileInfoV2;
import com.melmetro.app.fetchers.api.skapi.BasicLocationInfoV2;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;
import com.melmetro.app.logging.ScreenLogger;
import com.melmetro.app.overlays.common.ToastOverlaySpec;
import com.melmetro.app.products.OfferDetailsScreen;
import com.melmetro.app.products.productsfactor.OfferDetailsScreenV2;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.tileViewHolderConfigurators.ScanBarcodeTileConfigurator;
import com.melmetro.app.url.DeepLinkRouter;
import com.melmetro.app.util.analytics.extensions.TileInfoExtensionsKt;
import com.melmetro.datastore.MelmetroDataStore;
import com.melmetro.datastore.stores.SettingsDataStoreKt;

import analytics.EventData;

import location.DistanceCalculator;

import app.location2.LocationAvailableDialog;
import app.location2.LocationRepository2;

import com.github.chrisbanes.photoview.OnScaleChangedListener;

import app.overlay.OverlayListener;

import app.overlay6.OverlaysManager;

import com.melmetro.app.remoteconfig.MelmetroRemoteConfig;

import com.bumptech.glide.request.target.Target;

import app.analytics.AnalyticsTracker;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

public class ScanClickUtils {
	
	public static final String TAG = "ScanClickUtils";

	// go to a products info details page
    public static class OfferDetailsScreenOnClickListener implements OnClickListener{
    	
		/**
		 * A weak reference keeps this listener from holding the screen reachable. onClick returns
		 * at once if the screen has been collected.
		 */
		public WeakReference<AppScreen> screenRef;
		public TileInfoV2 tileInfo;
		public MelmetroDataStore dataStore;
		public MelmetroRemoteConfig featureFlags;
		
		/**
		 * Only the data store and remote-config objects are captured here. The flags themselves
		 * are read again on every click, so a flag change takes effect without rebuilding the
		 * listener.
		 */
		public OfferDetailsScreenOnClickListener(TileInfoV2 tileInfo, AppScreen screen) {
			this.screenRef = new WeakReference<AppScreen>(screen);
			this.tileInfo = tileInfo;
			// factor rework enabled check
			this.dataStore = SKApp.getAppInstance().dataStore;
			this.featureFlags = SKApp.getAppInstance().remoteConfig;
		}

		@Override
		public void onClick(View v) {
			AppScreen screen = screenRef.get();
			if (screen == null) {
				return;
			}
			
			try {
					// The serialized tile is built on every click, but only the legacy branch uses
					// it. Extended tiles go through TileUtils.cacheExtendedTile, and its return
					// value is passed on instead of the tile's own toString.
					String tileInfoStr = "";
			
					if (tileInfo instanceof ClientExtendedTileInfoV2) {
						tileInfoStr = TileUtils.cacheExtendedTile((ClientExtendedTileInfoV2) tileInfo);
					} else {
						tileInfoStr = tileInfo.toString();
					}
					
					HashMap<String, Object> analyticsParams = TileInfoExtensionsKt.tileLocationProperties(tileInfo);
					AnalyticsTracker.INSTANCE.logTapEvent("Product Tapped", analyticsParams);
					
					// Either source is enough to switch to the new screen. A local setting of
					// false combined with a remote flag of true still opens OfferDetailsScreenV2.
					boolean isNewProductDetailsViewEnabled = SettingsDataStoreKt.newProductDetailsEnabledSync(dataStore) || featureFlags.isOfferDetailsRefactorEnabled();

					HashMap<String, String> params = new HashMap<>();
					if (isNewProductDetailsViewEnabled) {
						// pass to use in new Product Details View
						if (tileInfo.productFamilyId != null) {
							params.put("product_family_id", tileInfo.productFamilyId);
						}
						if (tileInfo.offerBundleIds != null && !tileInfo.offerBundleIds.isEmpty()) {
							params.put("offer_bundle_id", tileInfo.offerBundleIds.get(0));
						}
						screen.goToScreen(OfferDetailsScreenV2.class, params);

					} else {
						// pass for legacy product details view
						params.put("tile_info", tileInfoStr);
						screen.goToScreen(OfferDetailsScreen.class, params);
					}
			}
			catch (Exception ex) {
				Log.e(TAG, "onClick", ex);
			}
		}
    	
    }
        
    public static class ZoomClickListener implements OnClickListener{
        
		/**
		 * Set only when the image that loaded came from largeImageUrl. A fallback thumbnail or
		 * main image leaves it false.
		 */
		public boolean imageLoaded = false;
		public Context context;
		public TileInfoV2 tileInfo;
		public ScreenLogger eventLogger;
		/**
		 * Replaced with a new dialog on every click; the earlier instance is not kept.
		 */
		public ProductZoomDialog zoomDialog;
		
		public ZoomClickListener(TileInfoV2 tileInfo, Context context, ScreenLogger eventLogger) {
			this.context = context;
			this.tileInfo = tileInfo;
			this.eventLogger = eventLogger;
		}
		
		/**
		 * Returns without enabling the view when the tile has no largeImageUrl. A fallback image
		 * therefore stays in the disabled state set in onClick and cannot be zoomed.
		 */
		public final void configureZoom(final PhotoView imageView) {
			if (tileInfo.largeImageUrl == null || imageView == null || imageView.getAttacher() == null) {
				return;
			}
		    
			// Default maximum zoom is 3x, replaced by the configured factor when AppConfig
			// provides one.
			float desiredScale = 3;
			
			if (AppConfig.getInstance().maxScanZoomScaleFactor != null) {
				desiredScale = AppConfig.getInstance().maxScanZoomScaleFactor.floatValue();
			}
		    
			imageView.setEnabled(true);
			imageView.setMaximumScale(desiredScale);
			// The image starts at 1.5x, and that scale is stored in the view's tag as a baseline
			// for detecting the first real scale change.
			imageView.setScale(1.5f);
			imageView.setTag(imageView.getScale());
			
			imageView.setOnScaleChangeListener(new OnScaleChangedListener() {
				@Override
				public void onScaleChange(float scaleFactor, float focusX, float focusY) {
					// The first change that leaves the scale different from the baseline logs one
					// event. Clearing the tag afterwards makes lastScale null, so later changes
					// log nothing.
					Float lastScale = (Float) imageView.getTag();
					if (lastScale != null && lastScale != imageView.getScale()) {
						EventData eventData = new EventData(181, 52);
						eventData.setProductFamilyId(tileInfo.productFamilyId);
						eventLogger.onElementDetected(eventData);
						imageView.setTag(null);
					}
				}
			});
			// After a 500 ms delay, the image eases from the initial 1.5x back to 1x over 300 ms.
			final ValueAnimator scaleOut = new ValueAnimator();
			scaleOut.setObjectValues(1.5f, 1f);
			scaleOut.setDuration(300);
			scaleOut.setStartDelay(500);
			scaleOut.addUpdateListener(new AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					// Each frame is skipped if the view's attacher has gone, because setScale
					// relies on it.
					if (imageView.getAttacher() != null) {
						float scale = ((Float) animation.getAnimatedValue()).floatValue();
						imageView.setScale(scale);
					}
				}
			});
			scaleOut.start();
		}
		
		@Override
		public void onClick(View v) {
			// The dialog's content is rebuilt on every tap, and the title is set before the image
			// request starts.
			zoomDialog = new ProductZoomDialog(context);
			zoomDialog.setContentView(R.layout.scan_zoom_dialog);
			((TextView)zoomDialog.findViewById(R.id.product_title)).setText(tileInfo.title);
			final PhotoView productImage = (PhotoView)zoomDialog.findViewById(R.id.large_product_image);
			// Zoom stays off until configureZoom enables it after a successful large-image load.
			productImage.setEnabled(false);
			// URL priority is large image, then the image-recognition scan thumbnail, then the
			// main image.
			final String largeImageUrl = tileInfo.largeImageUrl != null ? tileInfo.largeImageUrl : tileInfo.imageRecScanThumbnailImageUrl != null ? tileInfo.imageRecScanThumbnailImageUrl : tileInfo.mainImageUrl;
			// If all three URLs are null, this returns before show(), so the dialog is never
			// displayed.
			if (largeImageUrl == null) {
				return;
			}
			// With preload() nothing is bound to the PhotoView, so the listener below sets the
			// bitmap itself and hides the progress bar.
			GlideApp.with(productImage).asBitmap()
				.load(largeImageUrl)
		    	.listener(new RequestListener<Bitmap>() {
		    		@Override
		    		public boolean onLoadFailed(GlideException exception, Object model, Target<Bitmap> target, boolean isFirstResource) {
		    			// Returning true marks the failure as handled. The progress bar is hidden
		    			// and the image area is left empty.
		    			zoomDialog.findViewById(R.id.progress_bar).setVisibility(View.GONE);
		    			return true;
		    		}

		    		@Override
		    		public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
		    			zoomDialog.findViewById(R.id.progress_bar).setVisibility(View.GONE);
		    			productImage.setImageBitmap(resource);
		    			// Compares against the tile's large URL, so a fallback image does not
		    			// count as loaded.
		    			if (largeImageUrl.equals(tileInfo.largeImageUrl)) {
		    				imageLoaded = true;
		    			}
		    			configureZoom(productImage);
		    			return true;
		    		}
		    	})
		    	.preload();
			((ImageView)zoomDialog.findViewById(R.id.dismiss_zoom_button)).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					zoomDialog.dismiss();
				}
			});
			// The dialog is shown before the load finishes, and the progress bar stays visible
			// until one of the callbacks runs.
			zoomDialog.show();
		}
	    
		/**
		 * A non-static inner class that only applies the image-zoom overlay theme.
		 */
		public class ProductZoomDialog extends Dialog {
		    
			public ProductZoomDialog(Context context) {
		    	
		       super(context, R.style.Theme_ImageZoomOverlay);
		  }
  }
    }
      
	public static class GoToReceiptScanClickListener implements OnClickListener{
		    	
		public TileInfoV2 tileInfo;
		public int index;
		public WeakReference<AppScreen> screenRef;
		public WeakReference<DeepLinkRouter> dispatcherRef;
		public WeakReference<LocationRepository2> locationDataSourceRef;
		
		public GoToReceiptScanClickListener(TileInfoV2 tileInfo, int position, WeakReference<AppScreen> screenRef, WeakReference<LocationRepository2> locationDataSourceRef, WeakReference<DeepLinkRouter> dispatcherRef) {
			this.tileInfo = tileInfo;
			this.screenRef = screenRef;
			this.dispatcherRef = dispatcherRef;
			this.locationDataSourceRef = locationDataSourceRef;
			this.index = position;
		}
		
		@Override
		public void onClick(View v) {
			// The whole click is a no-op once the location repository has been collected.
			LocationRepository2 locationDataSource = this.locationDataSourceRef.get();
			
			if (locationDataSource != null) {
				// If the tile lists location ids, only the first one is looked up. When that
				// lookup returns null, both chainId and locationId stay null. Otherwise the tile's
				// own chain and location ids are used.
				String chainId, locationId = null;
				if (ScanBarcodeTileConfigurator.hasLocationIds(tileInfo)) {
					BasicLocationInfoV2 location = locationDataSource.getLocation(tileInfo.locationIds.get(0));
					
					if (location != null) {
					    chainId = location.chainId;
					    locationId = location.locationId;
					} else {
					    chainId = null;
					}
				} else {
				    chainId = tileInfo.chainId;
				    locationId = tileInfo.locationId;
				}
	
				// A bundle id is sent only when isOfferBundle is true and the list has at least
				// one entry, and then only the first entry.
				String offerBundleId = null;
				if (TypeUtils.isTrue(tileInfo.isOfferBundle) && tileInfo.offerBundleIds != null && !tileInfo.offerBundleIds.isEmpty()) {
					offerBundleId = tileInfo.offerBundleIds.get(0);
				}
				
				// The screen and router are dereferenced here and may be null. The same origin
				// constant 145 is used by GoToScanClickListener.
				ScanBarcodeTileConfigurator.launchReceiptScan(screenRef.get(), dispatcherRef.get(), index, chainId, locationId, tileInfo.productFamilyId, offerBundleId, 145);
			}
		}
	    	
	}
    
    public static class AvailableStoreOnClickListener implements OnClickListener{
    	
		/**
		 * Held weakly, like the screen. The other collaborators are held strongly for the
		 * listener's lifetime.
		 */
		public WeakReference<LocationAvailableDialog.LocationPickListener> configuratorRef;
		public WeakReference<AppScreen> screenRef;
		public LocationRepository2 locationDataSource;
		public DistanceCalculator locationNotifier;
		public NotificationCenter notificationCenter;
		public UserAccount userAccount;
		public TileInfoV2 tileInfo;
		public int tilePosition;
		public boolean receiptScan;
		
		public AvailableStoreOnClickListener(LocationAvailableDialog.LocationPickListener configurator, WeakReference<AppScreen> screenRef, LocationRepository2 locationDataSource, DistanceCalculator locationNotifier, NotificationCenter notificationCenter, UserAccount userAccount, TileInfoV2 tileInfo, int tilePosition, boolean receiptScan) {
			this.configuratorRef = new WeakReference<LocationAvailableDialog.LocationPickListener>(configurator);
			this.screenRef = screenRef;
			this.locationDataSource = locationDataSource;
			this.locationNotifier = locationNotifier;
			this.notificationCenter = notificationCenter;
			this.userAccount = userAccount;
			this.tileInfo = tileInfo;
			this.tilePosition = tilePosition;
			this.receiptScan = receiptScan;
		}

		@Override
		public void onClick(View v) {
			LocationAvailableDialog.LocationPickListener configurator = configuratorRef.get();
			AppScreen screen = screenRef.get();
			// All three must be present, otherwise the click does nothing.
			if (tileInfo.locationIds != null && configurator != null && screen != null) {
				// Exactly one location without receipt scan goes straight to that store's details.
				// Any other count, including zero, or a receipt scan, opens the picker. For
				// example, two ids with receiptScan false show the dialog.
				if (tileInfo.locationIds.size() != 1 || receiptScan) {
					String offerBundleId = null;
					if (TypeUtils.isTrue(tileInfo.isOfferBundle) && tileInfo.offerBundleIds != null && !tileInfo.offerBundleIds.isEmpty()) {
						offerBundleId = tileInfo.offerBundleIds.get(0);
					}
					
					LocationAvailableDialog dialog = new LocationAvailableDialog(v.getContext(), configurator, screen.getEventLogger(), locationNotifier, userAccount, locationDataSource, notificationCenter, tileInfo.locationIds, tileInfo.productFamilyId, offerBundleId, tileInfo.subtitle, tilePosition, receiptScan);
					// A ScanBarcodeTileConfigurator keeps one dialog. A previous dialog that is
					// still showing is dismissed before the new one replaces it, so that
					// configurator never has two pickers open.
					if (configurator instanceof ScanBarcodeTileConfigurator) {
						ScanBarcodeTileConfigurator config = (ScanBarcodeTileConfigurator) configurator;
						if (config.dialog != null) {
							if (config.dialog.isShowing()) {
								config.dialog.dismiss();
							}	
						}							
						config.dialog = dialog;
					}
					dialog.show();
				} else {
					// Only reached when locationIds.get(0) is the single entry, so the index
					// cannot be out of range.
					ScanBarcodeTileConfigurator.openStoreDetails(screenRef, locationDataSource, tileInfo.locationIds.get(0), 193);
				}				
			}
		}
    	
    }
    
    public static class GoToScanClickListener implements OnClickListener{
    	
		public WeakReference<AppScreen> screenRef;
		public LocationRepository2 locationDataSource;
		public TileInfoV2 tileInfo;
		public WeakReference<DeepLinkRouter> dispatcherRef;
		public int index;
		
		public GoToScanClickListener(WeakReference<AppScreen> screenRef, LocationRepository2 locationDataSource, TileInfoV2 tileInfo, WeakReference<DeepLinkRouter> dispatcherRef, int position) {
			this.screenRef = screenRef;
			this.locationDataSource = locationDataSource;
			this.tileInfo = tileInfo;
			this.dispatcherRef = dispatcherRef;
			this.index = position;
		}

		@Override
		public void onClick(View v) {
			AppScreen screen = screenRef.get();
			// A non-empty skLink always wins and is routed through the router with origin_element
			// 145. If the router has been collected, nothing happens and the scan branch is not
			// tried.
			if (tileInfo.skLink != null && tileInfo.skLink.length() > 0) {
				DeepLinkRouter dispatcher = dispatcherRef.get();
				if (dispatcher != null) {
					HashMap<String, String> sourceParams = new HashMap<String, String>();
					sourceParams.put("origin_element", String.valueOf(145));
					dispatcher.dispatch(tileInfo.skLink, sourceParams);
				}
			} else if (screen != null) {
				String chainId = tileInfo.chainId;
				String locationId = tileInfo.locationId;
				// A chain id is filled in from the repository only when the tile has none and
				// exactly one location id. With two ids, chainId stays null.
				if (chainId == null && tileInfo.locationIds != null && tileInfo.locationIds.size() == 1) {
					BasicLocationInfoV2 location = locationDataSource.getLocation(tileInfo.locationIds.get(0));
					
					if (location != null) {
						chainId = location.chainId;
					}
				}
				
				// Whenever the tile carries a location id list, even an empty one, the single
				// locationId is dropped before the scan screen opens.
				if (tileInfo.locationIds != null) {
					locationId = null;
				}
				
				ScanBarcodeTileConfigurator.openScanScreen(screen, this.tileInfo, locationId, chainId, index);
			}
		}
    	
    }
	 
	/**
	 * Maps a scan status code to an icon, title and message. Code 0 leaves all three at 0, so no
	 * toast is shown. Any code without a case, such as 3, gets the generic unknown-error toast.
	 */
	public static void showScanErrorToast(Context context, int statusCode, OverlayListener listener) {
		int titleId = 0, textId = 0, iconId = 0;
		switch (statusCode) {
			case 0:
				// Scan was successful
				break;
			case 1:
				// Unrecognized barcode
			    iconId = R.drawable.scan_toast_error_barcode;
			    titleId = R.string.scan_screen_barcode_mismatch_error_title;
			    textId = R.string.scan_screen_barcode_mismatch_error_message;
				break;
			case 2:
				// OutOfRadius error
			    iconId = R.drawable.scan_toast_error_location;
			    titleId = R.string.scan_screen_outside_radius_error_title;
			    textId = R.string.scan_screen_outside_radius_error_message;
				break;
			case 17:
				iconId = R.drawable.scan_toast_error_location;
			    titleId = R.string.scan_screen_per_location_limit_reached_error_title;
			    textId = R.string.scan_screen_per_location_limit_reached_error_message;
			    break;
			case 4:
				// Daily limit reached
			    iconId = R.drawable.scan_toast_error_day_limit;
			    titleId = R.string.scan_screen_daily_limit_error_title;
			    textId = R.string.scan_screen_daily_limit_error_message;
				break;
			case 11:
				// Monthly limit reached
			    iconId = R.drawable.scan_toast_error_barcode;
			    titleId = R.string.scan_screen_monthly_limit_error_title;
			    textId = R.string.scan_screen_monthly_limit_error_message;
				break;
			case 12:
				// Offer ran out
				iconId = R.drawable.scan_toast_error_ran_out;
			    titleId = R.string.scan_screen_global_limit_error_title;
			    textId = R.string.scan_screen_global_limit_error_message;
				break;
			default:
				// Unknown error
				iconId = R.drawable.scan_toast_error_barcode;
				titleId = R.string.scan_screen_unknown_error_title;
			    textId = R.string.scan_screen_unknown_error_message;
				break;
		}
		
		// Only case 0 leaves textId at 0. Every other code sets it to a string resource and queues
		// a toast.
		if(textId > 0){
			ToastOverlaySpec spec = new ToastOverlaySpec();
			// The toast has a fixed 210 by 275 size, dismisses itself after 3000 ms, and can be
			// closed by touching outside it.
			spec.height = 275;
			spec.width = 210;
			spec.toastTitle = context.getString(titleId);
			// The icon is passed by its resource entry name rather than by numeric id.
			spec.toastIconResource =  (context.getResources().getResourceEntryName(iconId));
			spec.toastMessage = context.getString(textId);
			spec.autoDismissDuration = 3000L;
			spec.isCancelableOnTouchOutside = true;
			// The toast is queued through OverlaysManager and not shown directly, and the caller's
			// listener goes along with it.
			OverlaysManager.getInstance().enqueueWithListener(spec, listener);
			}
	}
}
