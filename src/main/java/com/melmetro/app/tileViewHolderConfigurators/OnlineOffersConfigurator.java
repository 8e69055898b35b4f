/*
 * Builds the model for an online-offers tile from widget data cached for the tile's chain, and
 * drops every offer tile that shares the bound tile's product family. The session-cached
 * superclass calls getTileModel during binding and shows a spinner when it returns null. A missing
 * cache entry, or one that is not an ApiResponse2, therefore leaves the tile loading.
 */
package com.melmetro.app.tileViewHolderConfigurators;

import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.fetchers.api.skapi.GetOnlineOffersResponse;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.url.DeepLinkRouter;
import com.melmetro.app.util.TypeUtils;

import java.util.Iterator;

import network.ApiResponse2;

public class OnlineOffersConfigurator extends SessionCachedTileConfigurator {
    public OnlineOffersConfigurator(ScreenGlobals screenGlobals, DeepLinkRouter urlDispatcher, AppScreen screen) {
        super(screenGlobals, urlDispatcher, screen);
    }

    @Override
    public ApiResponse2 getTileModel(TileInfoV2 widgetTileInfo) {
        // The lookup uses this configurator's widget type and the tile's chain id. A null result,
        // or any result that is not an ApiResponse2, makes the whole method return null.
        Object apiResponse = feedTileManager.getWidgetData(getWidgetType(), widgetTileInfo.chainId);
        ApiResponse2 containerResponse = (apiResponse instanceof ApiResponse2) ? (ApiResponse2) apiResponse : null;
        if (containerResponse != null) {
            // The cast assumes that cached data for this widget type is a GetOnlineOffersResponse.
            // Other data fails here with ClassCastException.
            GetOnlineOffersResponse getOnlineResponse = ((GetOnlineOffersResponse) containerResponse.data).cloneObject(false);

            // Wrap the clone in a new response that keeps the original response's state.
            containerResponse = new ApiResponse2(containerResponse.success, containerResponse.httpStatusCode, containerResponse.errorCode, getOnlineResponse);

            // Remove the tiles that belong to this tile's product family.
            String locallyCachedProductFamilyKey = widgetTileInfo.productFamilyId;
            // When the bound tile has no product family id, nothing is removed. For example, a
            // bound tile with family "A" drops every offer tile whose family is "A" and keeps
            // tiles with other or null families.
            if (getOnlineResponse.onlineOfferTiles != null && !TypeUtils.isEmpty(locallyCachedProductFamilyKey)) {
                Iterator<TileInfoV2> iterator = getOnlineResponse.onlineOfferTiles.iterator();
                while (iterator.hasNext()) {
                    TileInfoV2 tileInfo = iterator.next();
                    if (locallyCachedProductFamilyKey.equals(tileInfo.productFamilyId)) {
                        // Removing through the iterator avoids the ConcurrentModificationException
                        // that a removal through the list inside this loop would raise.
                        iterator.remove();
                    }
                }
            }
        }
        return containerResponse;
    }
}
