/*
 * Lets one feed adapter be moved onto a fresh SKRecyclerView, as when a pager page is rebuilt, and
 * lets single tiles be dropped from its list. attachNewRecyclerView repoints the weak
 * recyclerViewRef, then repeats the wiring on the new view: the coordinator and logger modules,
 * the item decoration, the item animator setting and the scroll tracker.
 */
package com.melmetro.app.viewPager;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.feed.FeedRecyclerViewAdapter;
import com.melmetro.app.fetchers.image.ImageManager;
import com.melmetro.app.logging.ActiveViewTracker;
import com.melmetro.app.logging.UserEventLogger;
import com.melmetro.app.logging.ViewabilityListener;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.view.SKRecyclerView.SKRecyclerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;

public class ViewPagerFeedRecyclerViewAdapter extends FeedRecyclerViewAdapter {

    public ViewPagerFeedRecyclerViewAdapter(ScreenGlobals screenGlobals, AppScreen appScreen,
                                            IFeedRecyclerViewAdapterCallback callback,
                                            SKRecyclerView skRecyclerView,
                                            Collection<Integer> supportedTypes,
                                            ArrayList<ViewabilityListener> customCoordinators) {
        super(screenGlobals, appScreen, callback, skRecyclerView, supportedTypes, customCoordinators);
    }

    public void attachNewRecyclerView(SKRecyclerView skRecyclerView, UserEventLogger eventLogger, ImageManager imageManager) {
        // A weak reference lets the view be collected once its page is gone; the new view replaces
        // any earlier reference.
        this.recyclerViewRef = new WeakReference<>(skRecyclerView);

        ActiveViewTracker userEventRecyclerViewCoordinator = getUserEventCoordinator();
        skRecyclerView.addModule(userEventRecyclerViewCoordinator);
        skRecyclerView.addModule(eventLogger);
        skRecyclerView.addItemDecoration(getItemDecoration());
        // Change animations are turned off only when the animator is a SimpleItemAnimator. Any
        // other animator is left as it is, and a null animator fails the instanceof check.
        RecyclerView.ItemAnimator itemAnimator = skRecyclerView.getItemAnimator();
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator)itemAnimator).setSupportsChangeAnimations(false);
        }

        attachScrollTracker(skRecyclerView);
    }

    public void removeTileAtPosition(final int removePosition) {
        // The tile leaves feedTiles before notifyItemRemoved, so the RecyclerView sees one fewer
        // item when it rereads the count, and every later tile moves down one position.
        feedTiles.remove(removePosition);
        notifyItemRemoved(removePosition);
    }
}
