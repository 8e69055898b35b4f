/*
 * Adds story card details to a shared save-state manager: it builds save or unsave requests, reads
 * back their ids and status codes, and names the events used for saves. It also fetches single
 * story cards and tracks one in-flight request per card id, so a repeated fetch is skipped until a
 * response arrives or cancelRequest drops the entry. Every response goes to the base class first.
 * A fetch response then becomes an updated or failed event carrying the card id, plus the card
 * when there is one.
 */
package storycard;

import com.melmetro.app.application.SaveStateManager;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.SKAPIRetrofit;
import com.melmetro.app.fetchers.api.skapi.GetStoryCardRequest;
import com.melmetro.app.fetchers.api.skapi.GetStoryCardResponse;
import com.melmetro.app.fetchers.api.skapi.SaveStoryCardRequest;
import com.melmetro.app.fetchers.api.skapi.SaveStoryCardResponse;
import com.melmetro.app.fetchers.api.skapi.UnsaveStoryCardRequest;
import com.melmetro.app.fetchers.api.skapi.UnsaveStoryCardResponse;
import com.melmetro.app.util.NotificationCenter;
import com.melmetro.app.util.RetrofitUtils;

import java.util.HashMap;

import app.api.FetchResultListener;
import network.ApiResponse2;

public class StoryCardSaveController extends SaveStateManager implements FetchResultListener {
    public static final String SAVED_STATE_UPDATED_EVENT = "storyCardSavedStateUpdated";
    public static final String STORY_CARD_UPDATED_EVENT = "storyCardUpdated";
    public static final String STORY_CARD_UPDATE_FAILED_EVENT = "storyCardUpdateFailed";
    public static final String SAVE_REQUEST_COMPLETED_EVENT = "storyCardSaveRequestCompleted";
    public static final String STORY_CARD_ID_KEY = "storyCardIdKey";
    public static final String STORY_CARD_KEY = "storyCardKey";

    // In-flight story card fetches, keyed by story card id
    public HashMap<String, GetStoryCardRequest> pendingRequests2;

    public StoryCardSaveController(NotificationCenter notificationCenter) {
        super(notificationCenter);
        pendingRequests2 = new HashMap<>();
    }

    @Override
    public void onResponse(IAPIObject request, ApiResponse2 response) {
        super.onResponse(request, response);
        if (request instanceof GetStoryCardRequest) {
            GetStoryCardRequest getRequest = (GetStoryCardRequest) request;
            HashMap<String, Object> params = new HashMap<>();
            params.put(STORY_CARD_ID_KEY, getRequest.storyCardId);
            // A failed call and an empty body both count as failure; either way the id is in
            // params so observers can match it.
            if (response.success && response.data != null) {
                params.put(STORY_CARD_KEY, ((GetStoryCardResponse)response.data).storyCardTile);
                notificationCenter.postNotificationWithParams(STORY_CARD_UPDATED_EVENT, params);
            } else {
                notificationCenter.postNotificationWithParams(STORY_CARD_UPDATE_FAILED_EVENT, params);
            }
            // The entry is cleared only here or in cancelRequest; until then fetchStoryCard does
            // nothing for this id.
            pendingRequests2.remove(getRequest.storyCardId);
        }
    }

    @Override
    public IAPIObject createRequest(String itemId, boolean save) {
        if (save) {
            SaveStoryCardRequest request = new SaveStoryCardRequest();
            request.storyCardId = itemId;
            return request;
        } else {
            UnsaveStoryCardRequest request = new UnsaveStoryCardRequest();
            request.storyCardId = itemId;
            return request;
        }
    }

    @Override
    public boolean hasResponseError(ApiResponse2 response) {
        if (response.data instanceof SaveStoryCardResponse) {
            SaveStoryCardResponse saveResponse = (SaveStoryCardResponse) response.data;
            // A nonzero status in a save or unsave body is an error; any other body, null
            // included, is not.
            return saveResponse.status != 0;
        }
        if (response.data instanceof UnsaveStoryCardResponse) {
            UnsaveStoryCardResponse saveResponse = (UnsaveStoryCardResponse) response.data;
            return saveResponse.status != 0;
        }
        return false;
    }

    @Override
    public String getItemId(IAPIObject request) {
        if (request instanceof SaveStoryCardRequest) {
            return ((SaveStoryCardRequest) request).storyCardId;
        }
        if (request instanceof UnsaveStoryCardRequest) {
            return ((UnsaveStoryCardRequest) request).storyCardId;
        }
        // Returns null for any request that is neither a save nor an unsave.
        return null;
    }

    @Override
    public String getFailureEvent() {
        // The failure event name is the general save-request-completed event, not a separate
        // failure name.
        return SAVE_REQUEST_COMPLETED_EVENT;
    }

    @Override
    public String getSaveEventName() {
        return SAVED_STATE_UPDATED_EVENT;
    }

    @Override
    public boolean isSaveRequest(IAPIObject request) {
        return request instanceof SaveStoryCardRequest;
    }

    @Override
    public boolean appliesTo(IAPIObject request) {
        return request instanceof SaveStoryCardRequest || request instanceof UnsaveStoryCardRequest;
    }

    public void cancelRequest(String storyCardId) {
        // remove both stops tracking the id and returns the request whose calls are cancelled; for
        // an id that is not tracked it returns null.
        RetrofitUtils.cancelCallsFor(pendingRequests2.remove(storyCardId));
    }

    public void fetchStoryCard(String storyCardId) {
        if (pendingRequests2.containsKey(storyCardId)) {
            return;
        }
        GetStoryCardRequest request = new GetStoryCardRequest();
        request.storyCardId = storyCardId;
        // This controller is the listener, so the result comes back through onResponse.
        SKAPIRetrofit.getStoryCard(request, this);
        pendingRequests2.put(storyCardId, request);
    }
}
