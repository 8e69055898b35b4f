/*
 * Shows the kicks activity screen: a header with available and all-time kick counts from the
 * profile points, and a paged, pull-to-refresh feed of activity tiles. The feed adapter calls
 * getPageRequest to build each page request and processResponse to turn the reply into tiles, a
 * page key and a status. startRequest turns the refresh spinner on and asks for the next page, and
 * processResponse turns it off. startRequest uses the adapter built in createScreen, so
 * createScreen must run before onScreenDidShow triggers the first fetch.
 */
package com.melmetro.app.kicksActivity;

import android.os.Bundle;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.application.ClientFlagsManager;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.feed.FeedRecyclerViewAdapter;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.points.ProfilePoints;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.util.FeatureFlagHelper;
import com.melmetro.app.util.NumberFormatter;
import com.melmetro.app.view.recyclerView.SKRecyclerView;
import com.melmetro.app.view.recyclerView.SmoothScrollingLinearLayoutManager;
import com.melmetro.app.widget.SKSwipeRefreshLayout;
import com.melmetro.fetchers.DataResponse;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.melmetro.app.fetchers.api.skapi.GetKicksActivitiesRequest;
import com.melmetro.app.fetchers.api.skapi.GetKicksActivitiesRequestV2;
import com.melmetro.app.fetchers.api.skapi.GetKicksActivitiesResponse;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;

public class KicksActivityScreen extends AppScreen implements FeedRecyclerViewAdapter.IFeedRecyclerViewAdapterCallback {

    private static final String LOG_TAG = KicksActivityScreen.class.getSimpleName();

    private LinearLayout mainView = null;
    /**
     * Set once a page request has been issued, so onScreenDidShow does not fetch again on later
     * showings.
     */
    private boolean firstFetchMade;
    private FeedRecyclerViewAdapter adapter;

    // 36 and 33 are the section header tile types
    private static final List<Integer> SupportedTileTypes = Arrays.asList(
            32,
            37,
            54,
            55,
            36,
            33,
            38,
            39,
            41,
            1005,
            -1,
            -2);

    private ClientFlagsManager manager;

    private ProfilePoints profilePoints = null;
    private SKRecyclerView recyclerView;
    private SKSwipeRefreshLayout pullToRefresh;

    @Override
    public void init(ScreenGlobals screenGlobals, Map<String, String> params) {
        this.profilePoints = screenGlobals.profilePoints;
        manager = screenGlobals.clientFlagsManager;
    }

    @Override
    public View createScreen(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        setAppScreenTitle(R.string.kicks_activity);

        // log params
        if (null != profilePoints) {
            // Double-brace initialization creates an anonymous HashMap subclass that holds a
            // reference to this screen, which is why it reaches profilePoints through
            // KicksActivityScreen.this.
            eventLogger.addScreenImpressionParams(new HashMap<String, Object>() {{
                // Reads profilePoints after the same null check used later in createScreen.
                put("count", KicksActivityScreen.this.profilePoints.getEscrowCoins());
            }});
        }

        // With a null parent, inflate does not apply the root's layout params; the caller places
        // the returned view.
        mainView = (LinearLayout) inflater.inflate(R.layout.kicks_activity_screen, null, false);

        pullToRefresh = (SKSwipeRefreshLayout) mainView.findViewById(R.id.pull_to_refresh);
        pullToRefresh.setEnabled(true);
        pullToRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The adapter field is assigned further down, but this listener only runs once a
                // refresh fires after createScreen. Clearing first means the list is rebuilt from
                // the fetched page rather than appended to.
                adapter.clear();

                startRequest();
            }
        });

        // Set up the RecyclerView.
        recyclerView = (SKRecyclerView) mainView.findViewById(R.id.kicks_activity_recycler_view);
        adapter = new FeedRecyclerViewAdapter(screenGlobals, this, this, recyclerView, SupportedTileTypes, null);

        // Remove the common feed horizontal rules
        adapter.removeDefaultItemDecoration();

        recyclerView.setAdapter(adapter);

        LinearLayoutManager layoutManager = new SmoothScrollingLinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.addModule(pullToRefresh);


        TextView kicksAvailable = (TextView) mainView.findViewById(R.id.kicks_activity_available_kicks_count);
        TextView kicksAllTime = (TextView) mainView.findViewById(R.id.kicks_activity_all_time_kicks_count);
        TextView kicksAvailableLabel = (TextView) mainView.findViewById(R.id.kicks_activity_available_kicks_label);
        TextView kicksAllTimeLabel = (TextView) mainView.findViewById(R.id.kicks_activity_all_time_kicks_label);

        if (null != profilePoints) {
            int coinsBalance = profilePoints.getCoinsBalance();
            int lifetimeCoins = profilePoints.getLifetimeCoins();
            kicksAvailable.setText(NumberFormatter.formatWholeNumber(coinsBalance));
            // The plural form is picked from the count, so counts such as 1 and 5 can get
            // different label forms.
            kicksAvailableLabel.setText(getContext().getResources().getQuantityString(R.plurals.common_caps_kick_amount_label, coinsBalance));
            kicksAllTime.setText(NumberFormatter.formatWholeNumber(lifetimeCoins));
            kicksAllTimeLabel.setText(getContext().getResources().getQuantityString(R.plurals.common_caps_kick_amount_label, lifetimeCoins));
        } else {
            kicksAvailable.setText("0");
            kicksAllTime.setText("0");
        }

        return mainView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // adapter is assigned only in createScreen, so a screen destroyed before that skips the
        // cleanup.
        if(null != adapter) {
            adapter.destroy();
        }
    }

    @Override
    public void onScreenDidShow() {
        super.onScreenDidShow();

        // Only fetch the first time the screen is shown.
        if (!firstFetchMade) {
            startRequest();
        }
    }

    private void endRequest() {
        if (null != pullToRefresh && pullToRefresh.isRefreshing()) {
            pullToRefresh.setRefreshing(false);
        }
    }

    private void startRequest() {
        try {
            // The spinner is also started here, so fetches not started by a swipe, such as the
            // first one, show it too; during a swipe it is already on.
            if (null != pullToRefresh && !pullToRefresh.isRefreshing()) {
                pullToRefresh.setRefreshing(true);
            }
            adapter.fetchNextPage();
            // Set only after fetchNextPage returns without throwing, so a failed first attempt
            // lets the next onScreenDidShow try again.
            firstFetchMade = true;
        } catch (Exception e) {
            endRequest();
            throw new RuntimeException(e);
        }
    }

    /* IFeedRecyclerViewAdapterCallback implementations */

    @Override
    public IAPIObject getPageRequest(String pageKey) {
        IAPIObject pageRequest;

        // The feature flag picks between the two request classes. Both receive the page key
        // exactly as the adapter passes it.
        if (FeatureFlagHelper.useKicksActivityV2(manager)) {
            pageRequest = new GetKicksActivitiesRequestV2();
            ((GetKicksActivitiesRequestV2)pageRequest).previousPageKey = pageKey;
        } else {
            pageRequest = new GetKicksActivitiesRequest();
            ((GetKicksActivitiesRequest) pageRequest).previousPageKey = pageKey;
        }

        return pageRequest;
    }

    @Override
    public FeedRecyclerViewAdapter.PageResponse processResponse(IAPIObject skRequest, DataResponse response) {
        try {
            GetKicksActivitiesResponse responseData = null;

            // Response data of any type other than GetKicksActivitiesResponse is treated as
            // missing.
            if (null != response.responseData && response.responseData instanceof GetKicksActivitiesResponse) {
                responseData = (GetKicksActivitiesResponse) response.responseData;
            }

            FeedRecyclerViewAdapter.PageResponse pageResponse = new FeedRecyclerViewAdapter.PageResponse();

            // A failed call or missing data gives FAIL_RELOAD, with no tiles or page key set.
            if (!response.success || null == responseData) {
                pageResponse.status = FeedRecyclerViewAdapter.PageStatus.FAIL_RELOAD;
            } else {
                pageResponse.status = FeedRecyclerViewAdapter.PageStatus.SUCCESS;
                pageResponse.tiles = responseData.kicksActivities;
                pageResponse.pageKey = responseData.pageKey;

                // Alternate layout versions to mimic the desired behavior where no extra horizontal rules
                // appear after header items

                boolean previousTileWasHeader = false;

                // Header tiles (36 or 33) set the flag and keep their own layout version. The
                // first non-header tile after a header gets the version without a top rule and
                // clears the flag, and all other tiles get the version with one. For example,
                // types 36, 32, 37 give 32 no rule and 37 a rule. The flag starts false on each
                // page.
                for(TileInfoV2 tile : pageResponse.tiles) {
                    if(tile.type == 36 || tile.type == 33) {
                        previousTileWasHeader = true;
                        continue;
                    } else {
                        if (previousTileWasHeader == true) {
                            tile.layoutVersion = ITEM_LAYOUT_VERSION_WITHOUT_TOP_HR;
                            previousTileWasHeader = false;
                        } else {
                            tile.layoutVersion = ITEM_LAYOUT_VERSION_WITH_TOP_HR;
                        }

                    }
                }
            }

            return pageResponse;
        } finally {
            // Runs on success, failure and exception alike, so processing any response stops the
            // spinner that startRequest started.
            endRequest();
        }
    }

    /**
     * Set on each non-header tile in processResponse to choose between the item layouts without
     * and with a top horizontal rule.
     */
    public static final int ITEM_LAYOUT_VERSION_WITHOUT_TOP_HR = -40;
    public static final int ITEM_LAYOUT_VERSION_WITH_TOP_HR = -20;
}
