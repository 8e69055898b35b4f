/*
 * Fetches the buy-and-collect programs list through APIManager and caches the last successful
 * response for the getters. The outcome is posted as the BUY_AND_COLLECT_LIST_FETCH_COMPLETE
 * event, carrying FETCH_SUCCEEDED and, on failure, FAILURE_RESPONSE with the raw DataResponse. At
 * most one request is tracked in listReq, and destroy cancels it and clears all cached state.
 */
package com.melmetro.app.controllers;

import com.melmetro.app.application.AlertViewFactory;
import com.melmetro.app.fetchers.DataResponse;
import com.melmetro.app.fetchers.api.APIManager;
import com.melmetro.app.fetchers.api.IAPICallback;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.util.NotificationCenter;

import java.util.ArrayList;
import java.util.HashMap;
import com.melmetro.app.fetchers.api.skapi.BuyAndCollectEnrolledCard;

public class BCListDataSource implements IAPICallback {
	
	public static final String BUY_AND_COLLECT_LIST_FETCH_COMPLETE = "BuyAndCollectListFetchComplete";
	public static final String FAILURE_RESPONSE = "FAILURE_RESPONSE";
	public static final String FETCH_SUCCEEDED = "FetchSucceeded";

	SKAPI.BuyAndCollectProgramsListRequestV2 listReq;
	SKAPI.BuyAndCollectProgramsListResponse listResp;
	
	/**
	 * Updated only by a successful fetch containing a row with the matching program id; otherwise
	 * the previous value stays until destroy resets it.
	 */
	boolean canEnrollVisa = false;
	boolean canEnrollMasterCard = false;
	
	APIManager apiManager;
	AlertViewFactory alertFactory;
	NotificationCenter notifCenter;

	public BCListDataSource(APIManager apiManager,
							AlertViewFactory alertFactory,
							NotificationCenter notifCenter) {
		
		this.apiManager = apiManager;
		this.alertFactory = alertFactory;
		this.notifCenter = notifCenter;
	}	
	
	public void fetchBuyAndCollectPrograms()
	{
		// Cancelling the old request, together with the identity check in completedResponse, keeps
		// a late reply to it from overwriting newer data.
		if (listReq != null)
			apiManager.cancel(listReq, this);
		
		listReq = new SKAPI.BuyAndCollectProgramsListRequestV2();
		apiManager.fetch(listReq, this);
	}
	
	public SKAPI.BuyAndCollectProgramsListResponse getListData() {
		
		return listResp;
	}
	
	public boolean canEnrollVisa() {
	
		return canEnrollVisa;
	}

	public boolean canEnrollMasterCard() {
		
		return canEnrollMasterCard;
	}
	
	public boolean enrolledAccountsExist() {
		
		return listResp != null && listResp.enrolledCards != null && listResp.enrolledCards.size() > 0;
	}
	
	public ArrayList<Integer> enrolledLoyaltyPrograms() {
		
		// Returns null rather than an empty list when there are no cards; ids are de-duplicated in
		// first-seen order, e.g. cards with programs 8, 10, 8 give [8, 10].
		ArrayList<Integer> enrolledLoyaltyPrograms = null;
		if (listResp != null && listResp.enrolledCards != null && listResp.enrolledCards.size() > 0) {
			
			enrolledLoyaltyPrograms = new ArrayList<Integer>();
			for (BuyAndCollectEnrolledCard card : listResp.enrolledCards)
				if (!enrolledLoyaltyPrograms.contains(card.loyaltyProgramId))
					enrolledLoyaltyPrograms.add(card.loyaltyProgramId);
		}
		
		return enrolledLoyaltyPrograms;
	}
	
	public void markProgramUnenrolled(SKAPI.BuyAndCollectListRow row) {
		
		// Only the in-memory row is changed; no request is sent.
		if (row.enrolledAccounts != null)
			row.enrolledAccounts.clear();
	}
	
	public void markAllProgramsUnenrolled() {
		
		// Requires a prior successful fetch so that listResp is set; afterwards
		// enrolledAccountsExist returns false.
		if (listResp.enrolledCards != null)
			listResp.enrolledCards.clear();
	}
	
	public void destroy() {
		
		if (listReq != null)
			apiManager.cancel(listReq, this);
		listReq = null;
		listResp = null;
		canEnrollMasterCard = false;
		canEnrollVisa = false;
	}

	/**
	 * Intermediate responses are ignored; all handling happens at completion.
	 */
	@Override
	public void receivedResponse(IAPIObject request, DataResponse response) {}

	@Override
	public void completedResponse(IAPIObject request, DataResponse response) {
		
		// Replies to cancelled or unrelated requests are dropped without notifying.
		if (request != listReq)
			return;
		
		boolean fetchSucceeded = false;
		HashMap<String, Object> fetchInfo = new HashMap<String, Object>();

		// On failure listResp keeps its previous value, so getters still return the last good
		// list.
		if (response.success && response.responseData != null) {
			
			fetchSucceeded = true;
			listResp = (SKAPI.BuyAndCollectProgramsListResponse) response.responseData;

			if (listResp != null && listResp.rows != null) {
				for (SKAPI.BuyAndCollectListRow row : listResp.rows) {
					// For example 2 cards enrolled with a maximum of 3 gives true, and 3 of 3
					// gives false.
					boolean canEnroll = row.numCardsCurrentlyEnrolled < row.maxCards;
					// If several rows share an id, the last one decides the flag.
					if (row.loyaltyProgramId == 8)
						canEnrollVisa = canEnroll;
					else if (row.loyaltyProgramId == 10)
						canEnrollMasterCard = canEnroll;				
				}
			}
		}
		else
			fetchInfo.put(FAILURE_RESPONSE, response);

		// Cleared before notifying so a listener can start a new fetch without cancelling this
		// finished request.
		listReq = null;
		fetchInfo.put(FETCH_SUCCEEDED, fetchSucceeded);
		notifCenter.notifyEvent(BUY_AND_COLLECT_LIST_FETCH_COMPLETE, fetchInfo);
	}

}
