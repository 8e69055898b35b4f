/*
 * Persists the rewards mall catalog in a private SharedPreferences file: each reward element as a
 * JSON string under its reward id, and the display order as one string under
 * REWARD_MALL_ITEM_IDS_HEADER. Writing a new order deletes entries for ids that dropped out of it,
 * and reads give null for anything missing or unparseable.
 */
package com.melmetro.app.rewards;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.melmetro.app.fetchers.api.skapi.RewardMallElementV2;
import com.melmetro.app.util.StringUtils;

import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

public class RewardsInfo {

	private static final String REWARDS_PREFS_FILE_NAME = "rewards_prefs_file";
	public static final String REWARD_MALL_ITEM_IDS_HEADER = "reward_mall_ids";
	
	private SharedPreferences prefs;
	
	/**
	 * Fails fast on a null context, since the preferences file is opened here.
	 */
	public RewardsInfo(Context context) {
		if (context == null) {
			throw new IllegalArgumentException("The argument 'context' cannot be null");
		}
		
		this.prefs = context.getSharedPreferences(REWARDS_PREFS_FILE_NAME, Context.MODE_PRIVATE);
	}
	
	
	/**
	 * Stored ids missing from the new list have their element entries removed before the order is
	 * replaced; commit writes synchronously.
	 */
	public void putRewardsMallItemIds(ArrayList<String> rewardIds) {
		ArrayList<String> oldIds = getRewardsMallItemIds();
		if (oldIds != null && oldIds.size() > 0) {
			HashSet<String> oldIdsSet = new HashSet<String>(oldIds);
			HashSet<String> currentIds = new HashSet<String>(rewardIds);
			
			oldIdsSet.removeAll(currentIds);
			Editor editor = prefs.edit();
			for (String obsoleteId : oldIdsSet) {
				editor.remove(obsoleteId);
			}
			editor.commit();
		}
		
		String rewardsIdsString = StringUtils.toString(rewardIds);
		 
		Editor editor = prefs.edit();
		editor.putString(REWARD_MALL_ITEM_IDS_HEADER, rewardsIdsString);
		editor.commit();
	}
	
	/**
	 * Null when no order was ever stored, which callers treat as no cached catalog.
	 */
	public ArrayList<String> getRewardsMallItemIds() {
		String rewardsIdsString = prefs.getString(REWARD_MALL_ITEM_IDS_HEADER, null);
		return (rewardsIdsString != null ? StringUtils.toList(rewardsIdsString) : null);
	}
	
	/**
	 * A serialization failure is logged and leaves any earlier entry under key unchanged.
	 */
	public void putRewardItem(String key, RewardMallElementV2 rewardItem) {
		String rewardsItemString = null;
		try {
			rewardsItemString = rewardItem.toJSONObject().toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		if (rewardsItemString != null) {
			Editor editor = prefs.edit();
			editor.putString(key, rewardsItemString);
			editor.commit();
		}
	}
	
	/**
	 * Null when nothing is stored under key or the stored JSON fails to parse; each call builds a
	 * new element.
	 */
	public RewardMallElementV2 getRewardItem(String key) {
		RewardMallElementV2 rewardItem = null;
		
		String rewardsItemString = prefs.getString(key, null);
		if (rewardsItemString != null) {
			try {
				JSONObject rewardsObj = new JSONObject(rewardsItemString);
				RewardMallElementV2 parsedItem = new RewardMallElementV2();
				parsedItem.populateUsingJSONObject(rewardsObj);
				rewardItem = parsedItem;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return rewardItem;
	}
	
}
