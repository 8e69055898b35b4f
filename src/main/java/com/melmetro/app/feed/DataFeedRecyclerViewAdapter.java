/*
 * Adds paged loading to the feed adapter through a PageLoader. startFetch builds an ApiPageLoader
 * or GPSFailbackDataFetcher from the page source's base request. The loader calls onPageRequested
 * before each request and onPageLoaded with the result. handlePageResponse then appends tiles, or
 * adds footer, progress or no-content tiles on failure. With fetcher type None, paging falls back
 * to the superclass's fetchPage. refresh parks the current loader in pendingFetcher, where it
 * stays until the new first page succeeds (dropped) or fails (restored).
 */
package com.melmetro.app.feed;

import com.melmetro.app.application.AppConfig;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.feed.feedfetcher.GPSFailbackDataFetcher;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;
import com.melmetro.app.logging.ViewabilityListener;
import app.paging.ApiPageLoader;
import app.paging.PageListener;
import app.paging.PageLoader;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.util.FeatureFlagHelper;
import com.melmetro.app.util.NullUtils;
import com.melmetro.app.view.recyclerView.SKRecyclerView;
import network.ApiResponse2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class DataFeedRecyclerViewAdapter extends FeedRecyclerViewAdapter implements PageListener
{
	public enum DataFetcherType {
		None,
		Simple,
		GPSFailback
	}

	public interface FetchListener extends FeedRecyclerViewAdapter.PageSource {
		public void onFetchRequested(DataFeedRecyclerViewAdapter source, IAPIObject fetchRequest);
	}

	// the fetch listener of the screens written against the older adapter
	public interface IDataFeedRecyclerViewAdapterCallback extends FeedRecyclerViewAdapter.IFeedRecyclerViewAdapterCallback {
		public void onPreFetch(DataFeedRecyclerViewAdapter adapter, IAPIObject request);
	}

	public WeakReference<FetchListener> _callbackRef;
	public WeakReference<IDataFeedRecyclerViewAdapterCallback> _olderCallbackRef;
	public PageLoader currentFetcher;

	public DataFetcherType _fetcherType;
	public int _gpsFailbackBucketSize;

	// callback: a FetchListener or an IDataFeedRecyclerViewAdapterCallback
	public DataFeedRecyclerViewAdapter(ScreenGlobals appDeps, AppScreen appScreen, Object callback, SKRecyclerView recyclerView, Collection<Integer> supportedTileTypes, ArrayList<ViewabilityListener> additionalUserEventCoordinators, DataFetcherType defaultFetcherType) {
		super(appDeps, appScreen, callback, recyclerView, supportedTileTypes, additionalUserEventCoordinators);
		// The callback may implement either interface; each reference holds null when it does not,
		// and onPageRequested uses the FetchListener first.
		_callbackRef = new WeakReference<DataFeedRecyclerViewAdapter.FetchListener>(callback instanceof FetchListener ? (FetchListener) callback : null);
		_olderCallbackRef = new WeakReference<IDataFeedRecyclerViewAdapterCallback>(callback instanceof IDataFeedRecyclerViewAdapterCallback ? (IDataFeedRecyclerViewAdapterCallback) callback : null);

		// With the feature flag off, GPSFailback is downgraded to Simple here, so the rest of the
		// class never builds a GPS loader.
		if (!FeatureFlagHelper.isGpsFailbackForStoresEnabled() && defaultFetcherType == DataFetcherType.GPSFailback) {
			_fetcherType = DataFetcherType.Simple;
		} else {
			_fetcherType = defaultFetcherType;
		}

		if (_fetcherType == DataFetcherType.GPSFailback) {
			// Read only for GPS failback; for other types the bucket size stays 0.
			_gpsFailbackBucketSize = AppConfig.getCurrent().gpsFailbackBucketSizeInMeters;
		}
	}

	@Override
	public void pauseScrollTracking() {
		super.pauseScrollTracking();
		if (currentFetcher != null) {
			// The loader is cancelled but kept, so a later startFetch resumes it with loadNext
			// rather than building a new one.
			currentFetcher.cancel();
		}
	}

	@Override
	public void cancelPendingRequest() {
		// Only a loader still in flight is dropped; an idle loader is kept with its page state.
		// pendingFetcher is cleared too, so a later failure cannot restore it.
		if (currentFetcher != null && currentFetcher.isLoading()) {
			currentFetcher.cancel();
			currentFetcher = null;
		}

		pendingFetcher = null;
		super.cancelPendingRequest();
	}

	public final void startFetch(boolean autofetching) {
		// While a saved response is waiting to be handled, no new page is fetched.
		if (pendingResponse != null) {
			return;
		}

		if (null == currentFetcher) {
			switch (_fetcherType) {
				case GPSFailback: {
					// pageSourceRef.get() is assumed non-null; fetchPage and refresh check it
					// first. A null base request fetches nothing and leaves currentFetcher null.
					IAPIObject baseRequest = pageSourceRef.get().createRequest(null);
					if (null == baseRequest) {
						return;
					}
					currentFetcher = new GPSFailbackDataFetcher(baseRequest, this, _gpsFailbackBucketSize);
					break;
				}
				case Simple: {
					IAPIObject baseRequest = pageSourceRef.get().createRequest(null);
					if (null == baseRequest) {
						return;
					}
					currentFetcher = new ApiPageLoader(baseRequest, this);
					break;
				}
			}
		}

		// Reached only for type None, since the switch has no case for it.
		if (currentFetcher == null) {
			super.fetchPage(autofetching);
		} else {
			currentFetcher.loadNext();
		}
	}

	@Override
	public void fetchPage(boolean autoFetch) {
		if (this.pageSourceRef != null && this.pageSourceRef.get() != null) {
			setAutoFetching(autoFetch);
			startFetch(isAutoFetching());
		}
	}

	@Override
	public void release() {
		if (currentFetcher != null) {
			currentFetcher.cancel();
		}
		super.release();
	}

	public PageLoader pendingFetcher;

	@Override
	public void handlePageResponse(PageResponse response) {
		// SUCCESS_CLEAR empties the existing tiles before the new ones are appended.
		if (response.status == PageStatus.SUCCESS ||
			response.status == PageStatus.SUCCESS_CLEAR) {

			pendingFetcher = null;

			if (response.status == PageStatus.SUCCESS_CLEAR) {
				super.clear();
			}

			// save next page state
			pageKey = response.pageKey;

			// Example: manual fetching, pageKey "p2" and 10 tiles gives 11 tiles, the last a type
			// -1 placeholder. Autofetching, an empty or null key, or no tiles adds none.
			// response.tiles itself is modified.
			if (!isAutoFetching() && response.pageKey != null && response.pageKey.length() > 0) {

				if (response.tiles != null && !response.tiles.isEmpty()) {
					// a tile of type -1 is appended when another page follows
					TileInfoV2 endPlaceholder = new TileInfoV2();
					endPlaceholder.type = -1;
					response.tiles.add(endPlaceholder);
				}
			}

			// response.tiles must be non-null on success, since it is copied here.
			ArrayList<TileInfoV2> tiles = new ArrayList<TileInfoV2>(response.tiles);
			appendTiles(tiles);
		} else {
			if (pendingFetcher != null) {
				// restore the loader that was set aside by a refresh so it generates the next request
				currentFetcher = pendingFetcher;
				pendingFetcher = null;
			}

			// Failure tiles are added only when not autofetching; an autofetch failure leaves the
			// list as it is.
			if (!isAutoFetching()) {
				if (response.status == PageStatus.FAIL_RELOAD) {
					addFooterTile();
				} else if (response.status == PageStatus.FAIL_OFFLINE_EDUCATION) {
					addProgressTile();
				} else if (response.status == PageStatus.NO_CONTENT) {
					addNoContentTile(response.noContentMessage);
				}
			}

		}
	}

	@Override
	public boolean hasPendingRequest()
	{
		// When a loader exists, its loading state alone decides; the superclass's pending state is
		// not consulted.
		if (null != currentFetcher)
		{
			return currentFetcher.isLoading();
		}

		return super.hasPendingRequest();
	}

	@Override
	public void refresh()
	{
		if (pageSourceRef != null && pageSourceRef.get() != null) {
			// Type None uses the superclass refresh. Otherwise a new loader is built from a fresh
			// base request, and the old one waits in pendingFetcher for handlePageResponse.
			if (_fetcherType == DataFetcherType.None) {
				super.refresh();
			} else {
				if (currentFetcher != null) {
					currentFetcher.cancel();
					pendingFetcher = currentFetcher;
					currentFetcher = null;
				}

				startFetch(false);
			}
		}
	}

	public boolean isGpsFailbackOffline() {
		if (!FeatureFlagHelper.isGpsFailbackForStoresEnabled()) {
			return false;
		}
		// The cast fails if currentFetcher is not a GPSFailbackDataFetcher, and it reports false
		// when no loader exists yet.
		return _fetcherType == DataFetcherType.GPSFailback && currentFetcher != null && ((GPSFailbackDataFetcher) currentFetcher).getMode() == GPSFailbackDataFetcher.GPSFailbackDataFetcherMode.Offline;
	}

	@Override
	public void clear() {
		// Drops a loader that is still loading, and the parked one, before the tiles are cleared.
		cancelPendingRequest();
		super.clear();
	}

	@Override
	public void onPageRequested(PageLoader loader, IAPIObject request) {
		// When the callback implements both interfaces, only onFetchRequested is called.
		if (!NullUtils.isReferenceCleared(_callbackRef)) {
			_callbackRef.get().onFetchRequested(this, request);
		} else if (!NullUtils.isReferenceCleared(_olderCallbackRef)) {
			_olderCallbackRef.get().onPreFetch(this, request);
		}
	}

	@Override
	public void onPageLoaded(
			PageLoader loader, IAPIObject request, ApiResponse2 response) {

		// If the page source has been released, the response is dropped and the spinner tile is
		// left in place.
		if (this.pageSourceRef == null || this.pageSourceRef.get() == null) {
			return;
		}

		removeSpinnerTile();

		// generate wrapped response
		PageResponse wrappedResponse = pageSourceRef.get().handleResponse(request, response);

		// while page responses are being saved, keep this one pending instead of handling it
		if (savePageResponse) {
			pendingResponse = wrappedResponse;
		} else {
			handlePageResponse(wrappedResponse);
		}
	}
}
