package com.melmetro.app.queue;

import com.melmetro.app.awards.AwardsManager;
import com.melmetro.app.fetchers.network.NetworkRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps a completeUserStoryLevel request so it can be serialized to and from JSON.
 */
public class CompleteUserStoryLevelRequestWrapper extends ApiObjectWrapper {
	public String storyGroupId;

	/** For SKPersistentQueue, which rebuilds a saved item by its class name and then reads it. */
	public CompleteUserStoryLevelRequestWrapper() {
	}

	public CompleteUserStoryLevelRequestWrapper(String storyGroupId, NetworkRequest request,
			AwardsManager.RequestType requestType, long currentTimestamp, long expirationTimestamp) {
		// The class name is stored so the wrapper can be rebuilt as this type from JSON; the final
		// 0 is passed through to init unchanged.
		init(requestType, request, this.getClass().getName(), currentTimestamp, expirationTimestamp, 0);
		this.storyGroupId = storyGroupId;
	}

	@Override
	public JSONObject toJSONObject() throws JSONException {
		JSONObject json = super.toJSONObject();

		if (storyGroupId != null) {
			json.put("story_group_id", storyGroupId);
		}

		return json;
	}

	@Override
	public void populateUsingJSONObject(JSONObject json) throws JSONException {
		super.populateUsingJSONObject(json);

		// A missing key reads back as null rather than an empty string, matching toJSONObject,
		// which omits the key when the id is null.
		storyGroupId = json.optString("story_group_id", null);
	}

}
