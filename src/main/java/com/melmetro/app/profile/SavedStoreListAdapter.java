/*
 * Lists the store chains where a user has saved offers, as a paging list with a single page.
 * refreshStores clears the state and starts a fetch from SavedStoresDataSource using the last
 * known location and the target user. The callback savedOfferStoresReturned then fills the list
 * and the id map, redraws, reports the count to the listener and ends paging. While a fetch runs,
 * or after it fails, getCount reports no rows; a successful but empty result shows one no-saves
 * row. Store rows show a rounded logo, the save count and the chain name, and a click opens that
 * chain's saved offers. Logos missing from the image cache are loaded through
 * ListImageController2, which calls back urlsForPosition and responseReceived.
 */
package com.melmetro.app.profile;

import com.melmetro.app.saves.SavesTabAdapter;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.activity.AppScreenActivity;
import com.melmetro.app.adapter.ViewDefaults;
import com.melmetro.app.adapter.ViewHolder;
import com.melmetro.app.adapter.ViewId;
import com.melmetro.app.application.AlertViewFactory;
import com.melmetro.app.controllers.IImageControllerCallback2;
import com.melmetro.app.controllers.ListImageController2;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.fetchers.image.ImageManager;
import com.melmetro.app.graphics.BitmapHelpers;
import com.melmetro.app.location.LocationNotifier;
import com.melmetro.app.offers.OfferProxy;
import com.melmetro.app.offers.SavedOffersForChainScreen;
import com.melmetro.app.offers.SavedStoresDataSource;
import com.melmetro.app.saves.SavesAdapter;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.util.FrameConfigurator;
import com.melmetro.app.view.PagingListAdapter;
import com.melmetro.app.view.SKListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SavedStoreListAdapter extends PagingListAdapter implements SavedStoresDataSource.ISavedOfferStoresFetchCallback, IImageControllerCallback2 {
    
    /**
     * Given in dp; it is converted to pixels each time a logo is rounded.
     */
    private static final float CHAIN_LOGO_CIRCLE_RADIUS = 72f;

    /**
     * The enum's ordinals serve as view type ids, and getViewTypeCount reports its size of 2.
     */
    private enum SavedStoreListViewTypes {
        NONE,
        SAVED_STORE,
    }
    
    private Context context;
    private WeakReference<AppScreen> appScreenRef;
    /**
     * Row order comes from this list; the map alongside it is keyed by chainId. Both are null
     * after destroyAdapter.
     */
    private List<SKAPI.ChainWithSavesDetails> savedStores;
    private Map<String, SKAPI.ChainWithSavesDetails> savedStoresById;
    private ListImageController2 listImageController;
    private ImageManager imageManager;
    private LocationNotifier locationNotifier;
    /**
     * Set when a fetch starts and cleared by either callback; while it is true, getCount returns
     * 0.
     */
    private boolean fetchInProgress;
    private boolean fetchFailed;
    private FrameConfigurator frameConfigurator;
    private BitmapHelpers bitmapHelpers;
    private String targetUserId;

    private SavedStoresDataSource savedStoresDataSource;
    private AlertViewFactory alertViewFactory;
    private ISavedStoresAdapterListener listener;

    /**
     * List positions minus this offset give store indexes; for example, offset 2 maps position 5
     * to store 3.
     */
    private int startingPositionOffset;
    /**
     * Kept from the latest response that supplied a non-null value.
     */
    private String noSavesHeader;
    private String noSavesMessage;
    private boolean isFriendsProfilePrivate;
    private boolean isFriendMode;
    private View.OnClickListener pingThemNoSavesClick;
    private View.OnClickListener pingThemPrivateClick;
    private NoSavesAdapter noSavesAdapter;

    public interface ISavedStoresAdapterListener {
        void savedStoresUpdated(int storeCount);
    }

    /**
     * The given image controller is used when present; otherwise one is created with this adapter
     * as its callback. No fetch starts here.
     */
    public SavedStoreListAdapter(Context context, AppScreen appScreen, SavedStoresDataSource savedStoresDataSource,
            ImageManager imageManager, LocationNotifier locationNotifier,
            ListImageController2 imageController, FrameConfigurator frameConfigurator,
            BitmapHelpers bitmapHelpers, AlertViewFactory alertViewFactory, SKListView listView,
            ISavedStoresAdapterListener listener, String targetUserId, boolean isFriendMode, View.OnClickListener pingThemNoSavesClick,
            View.OnClickListener pingThemPrivateClick) {
        this.context = context;
        this.appScreenRef = new WeakReference<AppScreen>(appScreen);
        this.savedStoresDataSource = savedStoresDataSource;
        this.targetUserId = targetUserId;
        this.imageManager = imageManager;
        this.locationNotifier = locationNotifier;
        this.frameConfigurator = frameConfigurator;
        this.bitmapHelpers = bitmapHelpers;
        this.alertViewFactory = alertViewFactory;
        this.listener = listener;
        this.isFriendMode = isFriendMode;
        this.pingThemNoSavesClick = pingThemNoSavesClick;
        this.pingThemPrivateClick = pingThemPrivateClick;
        this.noSavesAdapter = new NoSavesAdapter(context, appScreen);
        pagingListViewRef = new WeakReference<SKListView>(listView);

        if (imageController != null) {
            listImageController = imageController;
        } else {
            listImageController = new ListImageController2(imageManager, listView, this);
        }
    }

    @Override
    public void destroyAdapter() {
        savedStoresDataSource.cancelSavedStoresFetch();
        if(listImageController != null) {
            listImageController.cancelAll();
            listImageController = null;
        }
        savedStores = null;
        savedStoresById = null;
    }

    private void resetStoreListState() {
        // Fresh collections plus the in-progress flag keep the list empty until the callback fills
        // it; the pager is told that more pages may come.
        savedStores = new ArrayList<SKAPI.ChainWithSavesDetails>();
        savedStoresById = new HashMap<String, SKAPI.ChainWithSavesDetails>();
        fetchInProgress = true;
        fetchFailed = false;
        savedStoresDataSource.fetchSavedStores(this, locationNotifier.getLastLocation(), targetUserId);
        notifyMayHaveMorePages();
    }

    public void setTargetUserId(String targetUserId) {
        this.targetUserId = targetUserId;
    }

    public void refreshStores() {
        // Any running data fetch and pending image loads are cancelled before the state is reset;
        // the redraw then shows an empty list while the new fetch runs.
        savedStoresDataSource.cancelSavedStoresFetch();
        if(listImageController != null)
            listImageController.cancelImageFetches();
        resetStoreListState();
        notifyDataSetChanged();
    }
    
    /**
     * Reports the current list size after each successful response.
     */
    private void notifyStoresListListener() {
        if (listener != null) {
            listener.savedStoresUpdated(savedStores.size());
        }
    }
    
    public void updateOfferSaveStates(Collection<OfferProxy> savedOffers, Collection<OfferProxy> unsavedOffers) {

    }

    @Override
    public int getCount() {
        if (savedStores == null || fetchInProgress || fetchFailed) {
            return 0;
        }
        return (savedStores.size() == 0) ? 1 : savedStores.size();
    }

    public void setStartPositionOffset(int startPosition) {
        startingPositionOffset = startPosition;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return SavedStoreListViewTypes.values().length;
    }

    @Override
    public int getItemViewType(int position) {
        if (savedStores == null || savedStores.size() == 0) {
            return SavedStoreListViewTypes.NONE.ordinal();
        }
        return SavedStoreListViewTypes.SAVED_STORE.ordinal();
    }

    @Override
    public View getRowView(int position, View convertView, ViewGroup parent) {
        // An empty or missing list draws the no-saves view; otherwise a store row is drawn.
        LayoutInflater inflater = LayoutInflater.from(context);
        return (savedStores == null || savedStores.size() == 0) ? getViewForNoSaves(convertView) :
                getViewForSavedStore(position, convertView, inflater);
    }
    
    @Override
    public void onNextPageRequested(int nextPageNum) {
        if (!fetchInProgress) {
            notifyNoMorePages();
        }
    }
    
    private View getViewForNoSaves(View convertView) {
        return noSavesAdapter.adaptNoSavesView(convertView, SavesTabAdapter.SavesTabType.STORES_TAB, isFriendMode, isFriendsProfilePrivate,
                                               noSavesHeader, noSavesMessage, pingThemPrivateClick, pingThemNoSavesClick);
    }

    private View getViewForSavedStore(int position, View convertView, LayoutInflater inflater) {
        if (convertView == null) {
            // A recycled row is reused; a new one is inflated from the saved-store layout.
            convertView = (RelativeLayout)inflater.inflate(R.layout.saved_store_row, null);
        }
        ViewHolder viewHolder = getViewHolder(convertView);
        int storePosition = position - startingPositionOffset;
        SKAPI.ChainWithSavesDetails savedStore = getSavedStore(storePosition);

        adaptSavedStore(savedStore, viewHolder);
        // Rows alternate by store index: even indexes are white and odd ones use the darker
        // background.
        convertView.setBackgroundColor(context.getResources().getColor(
                storePosition % 2 == 0 ? R.color.white : R.color.nearby_store_dark_background));

        // Image fetches use the list position, which urlsForPosition converts back with the
        // offset.
        if (needsToFetchImages(savedStore)) {
            listImageController.fetchImages(position);
        }
        return convertView;
    }

    /**
     * Views whose defaults are captured when a holder is first created and restored each time the
     * row is reused.
     */
    private static final int[] STORE_IDS_TO_RESET = {
        R.id.saved_store_address,
        R.id.saved_store_name,
        R.id.saved_store_logo,
        R.id.saved_store_fave_count,
    };

    private SKAPI.ChainWithSavesDetails getSavedStore(int storePosition) {
        // Returns null for an index at or past the end of the list.
        return (storePosition < savedStores.size() ? savedStores.get(storePosition) : null);
    }

    private boolean needsToFetchImages(SKAPI.ChainWithSavesDetails savedStore) {
        // True only for a real store whose logo bitmap is not in the cache yet.
        return ((savedStore != null) && (imageManager.findBitmapInCache(savedStore.logoImageUrl) == null));
    }
    
    private ViewHolder getViewHolder(View convertView) {
        // A reused row's holder is reset to the captured defaults so text and logo from the
        // previous store don't carry over; a new row gets a holder stored in its tag.
        ViewHolder tileViewHolder = (ViewHolder)convertView.getTag();        
        if (tileViewHolder != null) {
            tileViewHolder.resetViewDefaults();
       } else {
    	   ViewDefaults viewDefaults = new ViewDefaults(convertView, STORE_IDS_TO_RESET);
    	   tileViewHolder = new ViewHolder();
    	   tileViewHolder.populate(convertView);
    	   tileViewHolder.setViewDefaults(viewDefaults);
    	   convertView.setTag(tileViewHolder);
       }
        return tileViewHolder;
    }

    private void adaptSavedStore(SKAPI.ChainWithSavesDetails savedStore,
            ViewHolder storeViewHolder) {
        // A null store leaves the row at its defaults.
        if (savedStore != null) {
            Bitmap b = imageManager.findBitmapInCache(savedStore.logoImageUrl);
            // Only a cached logo is drawn here; otherwise the image fetch fills it later through
            // responseReceived.
            if (b != null) {
                ImageView storeLogoImage = storeViewHolder.getImageView(R.id.saved_store_logo);
                storeLogoImage.setImageBitmap(getRoundBitmap(b));
            }
            
            TextView faveCount = storeViewHolder.getTextView(R.id.saved_store_fave_count);
            // Counts above 99 are capped: 150 shows "99+", while 42 shows "42".
            if (savedStore.savedOfferCount > 99) {
                faveCount.setText("99+");
            } else {
                faveCount.setText(String.valueOf(savedStore.savedOfferCount));
            }
            
            TextView storeName = storeViewHolder.getTextView(R.id.saved_store_name);
            storeName.setText(savedStore.chainName);
            
            View storeTapView = storeViewHolder.getView(R.id.saved_store_tap);
            // The click listener holds this adapter only weakly.
            storeTapView.setOnClickListener(new SavedStoreClick(this, savedStore));
        }
    }

    private Bitmap getRoundBitmap(Bitmap bitmap) {
        // The dp radius is truncated to an int and converted to pixels for the current display.
        return bitmapHelpers.getRoundBitmap(bitmap,
                FrameConfigurator.dpToPx((int) CHAIN_LOGO_CIRCLE_RADIUS, context));
    }
    
    /**
     * Holds the adapter weakly so the row's listener does not keep it alive; a click after the
     * adapter is collected does nothing.
     */
    private static class SavedStoreClick implements View.OnClickListener {

        private WeakReference<SavedStoreListAdapter> adapterRef;
        private SKAPI.ChainWithSavesDetails store;
        
        public SavedStoreClick(SavedStoreListAdapter savedStoreListAdapter,
                SKAPI.ChainWithSavesDetails store) {
            adapterRef = new WeakReference<SavedStoreListAdapter>(savedStoreListAdapter);
            this.store = store;
        }
        
        @Override
        public void onClick(View v) {
            if (adapterRef.get() != null) {
                adapterRef.get().gotoStore(store);
            }
        }
        
    }
    
    public void gotoStore(SKAPI.ChainWithSavesDetails store) {
    	// Opens the saved-offers screen for the chain and user; the context must be an
    	// AppScreenActivity for the cast to succeed.
    	Map<String, String> params = new HashMap<String, String>();
        params.put("chain_id", store.chainId);
    	params.put("target_user_id", targetUserId);
        ((AppScreenActivity)context).goToScreen(SavedOffersForChainScreen.class, params);
    }

    // Implement SavedStoresDataSource.ISavedOfferStoresFetchCallback
    
    @Override
    public void savedOfferStoresReturned(ArrayList<SKAPI.ChainWithSavesDetails> savedStores,
            int totalResultCount, String noSavesHeader, String noSavesMessage, boolean isPrivate) {
        // Clears the in-progress flag so getCount starts reporting rows again.
        fetchInProgress = false;
        // The list and map are replaced when none exist or the total is positive. With a total of
        // 0 and an existing list, returned stores are appended and the old entries stay.
        if(this.savedStores == null || totalResultCount > 0) {
            this.savedStores = new ArrayList<SKAPI.ChainWithSavesDetails>();
            savedStoresById = new HashMap<String, SKAPI.ChainWithSavesDetails>();
        }
        // A null header or message keeps the previous value.
        if (noSavesHeader != null) {
            this.noSavesHeader = noSavesHeader;
        }
        if (noSavesMessage != null) {
            this.noSavesMessage = noSavesMessage;
        }
        // The privacy flag is always taken from this response and feeds the no-saves view.
        this.isFriendsProfilePrivate = isPrivate;
        // A null store list adds nothing.
        if(savedStores != null) {
            for(SKAPI.ChainWithSavesDetails store : savedStores) {
                this.savedStores.add(store);
                savedStoresById.put(store.chainId, store);
            }
        }    
        // Redraw first, then report the count, then end paging.
        notifyDataSetChanged();
        notifyStoresListListener();
        notifyNoMorePages();
    }

    @Override
    public void savedOfferStoresFailed() {
        // Setting fetchFailed keeps getCount at 0; the alert shows only while the screen is still
        // referenced and on top.
        fetchInProgress = false;
        fetchFailed = true;
        notifyNoMorePages();
        AppScreen appScreen = appScreenRef.get();
        if(appScreen != null && appScreen.isTopScreen())
            alertViewFactory.showCustomAlert(context.getString(R.string.common_alert_generic));
    }

    // Implement IImageControllerCallback2

    @Override
    public HashMap<ViewId, String> urlsForPosition(int position, View rowView) {
        // Maps the logo view to its URL; the map is empty when the position has no store or the
        // store has no logo URL.
        HashMap<ViewId, String> urlsById = new HashMap<ViewId, String>();
        SKAPI.ChainWithSavesDetails savedStore = getSavedStore(position - startingPositionOffset);
        if(savedStore != null && savedStore.logoImageUrl != null)
            urlsById.put(new ViewId(R.id.saved_store_logo), savedStore.logoImageUrl);
        return urlsById;
    }

    @Override
    public void responseReceived(int position, ViewId elemId, View rowView, String imageUrl, Bitmap bitmap) {
        // The fetched bitmap is rounded like a cached one, and the view is made visible.
        ImageView imageView = (ImageView)rowView.findViewById(elemId.intValue());
        if(imageView != null) {
            imageView.setImageBitmap(getRoundBitmap(bitmap));
            imageView.setVisibility(View.VISIBLE);
        } 
    }

    /**
     * Cancels only the data fetch; image fetches keep running.
     */
    public void cancelFetches() {
        savedStoresDataSource.cancelSavedStoresFetch();
    }

}
