/*
 * Handles taps on tiles in a tile list. For offer tiles it opens RelatedOffersScreen with the
 * offer's token and origin details as string arguments, and it logs the tap only when that
 * navigation actually started. The screen is held by a weak reference, so once the screen is
 * collected a tap does nothing and nothing is logged.
 */
package com.melmetro.app.offers;

import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.logging.UserEventLogger;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.tiles.TilesAdapter;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import com.melmetro.app.fetchers.api.skapi.EntityToken;

public class OfferTileClickHandler implements TilesAdapter.ITileClickHandler {
    private WeakReference<AppScreen> appScreenRef;
    private UserEventLogger userEventLogger;
    private int originScreen;

    public OfferTileClickHandler(AppScreen appScreen, UserEventLogger eventLogger, int originScreen) {
        this.appScreenRef = new WeakReference<AppScreen>(appScreen);
        this.userEventLogger = eventLogger;
        this.originScreen = originScreen;
    }

    @Override
    public boolean onClick(SKAPI.TileInfo tile, String tileGroupCacheKey, int adapterPosition) {

        // tile type 0 is an offer tile
        if (tile.type == 0 && goToRelatedProducts(tile.token)) {
            logOffersTapped(tile, tileGroupCacheKey, adapterPosition);
        }

        // The result is false in every case, whether or not navigation happened.
        return false;
    }

    /**
     * Returns false without navigating when the screen has already been collected. Every argument
     * is a string, so originScreen and the element code go through String.valueOf. The token's
     * entityId is sent twice, as offer_id and as origin_element_id.
     */
    public boolean goToRelatedProducts(EntityToken offerToken) {
        AppScreen appScreen = appScreenRef.get();
        if (appScreen == null) {
            return false;
        }

        HashMap<String, String> args = new HashMap<String, String>();
        args.put("offer_cache_key", offerToken.cacheKey);
        args.put("offer_id", offerToken.entityId);
        args.put("offer_cache_version", offerToken.cacheVersion);
        args.put("origin_screen", String.valueOf(originScreen));
        args.put("origin_element", String.valueOf(58));
        args.put("origin_element_id", offerToken.entityId);
        appScreen.goToScreen(RelatedOffersScreen.class, args);
        return true;
    }

    private void logOffersTapped(SKAPI.TileInfo tile, String tileGroupCacheKey, int adapterPosition) {
        // The record carries the action, the element, the tile's position in the list and the
        // offer id taken from the tile's token.
        SKAPI.ClientLogRecord elementRec = new SKAPI.ClientLogRecord();
        elementRec.action = 4;
        elementRec.element = 58;
        elementRec.verticalListDataPos = adapterPosition;
        elementRec.offerId = tile.token.entityId;
        userEventLogger.detectedEvent(elementRec);
    }

}
