/*
 * Shows the same receipt rules as a tile list, but this version uses a category-jump adapter that
 * loads its own pages and reports back through onTilesLoaded. The extras map passed there carries
 * the weekly submission counts and the chain id, and these drive the button and the limit text as
 * in the first version. A CategoryJumper over the list tracks the tiles of type 48, which are
 * marked as categories. checkJumpHeaderTile keeps a single type -40 header tile at index 2 while
 * the category list is visible. createScreen must run before onScreenDidShow, because startRequest
 * uses the adapter built there.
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
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.products.CategoryJumper;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.url.URLDispatcher;
import com.melmetro.app.view.SKRecyclerView.SKRecyclerView;
import com.melmetro.app.view.recyclerView.SmoothScrollingLinearLayoutManager;
import com.melmetro.app.widget.SKButton;
import com.melmetro.app.widget.SKTextView;

import app.receipts.categoryjump.GenericCategoryJumpAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;

public class ReceiptRulesScreenV2 extends AppScreen implements View.OnClickListener, JumpCapableScreen {

    private String locationId;

    private SKRecyclerView recyclerView;
    private GenericCategoryJumpAdapter adapter;
    private URLDispatcher urlDispatcher;

    private boolean firstFetchMade = false;

    private SKButton button;
    private String chainId; 
    /**
     * Includes -40, the jump header tile this screen inserts itself, and 48, which createScreen
     * marks as the category tile type.
     */
    private static final List<Integer> supportedTileTypes = Arrays.asList(-1,
            -2,
            -34,
            -36,
            -37,
            -40,
            22,
            48,
            44);
    private RelativeLayout mainView;
    private CategoryJumper categoryJumperController;
    /**
     * The jump header tile currently in use, kept so it can be inserted again; it is reset to null
     * whenever the category list is hidden.
     */
    private TileInfoV2 jumpHeader;

    /**
     * Keys that the extras map given to onTilesLoaded must contain; the counts are unboxed to int
     * there, so a missing count throws.
     */
    public static final String MAX_WEEKLY_SUBMISSIONS = "MAX_WEEKLY_SUBMISSIONS";
    public static final String SUBMISSIONS_THIS_WEEK = "SUBMISSIONS_THIS_WEEK";
    public static final String CHAIN_ID = "CHAIN_ID";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onScreenDidShow() {
        super.onScreenDidShow();

        if (!this.firstFetchMade) {
            startRequest();
        }
    }

    private void startRequest() {
        try {
            this.adapter.fetchNextPage();
            this.firstFetchMade = true;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void init (final ScreenGlobals screenGlobals, Map<String, String> parameters) {
        locationId = parameters.get("location_id");
        this.urlDispatcher = screenGlobals.urlDispatcherFactory.dispatcher();
    }

    @Override
    public View createScreen(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        setAppScreenTitle(R.string.receipt_rules_screen_title);
        this.mainView = (RelativeLayout) inflater.inflate(R.layout.receipt_rules_screen_v2, null, false);
        recyclerView = (SKRecyclerView) mainView
                .findViewById(R.id.receipt_rules_items_recycler_view);

        // The adapter gets the location id itself and this screen as its owner; the last argument
        // is null.
        this.adapter = new GenericCategoryJumpAdapter(this.screenGlobals, this, locationId, this.recyclerView, supportedTileTypes, null);
        this.adapter.removeDefaultItemDecoration();

        // Type 48 tiles are registered as the category tiles that the jumper lists and jumps to.
        HashSet<Integer> headers = new HashSet<Integer>();
        headers.add(48);
        adapter.setCategoryTileTypes(headers);

        recyclerView.setAdapter(adapter);

        LinearLayoutManager layoutManager = new SmoothScrollingLinearLayoutManager(
                getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        button = (SKButton) mainView.findViewById(R.id.action_button);
        button.setOnClickListener(this);
        button.setEnabled(false);

        // The jumper gets this screen, the root view and the list; position 2 matches the index
        // where checkJumpHeaderTile inserts the header.
        categoryJumperController = new CategoryJumper(this, null, mainView,  recyclerView);
        //Sets the first index at which the tile should appear for the first time
        categoryJumperController.setCurrentPosition(2);

        return mainView;
    }

    @Override
    public void onTilesLoaded(ArrayList<TileInfoV2> tiles, HashMap<String, Object> extras) {
        // Categories are rebuilt from all tiles in the adapter, not only from the newly loaded
        // tiles passed in.
        categoryJumperController.updateCategories(adapter.getTiles());
        checkJumpHeaderTile();
        int currentSubmissions = (Integer) extras.get(SUBMISSIONS_THIS_WEEK);
        int maxSubmissionsPerWeek = (Integer) extras.get(MAX_WEEKLY_SUBMISSIONS);
        this.chainId = (String) extras.get(CHAIN_ID);

        // Example: a limit of 5 with 5 submissions this week disables and dims the button and
        // shows the limit text; 4 submissions enable it.
        if (currentSubmissions >= maxSubmissionsPerWeek) {
            final SKTextView limitText = (SKTextView) mainView.findViewById(R.id.limit_text);
            String limitString = getString(R.string.receipt_rules_screen_button_info_text, maxSubmissionsPerWeek);
            limitText.setText(limitString);
            limitText.setVisibility(View.VISIBLE);
            button.setEnabled(false);
            button.setAlpha(.4f);
        } else {
            button.setEnabled(true);
        }
    }

    @Override
    public void showJumpToCategory() {
        categoryJumperController.show();
    }

    @Override
    public void checkJumpHeaderTile() {
        // Three cases: visible with no header creates and inserts one; visible with a header but
        // no -40 tile in the adapter inserts the existing header again; hidden clears the cached
        // header.
        if (categoryJumperController.isCategoryListVisible())  {
            if (jumpHeader == null) {
                ArrayList<TileInfoV2> jumpHeaderTiles = new ArrayList<TileInfoV2>();
                jumpHeader = new TileInfoV2();
                jumpHeader.type = -40;
                jumpHeaderTiles.add(jumpHeader);
                adapter.insertTiles(jumpHeaderTiles, 2);
            } else if (!adapter.containsTileOfType(-40)) {
                ArrayList<TileInfoV2> jumpHeaderTiles = new ArrayList<TileInfoV2>();
                jumpHeaderTiles.add(jumpHeader);
                adapter.insertTiles(jumpHeaderTiles, 2);
            }
        } else {
            // Dropping the cached header makes the next visible state build a new header tile.
            adapter.removeEmptyTiles();
            jumpHeader = null;
        }
    }

    @Override
    public void onClick(View v) {
        // Both ids must be known; location_id comes from the screen's parameters and may be
        // missing.
        if (this.chainId != null && this.locationId != null) {
            HashMap<String,String> params = new HashMap<String, String>();
            params.put("chain_id", chainId);
            params.put("location_id", locationId);
            goToActivityWithScreen(ReceiptScanActivity.class, ReceiptScanScreen.class, params);
        }
    }
}
