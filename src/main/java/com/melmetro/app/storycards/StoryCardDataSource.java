/*
 * Fetches single story cards by id and posts the outcome through the notification center, while
 * supplying the story-card parts of the base class's save and unsave handling. fetchStoryCard
 * sends a request and records it in a map keyed by card id. completedResponse passes every
 * response to the base class first, then turns a card fetch into an update or update-failed event
 * and drops the map entry. cancelStoryCardFetch removes the entry and cancels that request. The
 * hooks below build save and unsave requests, read their card id, judge their responses and name
 * the events the base class posts.
 */
package com.melmetro.app.storycards;

import com.melmetro.app.application.UserSavedStateDataSource;
import com.melmetro.app.fetchers.DataResponse;
import com.melmetro.app.fetchers.api.APIManager;
import com.melmetro.app.fetchers.api.IAPICallback;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.util.NotificationCenter;

import java.util.HashMap;
import com.melmetro.app.fetchers.api.skapi.GetStoryCardRequest;
import com.melmetro.app.fetchers.api.skapi.GetStoryCardResponse;
import com.melmetro.app.fetchers.api.skapi.SaveStoryCardRequest;
import com.melmetro.app.fetchers.api.skapi.SaveStoryCardResponse;
import com.melmetro.app.fetchers.api.skapi.UnsaveStoryCardRequest;
import com.melmetro.app.fetchers.api.skapi.UnsaveStoryCardResponse;

public class StoryCardDataSource extends UserSavedStateDataSource implements IAPICallback {

    /**
     * Keys of the params map posted with the update events: the id is present in both events, the
     * card only in a successful one.
     */
    public static final String STORY_CARD_ID_KEY = "storyCardIdKey";
    public static final String STORY_CARD_KEY = "storyCardKey";

    public static final String STORY_CARD_UPDATE_EVENT = "storyCardUpdated";
    public static final String STORY_CARD_UPDATE_FAILED_EVENT = "storyCardUpdateFailed";
    public static final String STORY_CARD_SAVE_REQUEST_COMPLETED_EVENT = "storyCardSaveRequestCompleted";
    public static final String STORY_CARD_SAVED_STATE_UPDATED_EVENT = "storyCardSavedStateUpdated";

    /**
     * Holds one in-flight fetch per card id, so repeated calls for an id that is still loading
     * send nothing new.
     */
    private HashMap<String, GetStoryCardRequest> storyCardIdToRequestMap;

    public StoryCardDataSource(APIManager apiManager, NotificationCenter notificationCenter) {
        super(apiManager, notificationCenter);

        storyCardIdToRequestMap = new HashMap<>();
    }

    @Override
    protected IAPIObject createSaveOrUnsaveRequest(String storyCardId, boolean shouldSave) {
        IAPIObject saveOrUnsaveRequest;
        if (shouldSave) {
            SaveStoryCardRequest req = new SaveStoryCardRequest();
            req.storyCardId = storyCardId;
            saveOrUnsaveRequest = req;
        } else {
            UnsaveStoryCardRequest req = new UnsaveStoryCardRequest();
            req.storyCardId = storyCardId;
            saveOrUnsaveRequest = req;
        }
        return saveOrUnsaveRequest;
    }

    @Override
    protected boolean isSaveOrUnsaveRequest(IAPIObject requestObject) {
        return requestObject instanceof SaveStoryCardRequest
                || requestObject instanceof UnsaveStoryCardRequest;
    }

    @Override
    protected String getRequestItemId(IAPIObject requestObject) {
        String storyCardId = null;
        if (requestObject instanceof SaveStoryCardRequest) {
            storyCardId = ((SaveStoryCardRequest) requestObject).storyCardId;
        } else if (requestObject instanceof  UnsaveStoryCardRequest) {
            storyCardId = ((UnsaveStoryCardRequest) requestObject).storyCardId;
        }
        return storyCardId;
    }

    @Override
    protected boolean isRequestSaving(IAPIObject requestObject) {
        return requestObject instanceof SaveStoryCardRequest;
    }

    @Override
    protected boolean didResponseFail(DataResponse dataResponse) {
        boolean failed = false;
        Object responseData = dataResponse.responseData;
        if (responseData instanceof SaveStoryCardResponse) {
            failed = ((SaveStoryCardResponse)responseData).status != 0;
        } else if (responseData instanceof UnsaveStoryCardResponse) {
            failed = ((UnsaveStoryCardResponse)responseData).status != 0;
        }

        return failed;
    }

    @Override
    protected String getSaveUpdatedNotificationEvent() {
        return STORY_CARD_SAVED_STATE_UPDATED_EVENT;
    }

    @Override
    protected String getSaveRequestCompletedNotificationEvent() {
        return STORY_CARD_SAVE_REQUEST_COMPLETED_EVENT;
    }

    public void fetchStoryCard(String storyCardId) {
        // A second call for an id still in the map is a no-op, so one request serves every caller
        // for that card until it completes or is cancelled.
        if (!storyCardIdToRequestMap.containsKey(storyCardId)) {
            GetStoryCardRequest request = new GetStoryCardRequest();
            request.storyCardId = storyCardId;
            apiManager.fetch(request, this);
            storyCardIdToRequestMap.put(storyCardId, request);
        }
    }

    public void cancelStoryCardFetch(String storyCardId) {
        // Removing the entry first lets a later fetchStoryCard for this id send a fresh request.
        // When no fetch is pending, the map yields null and that null is what gets passed to
        // cancel.
        GetStoryCardRequest cancelledReq = storyCardIdToRequestMap.remove(storyCardId);
        apiManager.cancel(cancelledReq,this);
    }

    @Override
    public void completedResponse(IAPIObject requestObject, DataResponse responseObject) {

        // The base class sees every response first, including save and unsave replies; the branch
        // below handles only card fetches.
        super.completedResponse(requestObject, responseObject);

        if (requestObject instanceof GetStoryCardRequest) {

            GetStoryCardRequest getStoryCardRequest = (GetStoryCardRequest) requestObject;
            HashMap<String, Object> params = new HashMap<>();
            params.put(STORY_CARD_ID_KEY, getStoryCardRequest.storyCardId);

            // Success needs both the success flag and non-null data, so a successful reply with no
            // data is still posted as a failure.
            if (responseObject.success && responseObject.responseData != null) {
                GetStoryCardResponse response = (GetStoryCardResponse) responseObject.responseData;
                params.put(STORY_CARD_KEY, response.storyCardTile);
                notificationCenter.notifyEvent(STORY_CARD_UPDATE_EVENT, params);
            } else {
                notificationCenter.notifyEvent(STORY_CARD_UPDATE_FAILED_EVENT, params);
            }

            // The entry is dropped only after observers have been notified, whichever event was
            // posted, and the id can then be fetched again.
            storyCardIdToRequestMap.remove(getStoryCardRequest.storyCardId);
        }
    }
}
