/*
 * Binds the store tile row that shows a store's kick amounts, likes, distance and image from
 * row.firstTile. getFeedRow reuses a ViewHolder tagged on the row, sets each button's text and
 * click handler, and attaches a user-event log record under element code 36. The walk-in, scan and
 * buy buttons open FilterScreen through FilterClick with filter types 1, 2 and 3. The likes button
 * opens SavedOffersForChainScreen through StoreLikesClick only when the public locationInfo field
 * has been set. Both handlers reach the screen through a weak reference and do nothing once it is
 * gone.
 */
package com.melmetro.app.tileViewConfigurators;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.adapter.ViewHolder;
import com.melmetro.app.adapter.ViewId;
import com.melmetro.app.account.UserAccount;
import com.melmetro.app.feed.FeedAdapter;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.fetchers.image.ImageManager;
import com.melmetro.app.home.FilterScreen;
import com.melmetro.app.location.LocationNotifier;
import com.melmetro.app.logging.IUserEventView;
import com.melmetro.app.logging.UserEventListViewCoordinator;
import com.melmetro.app.logging.UserEventLogger;
import com.melmetro.app.offers.SavedOffersForChainScreen;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.util.NumberFormatter;
import com.melmetro.app.widget.SKButton;
import com.melmetro.app.widget.UserEventRelativeLayout;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import com.melmetro.app.fetchers.api.skapi.BasicLocationInfoV2;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;

public class StoreTileV1Configurator extends TileConfigurator {
	private ImageManager imageManager;
    /**
     * Set from outside this class. When it is null, getFeedRow removes the likes click handler;
     * when it is set, the likes click uses its chain and location ids rather than the tile's.
     */
    public BasicLocationInfoV2 locationInfo;
    private UserAccount userAccount;
    private WeakReference<AppScreen> appScreenRef;
    private LocationNotifier locationNotifier;

    public StoreTileV1Configurator(Context context, ImageManager imageManager, UserAccount userAccount, UserEventLogger userEventLogger, UserEventListViewCoordinator userEventListViewCoordinator, LocationNotifier locationNotifier, AppScreen appScreen) {
		super(context, userEventLogger, userEventListViewCoordinator);
		// Every click handler built in getFeedRow shares this one weak reference.
		this.appScreenRef = new WeakReference<AppScreen>(appScreen);
        this.imageManager = imageManager;
        this.userAccount = userAccount;
        this.locationNotifier = locationNotifier;
    }
    
	@Override
	public View getFeedRow(FeedAdapter.FeedRow row, int rowDisplayPosition,
			int firstDataPosition, int secondDataPosition,
			View rowView, ViewGroup parent) {
		ViewHolder holder;
		
        if(rowView == null) {
        	LayoutInflater inflater = LayoutInflater.from(context);
        	rowView = inflater.inflate(R.layout.home_feed_store, parent, false);
        	
        	holder = new ViewHolder();
        	holder.populate(rowView);
        	rowView.setTag(holder);
        }
        else {
        	holder = (ViewHolder) rowView.getTag();
        }
        
        TileInfoV2 tileInfo = row.firstTile;

        SKButton walkinButton = (SKButton) holder.getView(R.id.walkin_button);
        // Walk-in and scan amounts are formatted as whole numbers, while the buy button shows
        // tileInfo.bncKickText unformatted.
        walkinButton.setButtonText(NumberFormatter.formatWholeNumber(tileInfo.walkinKickAmount));
        // The filter type differs per button (1 for walk-in, 2 for scan, 3 for buy). The origin
        // screen comes from the logger's screen value, and the element id is the tile's location
        // id.
        walkinButton.setOnClickListener(new FilterClick(this.appScreenRef, 1, userEventLogger.screenEnum, 36, tileInfo.locationId));

        SKButton scanButton = (SKButton) holder.getView(R.id.scan_button);
        scanButton.setButtonText(NumberFormatter.formatWholeNumber(tileInfo.scanKickAmount));
        scanButton.setOnClickListener(new FilterClick(this.appScreenRef, 2, userEventLogger.screenEnum, 36, tileInfo.locationId));

        SKButton buyOnlineButton = (SKButton) holder.getView(R.id.buy_button);
        buyOnlineButton.setButtonText(tileInfo.bncKickText);
        buyOnlineButton.setOnClickListener(new FilterClick(this.appScreenRef, 3, userEventLogger.screenEnum, 36, tileInfo.locationId));

        SKButton sharesButton = (SKButton) holder.getView(R.id.likes_button);
        // numLikes is unboxed with intValue, so the tile must carry a like count; the value is
        // widened to long and passed with 0 as the second argument.
        sharesButton.setButtonText(NumberFormatter.formatIfAtLeast((long) tileInfo.numLikes.intValue(), 0));
        // Cleared when locationInfo is null, so a recycled row does not keep a handler built for
        // another store.
        if (this.locationInfo != null) {
            sharesButton.setOnClickListener(new StoreLikesClick(this.appScreenRef, this.locationInfo.chainId, this.locationInfo.name, this.locationInfo.locationId));
        } else {
        	sharesButton.setOnClickListener(null);
        }

        // Distance is recomputed from the current location on every bind, so it follows location
        // updates when rows are rebound.
        String distText = NumberFormatter.formatDistance(this.locationNotifier.getDistanceInMetersFrom(tileInfo.latitude, tileInfo.longitude), this.userAccount);

        TextView distanceField = holder.getTextView(R.id.distance);
        distanceField.setText(distText);
        distanceField.setOnClickListener(new TileConfigurator.DistanceClick(this.appScreenRef, tileInfo, 36));

        TextView getKicksField = holder.getTextView(R.id.get_kicks);
        getKicksField.setText(context.getString(R.string.store_tile_kicks_available_in_store));

        // A cache miss gives null, which clears any image that a recycled row still shows; the
        // image is then requested by URL through urlsForFeedRow.
        Bitmap b = imageManager.findBitmapInCache(tileInfo.mainImageUrl);
        ImageView iv = holder.getImageView(R.id.store_image);
        iv.setImageBitmap(b);
        
        SKAPI.ClientLogRecord userEvent = new SKAPI.ClientLogRecord();
        userEvent.element = 36;
        userEvent.locationId = tileInfo.locationId;
        userEvent.verticalListDataPos = firstDataPosition;
        IUserEventView.OptionalSetupParams optionalParams = new IUserEventView.OptionalSetupParams();
        optionalParams.userEventCoordinator = this.listViewCoordinator;
        optionalParams.verticalListViewCell = rowView;
        // The cast below requires the home_feed_store root to be a UserEventRelativeLayout.
        optionalParams.verticalListDisplayPos = rowDisplayPosition;
        ((UserEventRelativeLayout) rowView).setupEventLog(userEvent, this.userEventLogger, optionalParams);
        
        return rowView;
	}
	
    /**
     * Opens SavedOffersForChainScreen with the chain id, origin element 36 and the location id as
     * the origin element id.
     */
    private static class StoreLikesClick implements View.OnClickListener {
        private WeakReference<AppScreen> appScreenRef;
        private String chainId;
        private String locationId;

        public StoreLikesClick(WeakReference<AppScreen> appScreenRef, String chainId, String locationName, String locationId){
            this.appScreenRef = appScreenRef;
            this.chainId = chainId;
            this.locationId = locationId;
        }

		@Override
		public void onClick(View v) {
			// Does nothing once the screen has been collected; the arguments are rebuilt on each
			// click.
			if (this.appScreenRef.get() != null){
                HashMap<String, String> screenArgs = new HashMap<String, String>();
                screenArgs.put("chain_id", this.chainId);
                screenArgs.put("origin_element", String.valueOf(36));
                screenArgs.put("origin_element_id", this.locationId);
                this.appScreenRef.get().goToScreen(SavedOffersForChainScreen.class, screenArgs);
            }
		}
    }

    /**
     * Carries everything FilterScreen needs as string arguments, with the values fixed when the
     * handler is created at bind time.
     */
    private static class FilterClick implements View.OnClickListener {
        private WeakReference<AppScreen> appScreenRef;
        private int filterType;
        private int originScreen;
        private int originElement;
        private String originElementId;

        public FilterClick(WeakReference<AppScreen> appScreenRef, int filterType, int originScreen, int originElement, String originElementId) {
            this.appScreenRef = appScreenRef;
            this.filterType = filterType;
            this.originScreen = originScreen;
            this.originElement = originElement;
            this.originElementId = originElementId;
        }

		@Override
		public void onClick(View v) {
			if (this.appScreenRef.get() != null) {
                HashMap<String,String> screenArgs = new HashMap<String, String>();
                screenArgs.put("filter_type", String.valueOf(this.filterType));
                screenArgs.put("origin_screen", String.valueOf(this.originScreen));
                screenArgs.put("origin_element", String.valueOf(this.originElement));
                // origin_element_id is left out entirely when the tile has no location id, because
                // String.valueOf would otherwise store the text "null".
                if (this.originElementId != null) {
                    screenArgs.put("origin_element_id", String.valueOf(this.originElementId));
                }
                this.appScreenRef.get().goToScreen(FilterScreen.class, screenArgs);
            }
		}
    }

    @Override
    public HashMap<ViewId, String> urlsForFeedRow(FeedAdapter.FeedRow row) {
        HashMap<ViewId, String> urls = new HashMap<ViewId, String>();
        // Requests the same URL that getFeedRow looks up in the cache, keyed by the store image
        // view.
        urls.put(new ViewId(R.id.store_image), row.firstTile.mainImageUrl);
        return urls;
    }
}
