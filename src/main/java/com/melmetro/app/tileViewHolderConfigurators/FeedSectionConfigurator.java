/*
 * Binds a tile that holds a nested SKRecyclerView backed by a VideoAwardFeedAdapter.
 * createViewHolder inflates the tile through the superclass and then runs setupRecyclerView, which
 * builds one adapter for that holder. Later, bindViewHolder sizes the recycler and passes the
 * widget id to whichever adapter is attached to that holder's recycler. The feedAdapter field
 * keeps only the adapter from the most recent setupRecyclerView call, so updateSurveyStatus
 * reaches that one adapter and needs createViewHolder to have run at least once.
 */
package com.melmetro.app.tileViewHolderConfigurators;

import android.view.MotionEvent;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import com.melmetro.app.R;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.feed.VideoAwardFeedAdapter;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.url.DeepLinkRouter;
import com.melmetro.app.util.FeatureFlagHelper;
import com.melmetro.app.view.recyclerView.SKRecyclerView;
import app.feed.decoration.TileViewHolder;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class FeedSectionConfigurator extends CollectionTileConfigurator {

    /**
     * Passed to setRecyclerHeight during binding; it is a separate value from the one
     * getWidgetType returns.
     */
    public static final int WIDGET_TYPE = 90;

    public VideoAwardFeedAdapter feedAdapter;

    public FeedSectionConfigurator(ScreenGlobals screenGlobals, DeepLinkRouter urlDispatcher, AppScreen appScreen) {
        super(screenGlobals, urlDispatcher, appScreen);
    }

    @Override
    public Set<Integer> getAllowedTypes() {
        // Wrapping the immutable singleton list in a HashSet gives a mutable set, so type 87 can
        // be added when the survey flag is on. The flag is read on every call.
        Set<Integer> types = new HashSet<Integer>(Collections.singletonList(83));
        if (FeatureFlagHelper.isProgrammaticSurveyEnabled()) {
            types.add(87);
        }
        return types;
    }

    @Override
    public int getWidgetType() {
        return 4013;
    }

    @Override
    public boolean isAdapterDisabled() {
        return true;
    }

    public final void setupRecyclerView(SKRecyclerView skRecyclerView) {
        // Tells RecyclerView that changes to the adapter's contents do not change the recycler's
        // own size.
        skRecyclerView.setHasFixedSize(true);
        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        // Durations are in milliseconds; removals run longest at 300 ms and changes shortest at
        // 150 ms.
        itemAnimator.setAddDuration(250);
        itemAnimator.setChangeDuration(150);
        itemAnimator.setMoveDuration(250);
        itemAnimator.setRemoveDuration(300);
        skRecyclerView.setItemAnimator(itemAnimator);

        skRecyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                // Intercept all touches while item animator is running.
                RecyclerView.ItemAnimator itemAnimator = rv.getItemAnimator();
                // Returning true while any add, remove, move or change animation runs sends the
                // gesture to onTouchEvent, which ignores it, so item taps are dropped until the
                // animation ends. With no animator set, touches are never intercepted.
                return itemAnimator != null && itemAnimator.isRunning();
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {
            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
            }
        });

        // getAllowedTypes is evaluated once here, so a later change to the survey flag does not
        // alter the types this adapter was built with.
        feedAdapter = new VideoAwardFeedAdapter(screenGlobals, screenRef.get(), null, skRecyclerView, getAllowedTypes(), null);
        feedAdapter.removeDefaultItemDecoration();

        // Attach the adapter to the recycler view
        skRecyclerView.setAdapter(feedAdapter);
    }

    public void updateSurveyStatus(@NonNull String surveyWidgetId, int surveyTileStatus) {
        // Goes through feedAdapter, the adapter from the latest created view holder, and not
        // through a particular bound tile.
        feedAdapter.updateSurveyTileStatus(surveyWidgetId, surveyTileStatus);
    }

    @Override
    public void bindViewHolder(TileViewHolder viewHolder, TileInfoV2 widget) {
        // When the screen reference is cleared or the widget is null, binding is skipped entirely
        // and the holder keeps its earlier content.
        if (this.screenRef.get() != null && widget != null) {
            super.bindViewHolder(viewHolder, widget);
            setRecyclerHeight(viewHolder, WIDGET_TYPE);
            String widgetId = widget.widgetId;
            // The adapter is read back from this holder's own recycler because feedAdapter may
            // belong to a holder that was created later.
            SKRecyclerView skRecyclerView = (SKRecyclerView) viewHolder.findView(R.id.recycler_view);
            ((VideoAwardFeedAdapter) skRecyclerView.getAdapter()).setWidgetId(widgetId);
        }
    }

    @Override
    public TileViewHolder createViewHolder(ViewGroup parent) {
        TileViewHolder viewHolder = super.createViewHolder(parent);
        SKRecyclerView skRecyclerView = (SKRecyclerView) viewHolder.findView(R.id.recycler_view);
        // Runs once per created holder, so each tile gets its own animator, touch listener and
        // adapter.
        setupRecyclerView(skRecyclerView);
        return viewHolder;
    }
}
