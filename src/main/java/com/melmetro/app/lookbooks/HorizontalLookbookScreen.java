/*
 * Shows one story's offers in a horizontal list and keeps the header title in step with story and
 * book data. init builds an EntityToken from the story_cache_key, story_cache_version and story_id
 * screen data and installs a list-view event coordinator. createScreen builds the offer adapter
 * from that token, attaches the coordinator and the event logger to the list, and sets the title
 * from the cached story. If the cached story has no name yet, the screen observes
 * storiesUpdatedEvent until one arrives, and it observes user_books_updated to retitle itself from
 * the book. onDestroy tears down the toast controller, the adapter and all observers.
 */
package com.melmetro.app.lookbooks;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.melmetro.app.R;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.logging.IUserEventCoordinator;
import com.melmetro.app.logging.UserEventListViewCoordinator;
import com.melmetro.app.offers.HorizontalOffersAdapter;
import com.melmetro.app.offers.OfferCardToastController;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.stories.StoriesDataSource;
import com.melmetro.app.stories.StoryProxy;
import com.melmetro.app.util.INotificationObserver;
import com.melmetro.app.util.NotificationCenter;
import com.melmetro.app.widget.HorizontalListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import com.melmetro.app.fetchers.api.skapi.EntityToken;

public class HorizontalLookbookScreen extends AppScreen implements OfferCardToastController.IOfferFaveControllerListener, INotificationObserver {


    /**
     * Passed to OfferCardToastController when the view is built.
     */
    private final Handler handler = new Handler();
    private HorizontalOffersAdapter horizontalOffersAdapter;
    private HorizontalOffersAdapter.HorizontalOffersAdapterFactory horizontalOffersAdapterFactory;
    private UserEventListViewCoordinator listViewCoordinator;
    private NotificationCenter notificationCenter;
    private EntityToken storyToken;
    private StoriesDataSource storiesDataSource;
    private OfferCardToastController offerCardToastController;

    @Override
    public void init(ScreenGlobals screenGlobals, Map<String, String> initialScreenData) {
        storiesDataSource = screenGlobals.storiesDataSource;
        notificationCenter = screenGlobals.notificationCenter;
        horizontalOffersAdapterFactory = screenGlobals.horizontalOffersAdapterFactory;

        storyToken = new EntityToken();
        storyToken.cacheKey = initialScreenData.get("story_cache_key");
        storyToken.cacheVersion = initialScreenData.get("story_cache_version");
        storyToken.entityId = initialScreenData.get("story_id");

        eventLogger.primaryDirection = 1;
        listViewCoordinator = new UserEventListViewCoordinator(this.getClass().getName());
        // The same coordinator is handed to the adapter and added to the list in createScreen, so
        // logger, list and adapter all report to one instance.
        eventLogger.setSingleUserEventCoordinator(listViewCoordinator);
    }

    @Override
    public View createScreen(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mainView = inflater.inflate(R.layout.offer_card_screen, container, false);
        HorizontalListView listView = (HorizontalListView)mainView.findViewById(R.id.offers_list);
        View animationLayout = mainView.findViewById(R.id.animating_heart);
        FrameLayout layoutToRemoveDuringAnimation = (FrameLayout) mainView.findViewById(R.id.book_container);
        FrameLayout toastFrameLayout = (FrameLayout) mainView.findViewById(R.id.fave_toast);

        offerCardToastController = new OfferCardToastController(this, getContext(), handler, screenGlobals, toastFrameLayout, layoutToRemoveDuringAnimation, animationLayout, this);
        ArrayList<IUserEventCoordinator> coordinators = new ArrayList<IUserEventCoordinator>();
        coordinators.add(listViewCoordinator);

        horizontalOffersAdapter = horizontalOffersAdapterFactory.createAdapter(eventLogger, offerCardToastController, getBaseActivity(), storyToken, null, null, getContext());
        horizontalOffersAdapter.setupListViewWithAdapter(listView, null, coordinators);

        listView.addModule(listViewCoordinator);
        listView.addModule(eventLogger);
        listView.setAdapter(horizontalOffersAdapter);

        // The story is looked up by cache key alone. A missing story or a missing name leaves the
        // title to a later storiesUpdatedEvent.
        StoryProxy storyProxy = storiesDataSource.getStoryProxyFromCache(storyToken.cacheKey);

        if (storyProxy != null && storyProxy.name() != null) {
            setAppScreenTitle(storyProxy.name());
        } else {
            notificationCenter.addObserver(this, "storiesUpdatedEvent");
        }

        notificationCenter.addObserver(this, "user_books_updated");

        return mainView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the toast controller and the adapter, then removes every observer this screen
        // registered.
        offerCardToastController.destroy();
        horizontalOffersAdapter.destroyAdapter();
        notificationCenter.removeObserver(this);
    }

    @Override
    public void offerSaveFinished() {

    }

    @Override
    public void storySaveFinished() {
        // Redraws the offer list once a story save has finished.
        horizontalOffersAdapter.notifyDataSetChanged();
    }

    @Override
    public void onNotification(String eventKey, HashMap<String, Object> args) {
        if (eventKey.equals("storiesUpdatedEvent")) {
            if (args != null) {
                // The event carries the set of story cache keys that changed. The title is updated
                // only when this screen's key is in that set.
                Set<String> updatedKeys = (Set<String>) args.get("updateStoriesKeys");

                if(updatedKeys.contains(storyToken.cacheKey)) {
                    StoryProxy storyProxy = storiesDataSource.getStoryProxyFromCache(storyToken.cacheKey);
                    // While the story still has no name, the observer stays registered for a later
                    // update.
                    if (storyProxy.name() != null) {
                        setAppScreenTitle(storyProxy.name());
                        // removeObserver(this) drops every observer this screen registered,
                        // including "user_books_updated", so that one is registered again to keep
                        // later book updates renaming the header.
                        notificationCenter.removeObserver(this);
                        notificationCenter.addObserver(this, "user_books_updated");
                    }
                }
            }
        } else if (eventKey.equals("user_books_updated")) {
            // Each user_books_updated event retitles the screen with the title of the book passed
            // as user_book_entity.
            SKAPI.Book userBook = (SKAPI.Book) args.get("user_book_entity");
            setAppScreenTitle(userBook.title);
        }
    }
}
