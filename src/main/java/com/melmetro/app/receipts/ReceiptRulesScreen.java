/*
 * Shows the receipt-scanning rules for one location as a vertical list of tiles with a scan button
 * below. init stores the location id, createScreen builds the list and a disabled button, and the
 * first time the screen is shown it asks the adapter for a page. The adapter gets this screen as
 * its callback: getPageRequest builds each page request, and processResponse turns the reply into
 * locally built tiles around the server's tiles. processResponse also stores the chain id and
 * enables or dims the button against the weekly submission limit. onClick opens the scan screen
 * only after a chain id has been stored.
 */
package com.melmetro.app.receipts;

import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.melmetro.app.R;
import com.melmetro.app.activities.ReceiptScanActivity;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.feed.FeedRecyclerViewAdapter;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.products.ReceiptScansAdapter;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.url.URLDispatcher;
import com.melmetro.app.view.SKRecyclerView.SKRecyclerView;
import com.melmetro.app.view.recyclerView.SmoothScrollingLinearLayoutManager;
import com.melmetro.app.widget.SKButton;
import com.melmetro.app.widget.SKTextView;
import com.melmetro.fetchers.DataResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;

public class ReceiptRulesScreen extends AppScreen implements FeedRecyclerViewAdapter.IFeedRecyclerViewAdapterCallback, View.OnClickListener {

    private String locationId;

    private SKRecyclerView recyclerView;
    private ReceiptScansAdapter adapter;
    private URLDispatcher urlDispatcher;

    /**
     * Set only after fetchNextPage returns normally, so later shows of the screen do not request
     * the first page again.
     */
    private boolean firstFetchMade;

    private SKButton button;
    private SKTextView limitText;
    /**
     * Chain id from the last successful response; it stays null until then, and onClick ignores
     * taps while it is null.
     */
    private String chainId;

    /**
     * Tile types handed to the adapter; the three negative values are the types processResponse
     * gives to the header, earnings and terms tiles it builds itself.
     */
    private static final List<Integer> SupportedTileTypes = Arrays.asList(-34,
            -36,
            -37,
            22,
            44);
    private RelativeLayout mainView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void init (final ScreenGlobals screenGlobals, Map<String, String> parameters) {
        locationId = parameters.get("location_id");
        this.urlDispatcher = screenGlobals.urlDispatcherFactory.dispatcher();
    }

    @Override
    public View createScreen(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        setAppScreenTitle(R.string.receipt_rules_screen_title);
        this.mainView = (RelativeLayout) inflater.inflate(R.layout.receipt_rules_screen, null, false);
        recyclerView = (SKRecyclerView) mainView
                .findViewById(R.id.receipt_rules_items_recycler_view);

        // The screen is passed twice, once as the page callback and once as a second listener,
        // together with the tile types the adapter may show.
        this.adapter = new ReceiptScansAdapter(this.screenGlobals, this, this, this.recyclerView, SupportedTileTypes);
        this.adapter.removeDefaultItemDecoration();
        recyclerView.setAdapter(adapter);

        LinearLayoutManager layoutManager = new SmoothScrollingLinearLayoutManager(
                getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        button = (SKButton) mainView.findViewById(R.id.action_button);
        button.setOnClickListener(this);
        // The button stays disabled until processResponse has compared this week's submissions
        // with the weekly limit.
        button.setEnabled(false);

        return mainView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.adapter != null) {
            adapter.destroy();
        }
    }

    @Override
    public void onScreenDidShow() {
        super.onScreenDidShow();

        if (!this.firstFetchMade) {
            startRequest();
        }
    }

    /**
     * fetchNextPage can throw checked exceptions; they are rethrown unchecked, and firstFetchMade
     * stays false in that case.
     */
    private void startRequest() {
        try {
            this.adapter.fetchNextPage();
            this.firstFetchMade = true;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public IAPIObject getPageRequest(final String pageKey) {
        SKAPI.GetReceiptRulesForLocationRequest pageRequest = new SKAPI.GetReceiptRulesForLocationRequest();
        pageRequest.locationId = locationId;
        pageRequest.previousKickbateTilesPageKey = pageKey;
        return pageRequest;
    }

    @Override
    public FeedRecyclerViewAdapter.PageResponse processResponse(IAPIObject request, DataResponse result) {
        SKAPI.GetReceiptRulesForLocationResponse responseData = null;
        // Any other response type leaves responseData null, which makes the page count as failed
        // below.
        if (result.responseData != null && result.responseData instanceof SKAPI.GetReceiptRulesForLocationResponse) {
            responseData = (SKAPI.GetReceiptRulesForLocationResponse) result.responseData;
        }

        FeedRecyclerViewAdapter.PageResponse pageResponse = new FeedRecyclerViewAdapter.PageResponse();
        if (result.success && responseData != null) {
            pageResponse.status = FeedRecyclerViewAdapter.PageStatus.SUCCESS;
            this.chainId = responseData.chainId;
            // The final order is header, earnings rules, the server's kickbate tiles, then terms
            // and conditions, all given to the adapter through setTiles.
            TileInfoV2 headerTileInfo = new TileInfoV2();
            headerTileInfo.type = -34;
            headerTileInfo.chainName = responseData.chainName;

            TileInfoV2 whatYouCanEarnTileInfo = new TileInfoV2();
            whatYouCanEarnTileInfo.type = -36;
            whatYouCanEarnTileInfo.clientData().put("RULES", responseData.receiptRules);
            whatYouCanEarnTileInfo.chainImageUrl = responseData.chainLogoImageUrl;

            TileInfoV2 termsAndConditionTileInfo = new TileInfoV2();
            termsAndConditionTileInfo.type = -37;
            termsAndConditionTileInfo.clientData().put("LEARN_MORE",responseData.learnMoreWebview.url);
            termsAndConditionTileInfo.clientData().put("SHORT_TEXT", this.getString(R.string.receipt_rules_screen_restrictions_text));

            ArrayList<TileInfoV2> storeTiles = new ArrayList<TileInfoV2>();
            storeTiles.add(headerTileInfo);
            storeTiles.add(whatYouCanEarnTileInfo);
            storeTiles.addAll(responseData.kickbateTiles);
            storeTiles.add(termsAndConditionTileInfo);
            this.adapter.setTiles(storeTiles);

            int maxSubmissionsPerWeek = responseData.maxNumWeeklySubmissions;
            int currentSubmissions = responseData.numSubmissionsThisWeek;
            // Example: with a limit of 3 and 3 submissions this week, the limit text is shown, and
            // the button is disabled and drawn at 40% opacity; with 2 submissions it is enabled.
            if (currentSubmissions >= maxSubmissionsPerWeek) {
                limitText = (SKTextView) mainView.findViewById(R.id.limit_text);
                String limitString = getString(R.string.receipt_rules_screen_button_info_text, maxSubmissionsPerWeek);
                limitText.setText(limitString);
                limitText.setVisibility(View.VISIBLE);
                button.setEnabled(false);
                button.setAlpha(.4f);
            } else {
                button.setEnabled(true);
            }

            // tiles is left null because the tiles were already given to the adapter through
            // setTiles; the page key is returned for the next fetch.
            pageResponse.tiles = null;
            pageResponse.pageKey = responseData.kickbateTilesPageKey;
        } else {
            // A call that did not succeed, or a response of the wrong type, is reported as FAIL,
            // and the button stays as it was.
            pageResponse.status = FeedRecyclerViewAdapter.PageStatus.FAIL;
        }
        return pageResponse;
    }

    @Override
    public void onClick(View v) {
        // Taps before the first successful response do nothing; after that, the chain id and
        // location id are passed to the scan screen as parameters.
        if (this.chainId != null) {
            HashMap<String,String> params = new HashMap<String, String>();
            params.put("chain_id", chainId);
            params.put("location_id", locationId);
            goToActivityWithScreen(ReceiptScanActivity.class, ReceiptScanScreen.class, params);
        }
    }
}
