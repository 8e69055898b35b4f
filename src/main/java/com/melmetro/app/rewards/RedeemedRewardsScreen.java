/*
 * Shows a paged list of the user's redeemed rewards, either used or unused according to the
 * "used_rewards" parameter, optionally limited to one chain ID. init takes shared services from
 * ScreenGlobals and must run before createScreen, which builds the list adapter, registers for
 * datasource notifications and fills the list from what the datasource already holds. Page results
 * arrive through onNotification and are appended to the adapter, while offline-store and
 * used-status events reload the whole list. The numRewards count drives the title, which is a
 * plural string when above zero and a default title otherwise.
 */
package com.melmetro.app.rewards;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.melmetro.app.R;
import com.melmetro.app.application.AlertViewFactory;
import com.melmetro.app.application.ClientFlagsManager;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.fetchers.image.ImageManager;
import com.melmetro.fetchers.network.SKConnectivityManager;
import com.melmetro.app.logging.ScreenTransitionPerformanceLogger;
import com.melmetro.app.logging.UserEventListViewCoordinator;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.url.URLDispatcher;
import com.melmetro.app.util.INotificationObserver;
import com.melmetro.app.util.NotificationCenter;
import com.melmetro.app.util.TypeUtils;
import com.melmetro.app.view.SKListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import com.melmetro.app.fetchers.api.skapi.RedeemedRewardInfo;

public class RedeemedRewardsScreen extends AppScreen implements
    INotificationObserver {

  public static class ScreenArgs {
  }

  private ClientFlagsManager clientFlagsManager;
  /**
   * Count shown in the title; it may be the server's TOTAL_NUM_REWARDS rather than the number of
   * loaded rewards, and used-status events move it by one.
   */
  private int numRewards;
  /**
   * Fixed in init; chooses the used or unused list, which datasource calls are made and which page
   * notifications are registered.
   */
  private boolean usedRewards;
  /**
   * Null means all chains; notification handlers then compare event chain keys against
   * "ALL_CHAINS_REWARD_KEY".
   */
  private String chainId;
  private RelativeLayout mainView;
  private SKListView listView;
  private RewardsListAdapter rewardsListAdapter;
  private ImageManager imageManager;
  private UserEventListViewCoordinator listViewCoordinator;
  private NotificationCenter notificationCenter;
  private RedeemedRewardsDatasource redeemedRewardsDatasource;
  private AlertViewFactory alertFactory;
  private URLDispatcher urlDispatcher; // See init().

  @Override
  public void init(ScreenGlobals screenGlobals, Map<String, String> params) {
    usedRewards = TypeUtils.isTrue(params.get("used_rewards"));
    chainId = params.get("chain_id");
    redeemedRewardsDatasource = screenGlobals.redeemedRewardsDatasource;
    imageManager = screenGlobals.imageManager;
    notificationCenter = screenGlobals.notificationCenter;
    alertFactory = screenGlobals.alertFactory;
    urlDispatcher = screenGlobals.urlDispatcherFactory.dispatcher();
    clientFlagsManager = screenGlobals.clientFlagsManager;

    // Created here so createScreen can hand the same coordinator to both the adapter and the list
    // view.
    listViewCoordinator = new UserEventListViewCoordinator(getClass().getName());
    eventLogger.addUserEventCoordinator(listViewCoordinator);

    addResponsiveScreenConstraint(ScreenTransitionPerformanceLogger.ResponsiveScreenConstraints.DYNAMIC_CONTENT_SHOWN_CONSTRAINT);
  }

  @Override
  public void setParams(Map<String, String> params) {
    super.setParams(params);

    String newChainId = params.get("chain_id");
    // Two nulls count as the same chain, so only a real change of chain ID resets the list.
    if ((chainId == null && newChainId == null)
        || (chainId != null && chainId.equals(newChainId))) {
      // State is same as when screen was created.
      // Nothing to do here.
    } else {
      // New parameters set
      chainId = newChainId;
      // Resetting the count to zero lets refreshRewards adopt the new chain's loaded size, since
      // zero is below any non-empty size. This branch uses rewardsListAdapter and listView, which
      // only exist after createScreen.
      numRewards = 0;
      rewardsListAdapter.clearRewards();
      listView.setSelection(0);
      Integer titleStringResId;

      if (usedRewards) {
        titleStringResId = R.string.redeemed_rewards_screen_default_used_rewards_title;
      } else {
        titleStringResId = R.string.redeemed_rewards_screen_default_unused_rewards_title;
      }
      // The default title is set first; refreshRewards then replaces it with a counted title when
      // the count is above zero.
      setAppScreenTitle(titleStringResId);

      refreshRewards();
    }
  }

  @Override
  public View createScreen(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    mainView = (RelativeLayout) inflater.inflate(R.layout.rewards_screen,
        container, false);
    listView = (SKListView) mainView.findViewById(R.id.listview);

    ConnectivityManager connMgr = (ConnectivityManager) (getContext()
        .getSystemService(Context.CONNECTIVITY_SERVICE));
    SKConnectivityManager connectivityManager = new SKConnectivityManager(
        connMgr);
    rewardsListAdapter = new RewardsListAdapter(mainView.getContext(), this,
        imageManager, listView, eventLogger, connectivityManager, alertFactory,
        usedRewards, listViewCoordinator, urlDispatcher);
    

    // The adapter gets its page request offset from a client flag value.
    rewardsListAdapter.setPageRequestOffset(
        clientFlagsManager.clientFlags.homeScreenFeedTilesRemainingBeforeNextFetch);

    listView.setAdapter(rewardsListAdapter);
    listView.addModule(listViewCoordinator);
    listView.addModule(eventLogger);

    // The used-status event is observed in both modes, while the page events registered below
    // match usedRewards, so each screen only hears pages for its own list.
    notificationCenter.addObserver(this,
        "REWARD_USED_STATUS_UPDATE_SUCCESS_EVENT");
    Integer ssId;
    if (usedRewards) {
      ssId = R.string.redeemed_rewards_screen_default_used_rewards_title;
      setAppScreenTitle(ssId);
      notificationCenter.addObserver(this,
          "USED_REWARDS_PAGE_SUCCESS_EVENT");
      notificationCenter.addObserver(this,
          "USED_REWARDS_PAGE_FAIL_EVENT");
    } else {
      ssId = R.string.redeemed_rewards_screen_default_unused_rewards_title;

      setAppScreenTitle(ssId);
      notificationCenter
          .addObserver(this,
              "UNUSED_REWARDS_FROM_OFFLINE_DATA_STORE_UPDATED");
      notificationCenter.addObserver(this,
          "UNUSED_REWARDS_PAGE_SUCCESS_EVENT");
      notificationCenter.addObserver(this,
          "UNUSED_REWARDS_PAGE_FAIL_EVENT");
    }

    // Fills the list from the datasource's current cache; later pages arrive through
    // onNotification.
    refreshRewards();

    return mainView;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    mainView = null;
    // Removing the observer before destroying the adapter keeps late notifications from reaching
    // it.
    notificationCenter.removeObserver(this);
    listView = null;

    rewardsListAdapter.destroyAdapter();
  }

  public String getChainId() {
    return chainId;
  }

  @Override
  public void onNotification(String eventName, HashMap<String, Object> eventData) {
    // Replaces the whole list with the offline store contents, takes the count from their size,
    // then asks the server for the next page.
    if (eventName
        .equals("UNUSED_REWARDS_FROM_OFFLINE_DATA_STORE_UPDATED")) {
      boolean hasMoreRewards = redeemedRewardsDatasource
          .hasMoreUnusedRewardsPages(chainId);
      ArrayList<RedeemedRewardInfo> rewards = redeemedRewardsDatasource
          .getUnusedRewards(chainId);
      numRewards = rewards.size();
      updateHeaderTitle();
      rewardsListAdapter.refreshWithRewards(rewards, hasMoreRewards);
      fetchNextPage();
    } else if (eventName
        .equals("UNUSED_REWARDS_PAGE_SUCCESS_EVENT")
        || eventName
            .equals("USED_REWARDS_PAGE_SUCCESS_EVENT")) {
      // Check if relevant chain ID's equal
      if (eventData.get("CHAIN_ID_FOR_PAGED_REWARDS").equals(chainId != null ? chainId : "ALL_CHAINS_REWARD_KEY")) {
        ArrayList<RedeemedRewardInfo> redeemedRewardsPage = (ArrayList<RedeemedRewardInfo>) eventData
            .get("PAGED_REWARDS");
        
        Integer totalNumRewards = (Integer) eventData.get("TOTAL_NUM_REWARDS");
        updateRewards(redeemedRewardsPage, totalNumRewards);
      }
    } else if (eventName
        .equals("UNUSED_REWARDS_PAGE_FAIL_EVENT")
        || eventName
            .equals("USED_REWARDS_PAGE_FAIL_EVENT")) {
      // A failure with no event data or no chain key is treated as belonging to this screen.
      // Matching failures pass no rewards and no further pages to the adapter, then show an alert.
      Object failedChainId = eventData != null ? eventData.get("CHAIN_ID_FOR_PAGED_REWARDS") : null;
      if (failedChainId == null || failedChainId.equals(chainId != null ? chainId : "ALL_CHAINS_REWARD_KEY")) {
    	rewardsListAdapter.addRewards(null, false);
      alertFactory
          .showCustomAlert(getString(R.string.redeemed_rewards_screen_retrieve_error));
      }
    } else if (eventName
        .equals("REWARD_USED_STATUS_UPDATE_SUCCESS_EVENT")) {
      RedeemedRewardInfo updatedReward = (RedeemedRewardInfo) eventData
          .get("updated_reward");
      // With no chain filter every updated reward affects this list; otherwise only rewards
      // spendable at this chain do.
      if (chainId == null
          || updatedReward.chainsSpendableAt.contains(chainId)) {
        // The count is adjusted before the full refresh; refreshRewards keeps it unless all pages
        // are loaded or it is below the number of loaded rewards.
        incrementOrDecrementRewardCount(updatedReward.used);
        updateHeaderTitle();
        refreshRewards();
      }
    }
  }

  /**
   * Requests the next page for the current chain from whichever list this screen shows; the result
   * comes back as a page success or fail notification.
   */
  public void fetchNextPage() {
    if (usedRewards) {
      redeemedRewardsDatasource.fetchNextUsedRewardsPage(chainId);
    } else {
      redeemedRewardsDatasource.fetchNextUnusedRewardsPage(chainId);
    }
  }

  /**
   * Appends one received page; hasMore is read from the datasource rather than from the event.
   */
  private void updateRewards(ArrayList<RedeemedRewardInfo> rewards,
      Integer totalNumRewards) {
    boolean hasMoreRewards;

    if (usedRewards) {
      hasMoreRewards = redeemedRewardsDatasource.hasMoreUsedRewardsPages(chainId);
    } else {
      hasMoreRewards = redeemedRewardsDatasource.hasMoreUnusedRewardsPages(chainId);
    }

    // A page without a total keeps the previous count, so the title does not drop to the loaded
    // size.
    if (totalNumRewards != null) {
      numRewards = totalNumRewards;
    }
    updateHeaderTitle();
    rewardsListAdapter.addRewards(rewards, hasMoreRewards);
  }

  /**
   * Rebuilds the list from everything the datasource has loaded for this chain and mode.
   */
  private void refreshRewards() {
    ArrayList<RedeemedRewardInfo> rewards;
    boolean hasMoreRewards;

    if (usedRewards) {
      rewards = redeemedRewardsDatasource.getUsedRewards(chainId);
      hasMoreRewards = redeemedRewardsDatasource.hasMoreUsedRewardsPages(chainId);
    } else {
      rewards = redeemedRewardsDatasource.getUnusedRewards(chainId);
      hasMoreRewards = redeemedRewardsDatasource.hasMoreUnusedRewardsPages(chainId);
    }

    // The loaded count is used only when all pages are loaded or it exceeds the known count, so a
    // server total such as 55 with 20 loaded is kept.
    if (!hasMoreRewards || numRewards < rewards.size()) {
      numRewards = rewards.size();
    }
    updateHeaderTitle();
    rewardsListAdapter.refreshWithRewards(rewards, hasMoreRewards);
  }

  private void incrementOrDecrementRewardCount(boolean rewardUsed) {
    // The count rises when the reward moved into this screen's list and falls otherwise. Example:
    // on the unused screen, a reward marked used (rewardUsed true) takes the count from 5 to 4,
    // while one marked unused takes it from 5 to 6.
    if ((usedRewards && rewardUsed) || (!usedRewards && !rewardUsed)) {
      numRewards++;
    } else {
      numRewards--;
    }
  }

  private void updateHeaderTitle() {
    String titleString;

    // Zero, or a count pushed below zero by decrements, falls back to the default title without a
    // number.
    if (numRewards > 0) {
      if (usedRewards) {
        titleString = getQuantityString(R.plurals.redeemed_rewards_screen_used_rewards, numRewards, numRewards);
      } else {
        titleString = getQuantityString(R.plurals.redeemed_rewards_screen_unused_rewards, numRewards, numRewards);
      }
    } else {
      if (usedRewards) {
        titleString = getString(R.string.redeemed_rewards_screen_default_used_rewards_title);
      } else {
        titleString = getString(R.string.redeemed_rewards_screen_default_unused_rewards_title);
      }
    }
    setAppScreenTitle(titleString);
  }
}
