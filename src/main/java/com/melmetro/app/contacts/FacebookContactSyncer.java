/*
 * Copies the user's Facebook friends into the contacts database as contacts keyed by Facebook id.
 * syncFbData fetches the first page of /me/friends synchronously and saves it inside a database
 * transaction. Each later page is requested asynchronously through fbCallback, which calls
 * saveResponse again. Every page adds the row ids it touches to the shared seenIds set. On the
 * page with no next link, seenIds is passed to deleteUnseenRowIds and then dropped. A stored
 * timestamp limits runs to one per 14 days, and a successful Facebook connect starts a run.
 */
package com.melmetro.app.contacts;

import android.database.Cursor;
import android.os.Bundle;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphObject;
import com.melmetro.app.application.AppPreferences;
import com.melmetro.app.controllers.IFBConnectControllerCallback;

import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookContactSyncer implements IFBConnectControllerCallback {
	public static final String FINISH_FB_SYNC = "finishFbSync";
	private SKContactsDatabase skContactsDatabase;
	private AppPreferences appPreferences;
	/**
	 * Row ids inserted or updated during the current run. A new set is made per run and shared by
	 * every page, and it is nulled once the last page has been handled.
	 */
	private HashSet<Long> seenIds;

	public FacebookContactSyncer(SKContactsDatabase skContactsDatabase, AppPreferences appPreferences) {
		this.skContactsDatabase = skContactsDatabase;
		this.appPreferences = appPreferences;
	}
	
	// Sync at most once every 14 days
	private boolean shouldSync() {
		Long currentTimestamp = System.currentTimeMillis();
		// 14 days in milliseconds: 14 × 24 × 60 × 60 × 1000 = 1,209,600,000.
		Long minSyncTimestamp = currentTimestamp - 1209600000L;
		// Strictly older than the cutoff; a sync exactly 14 days ago does not yet qualify.
		return appPreferences.getLastFbContactSyncTimestamp() < minSyncTimestamp;
	}

	public void syncFbData() {
		if (!shouldSync()) {
			return;
		}
		Session session = Session.getActiveSession();
		if (session != null) {
			Bundle params = new Bundle();
			Request request = new Request(session, "/me/friends", params, HttpMethod.GET);
			// Blocks the calling thread until the first page arrives.
			Response response = request.executeAndWait();
			seenIds = new HashSet<Long>();
			skContactsDatabase.startTransaction();
			saveResponse(response, true);
			skContactsDatabase.stopTransaction();
			// The timestamp is only stamped when the first response carried data, so a failed
			// request leaves the throttle open and the next call tries again.
			if (response.getGraphObject() != null) {
				appPreferences.setLastFbContactSyncTimestamp(System.currentTimeMillis());
			}
		}
	}
	
	
	/**
	 * Handles every page after the first; passing true keeps following paging.next until the last
	 * page.
	 */
	private Request.Callback fbCallback = new Request.Callback() {
		@Override
		public void onCompleted(Response response) {
			saveResponse(response, true);
		}
	};
	
	// shouldPullNext determines whether to pull the next page of data or not
	private void saveResponse(Response response, Boolean shouldPullNext){
		GraphObject graphObject = response.getGraphObject();
		if (graphObject != null) {
			JSONObject jsonObject = graphObject.getInnerJSONObject();
			try {
				JSONArray array = jsonObject.getJSONArray("data");
				for (int i = 0; i < array.length(); i++) {
					JSONObject row = array.getJSONObject(i);
					String fbId = row.getString("id");
					// Splits on single spaces and keeps only the first and last words. "Ann Marie
					// Lee" gives first "Ann" and last "Lee"; "Cher" gives "Cher" and an empty last
					// name.
					String[] names = row.getString("name").split(" ");
					// If there is some problem saving the names, the user should still be synced
					String firstName = "";
					String lastName = "";
					if (names.length > 0) {
						firstName = names[0];
					}
					if (names.length > 1) {
						lastName = names[names.length - 1];
					}
					Long deviceId = null;
					// Type 2 must match the lookup below, which finds existing Facebook rows by
					// (fbId, 2). Source 1 is also the source passed to deleteUnseenRowIds.
					Integer contactDataType = 2;
					String contactData = fbId;
					Double recommendationScore = null;
					Long melmetroId = Long.parseLong(fbId);
					Integer source = 1;
					String imgUrl = null;	
					
					Cursor cursor = skContactsDatabase.getCursorForContactData(fbId, 2);
					// No matching row means insert. Otherwise update in place, carrying over the
					// row's stored recommendation score, user id and image URL so a resync does
					// not overwrite them.
					if (cursor == null || !cursor.moveToFirst()) {
						Long rowId = skContactsDatabase.insertRow(deviceId, melmetroId, firstName, lastName, contactDataType, source, contactData, recommendationScore, null, null, imgUrl);
						seenIds.add(rowId);
					} else {
						Long rowId =  SKContactsDatabaseUtils.getRowId(cursor);
						recommendationScore = SKContactsDatabaseUtils.getRecommendationScore(cursor);
						Long melmetroUserId = SKContactsDatabaseUtils.getMelmetroUserId(cursor);
						String melmetroImgUrl = SKContactsDatabaseUtils.getMelmetroImgUrl(cursor);
						skContactsDatabase.updateRow(rowId, deviceId, melmetroId, firstName, lastName, contactDataType, source, contactData, recommendationScore, null, melmetroUserId, melmetroImgUrl);
						seenIds.add(rowId);
					}
					// Closed per friend so a long list does not hold one cursor open per row.
					if (cursor != null) {
						cursor.close();
					}
				}			
				// Getting the next url
				if (shouldPullNext && jsonObject.has("paging") && jsonObject.getJSONObject("paging").has("next")) {
					String next = jsonObject.getJSONObject("paging").getString("next");
					// Drops the first 27 characters of the next URL and keeps the rest, which is
					// then passed on as the request path.
					next = next.substring(27, next.length());
					
					if (next == null) {
						return;
					}
					// Strip out the schema and host and pass in only the path because that is what executeGraphPathRequestAsync is looking for
					Request.executeGraphPathRequestAsync(Session.getActiveSession(), next, fbCallback);
				} else {
					// Reached only on the final page, or when paging is turned off. It hands the
					// collected ids and source 1 to deleteUnseenRowIds.
					skContactsDatabase.deleteUnseenRowIds(seenIds, 1);
					seenIds = null;
				}
				
			} catch (JSONException e) {
				// A malformed page stops processing there: no next page is requested and no
				// deletion runs.
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onFacebookConnectSuccess(String fbAccessToken) {
		// The token is ignored; syncFbData reads the active Session instead.
		syncFbData();
	}

	@Override
	public void onFacebookConnectFailure() {}

}
