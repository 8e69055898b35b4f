/*
 * Keeps a per-item saved or unsaved flag on the client and syncs it with the server through save
 * or unsave requests that subclasses build and recognise. A toggle flips the local flag and
 * notifies observers at once, then sends a request. If a request for that item is already in
 * flight, it queues the new one instead, so each item has at most one request outstanding and at
 * most one waiting. completedResponse sends the queued request after a success, or reverts the
 * flag and notifies again after a failure. A change of user account cancels in-flight requests and
 * drops all state.
 */
package com.melmetro.app.application;

import com.melmetro.app.fetchers.DataResponse;
import com.melmetro.app.fetchers.api.APIManager;
import com.melmetro.app.fetchers.api.IAPICallback;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.util.INotificationObserver;
import com.melmetro.app.util.NotificationCenter;

import java.util.HashMap;

public abstract class UserSavedStateDataSource implements IAPICallback,
		INotificationObserver {

	public static final String ITEM_ID_KEY = "itemIdKey";
	public static final String ITEM_SAVE_STATE_KEY = "itemSaveStateKey";
	public static final String ITEM_SAVE_STATE_UPDATED_DUE_TO_FAILURE_KEY = "itemSaveStateUpdatedDueToFailure";

	protected APIManager apiManager;
	protected NotificationCenter notificationCenter;

	/**
	 * Local overrides of the save state; items absent here fall back to the default that the
	 * caller passes in.
	 */
	private HashMap<String, Boolean> itemIdToSaveState;

	/**
	 * Per item, holds the request being sent and at most one request waiting behind it; an entry
	 * exists only while a request for that item is in flight.
	 */
	private HashMap<String, PendingRequests> itemIdToPendingRequests;

	public static class PendingRequests {
		public IAPIObject inFlightRequest;
		public IAPIObject queuedRequest;
	}

	public UserSavedStateDataSource(APIManager apiManager,
			NotificationCenter notificationCenter) {
		this.apiManager = apiManager;
		this.notificationCenter = notificationCenter;

		itemIdToSaveState = new HashMap<String, Boolean>();
		itemIdToPendingRequests = new HashMap<String, PendingRequests>();

		notificationCenter.addObserver(this,
				"UserAccountIdChangedEvent");
	}

	public void clear() {
		itemIdToSaveState.clear();
		itemIdToPendingRequests.clear();
	}

	public boolean getSaveStateForItem(String itemId, boolean defaultSaveState) {
		boolean isSaved = defaultSaveState;
		// An item with no entry yet reports the caller's default, so the first toggle flips that
		// default.
		if (itemIdToSaveState.containsKey(itemId)) {
			isSaved = itemIdToSaveState.get(itemId);
		}
		return isSaved;
	}

	/**
	 * Subclasses can override this to treat a successful, non-null response as a failure; the base
	 * version never does.
	 */
	protected boolean didResponseFail(DataResponse response) {
		return false;
	}

	public void toggleItemSaveState(String itemId, boolean defaultSaveState) {
		boolean currentSaveState = getSaveStateForItem(itemId, defaultSaveState);

		boolean newSaveState = !currentSaveState;
		// The local state and notification change before the request is even built, so observers
		// see the new state before the server answers.
		itemIdToSaveState.put(itemId, newSaveState);
		notifyItemSaveStateUpdated(itemId, newSaveState, false);

		IAPIObject request = createSaveOrUnsaveRequest(itemId, newSaveState);

		if (itemIdToPendingRequests.containsKey(itemId)) {
			PendingRequests pendingRequests = itemIdToPendingRequests
					.get(itemId);
			// With a request already waiting, toggling back cancels it. For example, with a save
			// in flight and an unsave queued, toggling to save drops the unsave, since the
			// in-flight save already yields that state. A queued request that matches the new
			// state is kept as is.
			if (pendingRequests.queuedRequest != null) {
				if (isRequestSaving(pendingRequests.queuedRequest) != newSaveState) {
					pendingRequests.queuedRequest = null;
				}
			} else {
				// Only the first toggle during a flight is queued; its request is sent when the
				// in-flight one succeeds.
				pendingRequests.queuedRequest = request;
			}
		} else {
			PendingRequests pendingRequests = new PendingRequests();
			pendingRequests.inFlightRequest = request;
			itemIdToPendingRequests.put(itemId, pendingRequests);
			apiManager.fetch(pendingRequests.inFlightRequest, this);
		}
	}

	/**
	 * Returning null, as here, makes maybeNotifyItemSaveCompleted skip its event.
	 */
	protected String getSaveRequestCompletedNotificationEvent() {
		return null;
	}

	protected abstract String getSaveUpdatedNotificationEvent();

	protected abstract IAPIObject createSaveOrUnsaveRequest(String itemId,
			boolean isSaving);

	protected abstract boolean isSaveOrUnsaveRequest(IAPIObject request);

	protected abstract String getRequestItemId(IAPIObject request);

	protected abstract boolean isRequestSaving(IAPIObject request);

	private void notifyItemSaveStateUpdated(String itemId,
			boolean saveStateValue, boolean saveStateUpdatedDueToFailure) {
		// notify that the user has saved or unsaved the given deal with the
		// given item id
		HashMap<String, Object> args = new HashMap<String, Object>();
		args.put(ITEM_ID_KEY, itemId);
		args.put(ITEM_SAVE_STATE_KEY, saveStateValue);
		args.put(ITEM_SAVE_STATE_UPDATED_DUE_TO_FAILURE_KEY,
				saveStateUpdatedDueToFailure);

		notificationCenter
				.notifyEvent(getSaveUpdatedNotificationEvent(), args);
	}

	private void maybeNotifyItemSaveCompleted(String itemId) {
		// notify that saving the item has completed
		String event = getSaveRequestCompletedNotificationEvent();

		if (event != null) {
			HashMap<String, Object> args = new HashMap<String, Object>();
			args.put(ITEM_ID_KEY, itemId);
			notificationCenter.notifyEvent(event, args);
		}
	}

	@Override
	public void onNotification(String notification, HashMap<String, Object> data) {
		// Cancels each item's in-flight request, then empties both maps, so the next account
		// starts from caller defaults with no pending requests.
		if (notification.equals("UserAccountIdChangedEvent")) {
			for (String dealId : itemIdToPendingRequests.keySet()) {
				PendingRequests pendingRequests = itemIdToPendingRequests
						.get(dealId);
				if (pendingRequests.inFlightRequest != null) {
					apiManager.cancel(pendingRequests.inFlightRequest, this);
				}
			}
			itemIdToPendingRequests.clear();
			clear();
		}
	}

	@Override
	public void receivedResponse(IAPIObject request, DataResponse response) {
		// do nothing
	}

	@Override
	public void completedResponse(IAPIObject request, DataResponse response) {
		// Responses for other request types passed to this callback are ignored.
		if (isSaveOrUnsaveRequest(request)) {
			String itemId = getRequestItemId(request);
			PendingRequests pendingRequests = itemIdToPendingRequests
					.get(itemId);
			boolean saveRequested = isRequestSaving(request);

			// If we didn't receive a successful response, we should just
			// revert to the previous state.
			if (!response.success || response.responseData == null
					|| didResponseFail(response)) {
				/*
				 * only notify if this is the last in flight request. Example:
				 * user requested save and then toggled the save button - after
				 * we get the end result, it's not correct to alert the user of
				 * every temporary change in save state.
				 */
				if (pendingRequests != null && pendingRequests.queuedRequest == null) {
					boolean revertSaveState = !saveRequested;
					itemIdToSaveState.put(itemId, revertSaveState);
					notifyItemSaveStateUpdated(itemId, revertSaveState, true);
				}
				// On failure the entry is removed together with any queued request, so the next
				// toggle starts a fresh in-flight request.
				itemIdToPendingRequests.remove(itemId);
			} else {
				maybeNotifyItemSaveCompleted(itemId);

				// After a success the local flag is written only when missing, so a toggle made
				// while this request was in flight is not overwritten.
				if (!itemIdToSaveState.containsKey(itemId)) {
					itemIdToSaveState.put(itemId, saveRequested);
				}

				if (pendingRequests == null) {
					return;
				}

				// send over queued request
				pendingRequests.inFlightRequest = pendingRequests.queuedRequest;
				pendingRequests.queuedRequest = null;

				if (pendingRequests.inFlightRequest != null) {
					apiManager.fetch(pendingRequests.inFlightRequest, this);
				} else {
					itemIdToPendingRequests.remove(itemId);
				}
			}
		}
	}
}
