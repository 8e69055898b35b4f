/*
 * Carries one friend activity record (user id, name, timestamp, activity type, kicks award and
 * time left) parsed from JSON by Gson. fromJson returns null instead of propagating parse errors,
 * and cloneObject rebuilds the object from its toString() text.
 */
package com.melmetro.app.fetchers.api.skapi;

import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.PostProcessable;
import com.melmetro.app.util.GsonUtils;

/**
 * API Fetch Java Object
 */
public class FriendActivity
    extends IAPIObject
    implements PostProcessable {
    public String userId;
    public String name;
    public Long timestamp;
    public Integer activityType;
    public Integer kicksAward;
    public Long timeLeft;

    public static FriendActivity fromJson(final String json, final boolean isSystemResponse) {
        FriendActivity apiObject = null;

        try {
            apiObject = GsonUtils.gson.fromJson(json, FriendActivity.class);
            if (isSystemResponse) {
                apiObject.postProcess();
            }
        } catch (Exception e) {
            e.printStackTrace();
            apiObject = null;
        }
        return apiObject;
    }

    /**
     * No defaults are applied, so fields absent from the JSON, such as timeLeft or kicksAward,
     * stay null even after post-processing, and unboxing them needs a null check first.
     */
    @Override
    public void postProcess() {
    }

    @Override
    public FriendActivity cloneObject(final boolean isSystemObject) {
        return FriendActivity.fromJson(this.toString(), isSystemObject);
    }
}
