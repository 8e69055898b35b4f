/*
 * Loads and draws one banner whose bannerType picks its layout. Type 1 is expandable, with a
 * toggle row, an arrow and an optional expanded row; 2 shows only the collapsed row; 3 shows only
 * the expanded row; any other type draws nothing. load must run before getView: it sets the
 * expanded state, takes images from the cache or starts fetches, and says whether drawing can
 * begin. receivedResponse stores fetched images and calls onBannerStateChange once the required
 * ones are present, so the owner can call getView again.
 */
package com.melmetro.app.controllers;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melmetro.app.R;
import com.melmetro.app.activity.WebViewActivity;
import com.melmetro.app.application.AppPreferences;
import com.melmetro.app.application.SKLogger;
import com.melmetro.app.fetchers.DataResponse;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.fetchers.image.IImageCallback;
import com.melmetro.app.fetchers.image.ImageManager;

import java.util.HashMap;

public class BannerController implements IImageCallback {

    private IBannerControllerCallback callback;
    private boolean expanded;
    /**
     * Set from the cache in load or by a successful fetch and never cleared, so once drawable, a
     * banner stays drawable.
     */
    private boolean loadedCollapsedBannerImage;
    private boolean loadedExpandedBannerImage;

    private AppPreferences appPrefs;
    private Activity activity;
    private SKAPI.Banner banner;

    private LayoutInflater inflater;
    private ImageManager imageManager;
    private SKLogger logger;

    private String screen;
    /**
     * Set only for type 1 banners in load; while it is null, setExpanded changes the field without
     * writing the preference.
     */
    private String key;

    private Bitmap bannerRowImage;
    private Bitmap bannerExpandedRowImage;

    public BannerController(Activity activity, SKAPI.Banner banner, LayoutInflater inflater, ImageManager imageManager, SKLogger logger, String screen, IBannerControllerCallback callback, AppPreferences appPreferences) {
        this.activity = activity;
        this.banner = banner;
        this.inflater = inflater;
        this.imageManager = imageManager;
        this.logger = logger;
        this.screen = screen;
        this.callback = callback;
        this.appPrefs = appPreferences;
    }

    /**
     * Cancels the image fetches registered with this controller as their callback.
     */
    public void onDestroy() {
        imageManager.cancel(this);
    }

    /**
     * The collapsed image is required for every type, and type 1 also needs the expanded image.
     */
    private boolean loaded() {
        boolean _loaded = loadedCollapsedBannerImage;

        if (banner != null && banner.bannerType != null) {
            //if Expandable, we need all images loaded
            if (banner.bannerType == 1) {
                _loaded = _loaded && loadedExpandedBannerImage;
            }
        }

        return _loaded;
    }

    /**
     * A null banner leaves the state unchanged. The preference, stored per key and bannerId, is
     * written only when the value actually changes.
     */
    private void setExpanded(boolean _expanded) {
        if (banner != null) {
            if (key != null) {
                if (_expanded != expanded) {
                    appPrefs.setBannerControllerExpandedFlag(key, banner.bannerId, _expanded);
                }
            }

            expanded = _expanded;
        }
    }

    /**
     * returns true if already loaded (nothing to wait for)
     */
    public boolean load(String BCKey) {
        // Returns true only when every image that loaded() needs was already cached; otherwise the
        // caller waits for onBannerStateChange. For example, a type 2 banner with its row image
        // cached returns true at once, while a type 1 banner missing its expanded image starts a
        // fetch and returns false.
        boolean alreadyLoaded = false;

        if (banner == null) {
            alreadyLoaded = false;
        } else {
            int type = 0;
            if (banner.bannerType != null) {
                type = banner.bannerType;
            }

            if (type == 1) {
                key = BCKey;

                // A stored value for this key and banner overrides the server's startExpanded
                // default; null means nothing is stored.
                Boolean cachedExpanded = appPrefs.getBannerControllerExpandedFlag(key, banner.bannerId);
                if (cachedExpanded == null) {
                    //expanded not cached, use defaults from server
                    setExpanded(banner.startExpanded);
                } else {
                    setExpanded(cachedExpanded);
                }

            } else if (type == 2) {
                setExpanded(false);
            } else if (type == 3) {
                setExpanded(true);
            }

            //load images
            Bitmap bannerRowImage = imageManager.findBitmapInCache(banner.rowImageUrl);
            if (bannerRowImage == null) {
                imageManager.fetch(banner.rowImageUrl, this);
            } else {
                this.bannerRowImage = bannerRowImage;
                loadedCollapsedBannerImage = true;
            }

            // Type 2 never shows the expanded row, so its expanded image is not fetched.
            if (type == 1 || type == 3) {
                Bitmap bannerExpandedImage = imageManager.findBitmapInCache(banner.expandedRowImageUrl);
                if (bannerExpandedImage == null) {
                    imageManager.fetch(banner.expandedRowImageUrl, this);
                } else {
                    bannerExpandedRowImage = bannerExpandedImage;
                    loadedExpandedBannerImage = true;
                }

            }

            alreadyLoaded = loaded();
        }

        return alreadyLoaded;
    }

    public View getView(View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        View view = convertView;

        if (convertView == null) {
            view = inflater.inflate(R.layout.banner, null);
            viewHolder = new ViewHolder();
            viewHolder.populate(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // A recycled view may still show another banner state, so all three images are hidden and
        // made non-clickable first; setting a click listener below makes a view clickable again.
        // While images are missing, the view stays empty.
        viewHolder.toggleRow.setVisibility(View.GONE);
        viewHolder.toggleArrow.setVisibility(View.GONE);
        viewHolder.expandedRow.setVisibility(View.GONE);

        viewHolder.toggleRow.setClickable(false);
        viewHolder.toggleArrow.setClickable(false);
        viewHolder.expandedRow.setClickable(false);

        if (loaded()) {
            int type = 0;
            if (banner.bannerType != null) {
                type = banner.bannerType;
            }

            // For type 1, the collapsed row and the arrow toggle the state, and only the expanded
            // row runs the action.
            if (type == 1) {
                viewHolder.toggleRow.setImageBitmap(bannerRowImage);
                viewHolder.toggleRow.setVisibility(View.VISIBLE);
                viewHolder.toggleRow.setOnClickListener(togglePressed);

                viewHolder.toggleArrow.setImageResource(expanded ? R.drawable.banner_icon_close : R.drawable.banner_icon_open);
                viewHolder.toggleArrow.setVisibility(View.VISIBLE);
                viewHolder.toggleArrow.setOnClickListener(togglePressed);

                if (expanded) {
                    viewHolder.expandedRow.setImageBitmap(bannerExpandedRowImage);
                    viewHolder.expandedRow.setVisibility(View.VISIBLE);
                    viewHolder.expandedRow.setOnClickListener(actionPressed);
                }
            } else if (type == 2) {
                viewHolder.toggleRow.setImageBitmap(bannerRowImage);
                viewHolder.toggleRow.setVisibility(View.VISIBLE);
                viewHolder.toggleRow.setOnClickListener(actionPressed);

            } else if (type == 3) {
                viewHolder.expandedRow.setImageBitmap(bannerExpandedRowImage);
                viewHolder.expandedRow.setVisibility(View.VISIBLE);
                viewHolder.expandedRow.setOnClickListener(actionPressed);
            }
        }

        return view;
    }

    /**
     * Failed or empty responses are ignored, leaving the banner hidden. A URL used for both images
     * fills both. The owner is notified after every successful response once loaded() holds, so it
     * may be told more than once.
     */
    @Override
    public void receivedResponse(String imageUrl, DataResponse response) {
        if (response.success && response.responseData != null) {
            if (imageUrl.equals(banner.rowImageUrl)) {
                bannerRowImage = (Bitmap) response.responseData;
                loadedCollapsedBannerImage = true;
            }

            if (imageUrl.equals(banner.expandedRowImageUrl)) {
                bannerExpandedRowImage = (Bitmap) response.responseData;
                loadedExpandedBannerImage = true;
            }

            if (loaded()) {
                callback.onBannerStateChange();
            }
        }

    }

    /**
     * Logs the tap, with "Unknown" for a missing id or screen, and opens a web view for action
     * type 1. An expanded type 1 banner is then collapsed through togglePressed, which also logs
     * and notifies the owner. This listener is attached only after bannerType has resolved to 1, 2
     * or 3.
     */
    View.OnClickListener actionPressed = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("Id", banner.bannerId != null ? banner.bannerId : "Unknown");
            params.put("Screen", screen != null ? screen : "Unknown");
            logger.onEvent("Banner|Tapped", params);

            // action type 1 opens a webview
            if (banner.bannerActionType != null) {
                int type = banner.bannerActionType;
                if (type == 1) {
                    WebViewActivity.handleWebView(banner.webviewActionDetails, activity);
                }
            }

            //if we're expandable and expanded, collapse us
            if (banner.bannerType == 1) {
                if (expanded) {
                    togglePressed.onClick(v);
                }
            }

        }
    };

    /**
     * The state is flipped before logging, so "State" names the new state; the owner is then
     * notified so it can redraw.
     */
    View.OnClickListener togglePressed = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            setExpanded(!expanded);

            HashMap<String, String> params = new HashMap<String, String>();
            params.put("Id", banner.bannerId != null ? banner.bannerId : "Unknown");
            params.put("State", expanded ? "Expanded" : "Collapsed");
            params.put("Screen", screen != null ? screen : "Unknown");
            logger.onEvent("Banner|Toggled", params);

            callback.onBannerStateChange();
        }
    };

    /**
     * Holds the three image views, found once per inflated view and kept in that view's tag for
     * reuse.
     */
    static class ViewHolder {
        ImageView toggleRow;
        ImageView toggleArrow;
        ImageView expandedRow;

        public void populate(View v) {
            toggleRow = (ImageView) v.findViewById(R.id.banner_toggle_row);
            toggleArrow = (ImageView) v.findViewById(R.id.banner_toggle_arrow);
            expandedRow = (ImageView) v.findViewById(R.id.banner_expanded_row);
        }
    }
}
