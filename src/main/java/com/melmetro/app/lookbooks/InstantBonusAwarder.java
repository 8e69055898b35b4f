/*
 * Sends at most one instant bonus award request at a time and turns the reply into
 * NotificationCenter events. sendAwardRequest builds an AwardInstantBonusRequestV2 and hands it to
 * SKAPIRetrofit with this object as the listener. onResponse then posts either the awarded event,
 * carrying the updated large and small tiles, or the failed event; both events are keyed with the
 * bonus id. pendingRequest acts as the gate: it is non-null while a request is out, and onResponse
 * clears it.
 */
package com.melmetro.app.lookbooks;

import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.SKAPIRetrofit;
import com.melmetro.app.fetchers.api.skapi.AwardInstantBonusRequestV2;
import com.melmetro.app.fetchers.api.skapi.AwardInstantBonusV2Response;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;
import com.melmetro.app.util.NotificationCenter;

import app.api.FetchResultListener;
import network.ApiResponse2;

import java.util.HashMap;

public class InstantBonusAwarder implements FetchResultListener {
    /**
     * Non-null from send until onResponse runs; while set, further award requests are ignored.
     */
    public AwardInstantBonusRequestV2 pendingRequest;
    public NotificationCenter notificationCenter;
    
    /**
     * Event names and map keys that listeners use to read the posted parameters.
     */
    public static final String awardedEventName = "instantBonusAwardedEvent";
    public static final String smallTileKey = "instantBonusSmallKey";
    public static final String largeTileKey = "instantBonusLargeKey";
    public static final String failedEventName = "instantBonusFailed";
    public static final String instantBonusIdKey = "instantBonusId";
    public static final String errorMessageKey = "instantBonusErrorMessageKey";
    
    public InstantBonusAwarder(NotificationCenter notificationCenter) {
        this.notificationCenter = notificationCenter;
    }
    
    public void sendAwardRequest(boolean hasCollectedInstantBonus, String instantBonusId, String storyId) {
        // Nothing is sent when a request is outstanding or the bonus is already collected; for
        // example, a second tap before the reply arrives sends nothing.
        if (pendingRequest == null && !hasCollectedInstantBonus) {
            this.pendingRequest = new AwardInstantBonusRequestV2();
            this.pendingRequest.entityId = instantBonusId;
            this.pendingRequest.storyId = storyId;
            SKAPIRetrofit.awardInstantBonusV2(pendingRequest, this);
        }
    }
    
    public void awardFromTile(TileInfoV2 tileInfo, String storyId) {
        sendAwardRequest(tileInfo.hasCollectedInstantBonus, tileInfo.instantBonusId, storyId);
    }
    
    @Override
    public void onResponse(IAPIObject request, ApiResponse2 response) {
        AwardInstantBonusRequestV2 awardRequest = (AwardInstantBonusRequestV2) request;
        
        // Despite its name, this map carries the parameters for both the success and failure
        // events, and it always holds the bonus id.
        HashMap<String, Object> errorMessageDictionary = new HashMap<String, Object>();
        errorMessageDictionary.put(instantBonusIdKey, awardRequest.entityId);
        
        // A successful response can still carry errorMsg, and that case is reported as a failure
        // with the message attached.
        if (response.success && response.data != null) {
            AwardInstantBonusV2Response awardResponse = (AwardInstantBonusV2Response) response.data;
            if (awardResponse.errorMsg != null) {
                errorMessageDictionary.put(errorMessageKey, awardResponse.errorMsg);
                notificationCenter.postNotificationWithParams(failedEventName, errorMessageDictionary);
                // Clear pendingRequest before the early return so the next request can be sent.
                pendingRequest = null;
                return;
            }
            errorMessageDictionary.put(largeTileKey, awardResponse.updatedLargeTile);
            errorMessageDictionary.put(smallTileKey, awardResponse.updatedOfferTile);
            notificationCenter.postNotificationWithParams(awardedEventName, errorMessageDictionary);
        } else {
            // An unsuccessful or empty response posts the failure event with only the bonus id and
            // no error message key.
            notificationCenter.postNotificationWithParams(failedEventName, errorMessageDictionary);
        }
        // Cleared after a success without error message or a failed response, allowing the
        // next request.
        pendingRequest = null;
    }

    @Override
    public void onFailure(IAPIObject request, ApiResponse2 response) {
    }
}
