/*
 * Turns pages of redeemed rewards into a two-column list for a rewards screen. setRewards rebuilds
 * the rows from a flat reward list, packing two rewards per row, optionally padding with charity
 * donation cards, and adding one "see used rewards" row once no more pages remain. getRowView
 * picks a layout by row view type, then binds images, status badges, analytics logging and click
 * listeners. onItemVisible, the ListItemListener callback, reloads tile images for a visible row.
 * The screen and list view are held weakly, and so is the adapter inside the nested click
 * listeners, so taps and page requests do nothing once these are gone; both listeners read the
 * banned flag before acting.
 */
package com.melmetro.app.ui.rewards.redeemedrewards;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.adapter.ViewBinder;
import com.melmetro.app.adapter.ViewDefaults;
import com.melmetro.app.application.ProfileInfoManager;
import com.melmetro.app.application.dialog.DialogsManager;
import com.melmetro.app.controllers.ListItemListener;
import com.melmetro.app.controllers.ListViewHelper;
import com.melmetro.app.fetchers.api.skapi.RedeemedRewardInfo;
import com.melmetro.fetchers.network.SKConnectivityManager;
import com.melmetro.app.logging.ActiveRowTracker;
import com.melmetro.app.logging.ScreenLogger;
import com.melmetro.app.logging.ScreenTransitionPerformanceLogger;
import com.melmetro.app.logging.ViewLoggable;
import com.melmetro.app.url.DeepLinkRouter;
import com.melmetro.app.util.FeatureFlagHelper;
import com.melmetro.app.util.GlideApp;
import com.melmetro.app.util.NullUtils;
import com.melmetro.app.util.TypeUtils;
import com.melmetro.app.view.PagingListAdapter;
import com.melmetro.app.view.SKListView;
import com.melmetro.app.widget.SKButton;
import com.melmetro.app.widget.SKTextView;
import com.melmetro.app.widget.UserEventRelativeLayout;

import app.rewards2.RewardsScreen;

import analytics.EventData;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.dialog.FontCache;
import rewards2.RedeemedRewardDetailsScreen;

/**
 * Class that adapts RedeemedRewardInfos for a ListView.
 */
@Deprecated
public class RewardsListAdapter extends PagingListAdapter implements ListItemListener {

    /**
     * Matched case-insensitively against a reward title to decide whether the status badge is
     * shown.
     */
    public static final String PAYPAL_KEYWORD = "paypal";

    //blocks click handling while the user is banned
    public boolean banned;

    public Context context;
    /**
     * Weak, so the screen can be collected while the adapter lives; each use null-checks the
     * result and skips its work when the screen is gone.
     */
    public WeakReference<RewardsScreen> screenRef;
    /**
     * Built with this adapter as its listener and released in destroyAdapter.
     */
    public ListViewHelper listTracker;

    /**
     * One entry per list position, in display order; destroyAdapter sets it to null, after which
     * getCount returns 0 and getItem returns null.
     */
    public ArrayList<RewardRow> rows;

    /**
     * Starts true and clearRows resets it to true; setRewards stores the caller's flag, and
     * onNextPageRequested asks the screen for another page only while it is true.
     */
    public boolean hasMoreRewards;
    /**
     * True when this adapter shows the used rewards list; then no charity cards and no see-used
     * row are added.
     */
    public boolean usedRewards;

    //ids of views that will be held in each cell in a row
    public static final int[] cellIds = new int[] {
            R.id.left_reward, R.id.right_reward
    };

    //view ids for ViewBinder
    public static final int[] rowCellIds = new int[] {
            R.id.reward_ImageView, R.id.time_TextView
    };

    /**
     * Last count given to updateUsedRewardCount, reapplied whenever the see-used row is rebound;
     * it stays 0 until set, so the button shows the no-rewards dialog until a count arrives.
     */
    public int usedRewardCount;
    /**
     * Both views are captured from the most recently bound see-used row and stay null until that
     * row is bound, which updateUsedRewardCount allows for.
     */
    public SKTextView archivedRewardsText;
    public SKButton findMoreButton;

    public DeepLinkRouter urlDispatcher;
    public ProfileInfoManager profileInfo;
    public SKConnectivityManager connectivityManager;
    public DialogsManager dialogFactory;

    public ScreenLogger eventLogger;

    /**
     * Passed as the viewability listener for every logged cell and button.
     */
    public ActiveRowTracker listCoordinator;

    /**
     * The values double as the numbers returned by getItemViewType, so they must stay in 0 to
     * getViewTypeCount() - 1, as ListView requires.
     */
    public enum RewardsListTypes {
        normal(0),
        see_used(1),
        ;

        public int value;

        RewardsListTypes(int value) {
            this.value = value;
        }
    }

    /**
     * Starts with no rows and hasMoreRewards true, so the first page request is passed to the
     * screen.
     */
    public RewardsListAdapter(Context context,
                              RewardsScreen screen,
                              SKListView listview,
                              ScreenLogger eventLogger,
                              SKConnectivityManager connectivityManager,
                              DialogsManager alertViewFactory,
                              boolean usedRewards,
                              ActiveRowTracker listViewCoordinator,
                              DeepLinkRouter urlDispatcher,
                              ProfileInfoManager profileInfo) {
        this.context = context;
        screenRef = new WeakReference<>(screen);
        listTracker = new ListViewHelper(listview, this);
        this.eventLogger = eventLogger;
        this.rows = new ArrayList<RewardRow>();
        this.connectivityManager = connectivityManager;
        this.dialogFactory = alertViewFactory;
        this.usedRewards = usedRewards;
        this.listCoordinator = listViewCoordinator;
        this.urlDispatcher = urlDispatcher;
        this.profileInfo = profileInfo;

        // Field inherited from PagingListAdapter; weak, so the list view can be collected.
        pagingListViewRef = new WeakReference<>(listview);
        hasMoreRewards = true;
    }

    @Override
    public View getRowView(int position, View cellView, ViewGroup parent) {
        // A row whose type matches neither branch returns the passed view unchanged.
        int viewType = rows.get(position).viewType;
        if (viewType == RewardsListTypes.normal.value) {
            cellView = bindNormalRow(position, cellView, parent);
        } else if (viewType == RewardsListTypes.see_used.value) {
            cellView = bindSeeUsedRow(position, cellView, parent);
        }
        // Runs on every bind, including rebinds of recycled views.
        listTracker.notifyItemVisible(position);
        RewardsScreen screen = screenRef.get();
        // Called on every row bind, not only the first, so the screen receives this removal
        // repeatedly.
        if (null != screen) {
            screen.removeResponsiveScreenConstraint(ScreenTransitionPerformanceLogger.ResponsiveScreenConstraints.DYNAMIC_CONTENT_SHOWN_CONSTRAINT);
        }
        return cellView;
    }

    // for ListAdapter
    @Override
    public int getCount() {
        return null != rows ? rows.size() : 0;
    }

    // for ListAdapter
    @Override
    public Object getItem(int position) {
        return null == rows ? null : rows.get(position);
    }

    // for ListAdapter
    @Override
    public long getItemId(int arg0) {
        // Every item reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    // for ListAdapter
    @Override
    public int getItemViewType(int position) {
        // Returns -1 when rows is null, after destroyAdapter.
        return rows != null && rows.size() >= position ? rows.get(position).viewType : -1;
    }

    // for ListAdapter
    @Override
    public int getViewTypeCount() {
        // Two types, normal and see_used, one per enum value.
        return RewardsListTypes.values().length;
    }

    // for ListItemListener
    @Override
    public void onItemVisible(int position, View rowView) {
        // getItem returns null once the adapter is destroyed, which ends the call here.
        RewardRow row = (RewardRow) getItem(position);
        if (null == row || null == rowView) {
            return;
        }
        // For each cell slot, reloads the reward's tile with a center crop; empty slots keep the
        // image bindNormalRow cleared.
        for (int i = 0; i < cellIds.length; i++) {
            RedeemedRewardInfo rewardInfo = row.rewards[i];
            View cellView = rowView.findViewById(cellIds[i]);
            if (null != cellView) {
                ImageView imageView = (ImageView) cellView.findViewById(R.id.reward_ImageView);
                if (null != rewardInfo && null != imageView) {
                    GlideApp.with(rowView).load(rewardInfo.giftCardTileImageUrl).centerCrop().into(imageView);
                }
            }
        }
    }

    // for ListItemListener
    @Override
    public void onListReleased() {
    }

    @Override
    public void onNextPageRequested(int page) {
        // If the screen is gone, the request is dropped and hasMoreRewards stays true, so a later
        // request can try again.
        if (hasMoreRewards) {
            RewardsScreen screen = screenRef.get();
            if (null == screen) {
                return;
            }
            screen.requestRewardsPage();
        } else {
            // Tells the paging base class that the list is complete instead of asking the screen.
            notifyNoMorePages();
        }
    }

    @Override
    public void destroyAdapter() {
        // After this, rows is null and getCount reports 0.
        listTracker.release();
        rows = null;
    }

    public void clearRows() {
        // Reopens paging, so the next page request reaches the screen again.
        rows.clear();
        hasMoreRewards = true;
        notifyMayHaveMorePages();
        notifyDataSetChanged();
    }

    /**
     * Updates the number of used rewards the user has, refreshing the used rewards
     * label and the click handling of the button. The button only opens the used
     * rewards when there are some.
     * @param numUsedRewards number of used rewards the user has
     */
    public void updateUsedRewardCount(int numUsedRewards) {
        // Stored even if the see-used views are not bound yet, so bindSeeUsedRow can apply it
        // later.
        usedRewardCount = numUsedRewards;
        if (null != archivedRewardsText) {
            String rewardCount = String.valueOf(numUsedRewards);
            archivedRewardsText.setText(context.getString(R.string.rewards_list_used_rewards, rewardCount));
        }
        if (null != findMoreButton) {
            // The new listener replaces the old one and fixes whether the count is above zero: 0
            // (or a negative value) makes the button show the no-rewards dialog, 5 opens the used
            // list.
            findMoreButton.setOnClickListener(new UsedRewardsClickListener(this, numUsedRewards > 0));
        }
    }

    // opens the used rewards screen, or tells the user why it cannot be opened
    public static class UsedRewardsClickListener implements View.OnClickListener {

        /**
         * Weak, so a listener held by a view does not keep the adapter from being collected.
         */
        public WeakReference<RewardsListAdapter> adapterRef;
        /**
         * Fixed at construction; updateUsedRewardCount and bindSeeUsedRow install a new listener
         * to refresh it.
         */
        public boolean hasUsedRewards;

        public UsedRewardsClickListener(RewardsListAdapter adapter, boolean hasUsedRewards) {
            this.adapterRef = new WeakReference<>(adapter);
            this.hasUsedRewards = hasUsedRewards;
        }

        @Override
        public void onClick(View arg0) {
            RewardsListAdapter adapter = adapterRef.get();
            if (adapter == null || isBanned(adapter)) {
                return;
            }

            // The no-rewards dialog is shown without checking connectivity.
            if (!hasUsedRewards) {
                // zero rewards
                if (!NullUtils.isContextNull(getContext(adapter))) {
                    String title = getContext(adapter).getString(R.string.no_archived_rewards_message);
                    String message = getContext(adapter).getString(R.string.no_archived_rewards_info);
                    getDialogFactory(adapter).createOkDialog(title, message);
                }
            } else {
                RewardsScreen screen = adapter.screenRef.get();
                // ensure we do have sufficient connectivity before triggering network event
                if (getConnectivityManager(adapter).isNetworkConnected() && screen != null) {
                    // Reopens the same screen class with used_rewards set to 1 and the current
                    // chain id.
                    Map<String, String> params = new HashMap<>();
                    params.put("used_rewards", "1");
                    params.put("chain_id", screen.getChainId());
                    screen.goToScreen(RewardsScreen.class, params);
                } else if (!NullUtils.isContextNull(getContext(adapter))) {
                    String message = getContext(adapter).getString(R.string.rewards_list_used_rewards_needs_network);
                    getDialogFactory(adapter).createSorryDialog(message);
                }
            }
        }
    }

    // create new RewardRow for each row: populate rewards->cells
    public final void addRewardRows(ArrayList<RedeemedRewardInfo> rewards) {
        // Appends rather than replaces; setRewards clears first. Rewards fill rows two at a time:
        // with 3 rewards, i = 0 gives [r0, r1] and i = 2 gives [r2, gap], where the gap gets a
        // charity card or null.
        boolean charityRewardAdded = false;
        for (int i = 0; i < rewards.size(); i += cellIds.length) {
            RewardRow row = new RewardRow();
            row.viewType = RewardsListTypes.normal.value;
            for (int j = 0; j < cellIds.length; j++) {
                if (i+j < rewards.size()) {
                    row.rewards[j] = rewards.get(i+j);
                } else if (FeatureFlagHelper.isCharitableRewardsEnabled() && profileInfo.profile.numCharitableRewards > 0 && !this.usedRewards){ // Don't show charitable rewards if there are no items to show, and don't show in Used Rewards screen
                    RedeemedRewardInfo charityReward = new RedeemedRewardInfo();
                    charityReward.title = context.getString(R.string.charity_donation_card);
                    // The key is the row's starting reward index as text, e.g. "2" for the row
                    // holding the third reward.
                    charityReward.entityKey = Integer.toString(i);
                    row.rewards[j] = charityReward;
                    charityRewardAdded = true;
                } else {
                    row.rewards[j] = null;
                }
            }
            rows.add(row);
        }
        if (FeatureFlagHelper.isCharitableRewardsEnabled()) {
            // Counts the cards still to add. With 3 rewards and 3 charity rewards, one card filled
            // the gap, so 2 remain and form one full row; with 4 rewards and 3 charity rewards, 3
            // remain, giving rows [c, c] and [c, empty].
            int charityRows = countCharityRows(charityRewardAdded);
            if (!this.usedRewards) { // Don't show charitable rewards in Used Rewards screen
                // Steps by two cards per row; each card in a row gets that row's starting index as
                // its key.
                for (int i = 0; i < charityRows; i += cellIds.length) {
                    RewardRow row = new RewardRow();
                    row.viewType = RewardsListTypes.normal.value;
                    for (int j = 0; j < cellIds.length; j++) {
                        if (i + j < charityRows) {
                            RedeemedRewardInfo charityReward = new RedeemedRewardInfo();
                            charityReward.title = context.getString(R.string.charity_donation_card);
                            charityReward.entityKey = Integer.toString(i);
                            row.rewards[j] = charityReward;
                        } else {
                            row.rewards[j] = null;
                        }
                    }
                    rows.add(row);
                }
            }
        }
    }

    public final int countCharityRows(boolean charityRewardAdded) {
        // When charityRewardAdded is true the count was above zero, so the result is never
        // negative.
        return charityRewardAdded ? profileInfo.profile.numCharitableRewards-1 : profileInfo.profile.numCharitableRewards;
    }

    // retrieve cell at specified index
    public final View findCell(View rowView, int index) {
        // The index must be 0 or 1, the bounds of cellIds.
        return rowView.findViewById(cellIds[index]);
    }

    // bind normal reward row to rewardRow data object
    public final View bindNormalRow(int position, View cellView, ViewGroup parent) {
        // A fresh inflation gives each cell its own ViewBinder stored as the cell's tag; recycled
        // views keep those tags, which is why the loop below can cast getTag without checking.
        if (cellView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            cellView = inflater.inflate(R.layout.rewards_screen_row, parent, false);

            for (int i = 0; i < cellIds.length; i++) {
                View cellRoot = findCell(cellView, i);
                ViewBinder binder = new ViewBinder();

                binder.setRootView(cellRoot);
                binder.setDefaults(new ViewDefaults(cellRoot, rowCellIds));

                cellRoot.setTag(binder);
            }
        }

        RewardRow row = rows.get(position);

        for (int i = 0; i < cellIds.length; i++) {
            UserEventRelativeLayout cell = (UserEventRelativeLayout) findCell(cellView, i);
            RedeemedRewardInfo rewardInfo = row.rewards[i];
            ViewBinder binder = (ViewBinder) cell.getTag();

            if (null != rewardInfo) {
                // Charity cards are recognised only by their title equalling the charity string
                // that addRewardRows sets; any reward with that exact title is drawn as a charity
                // card.
                if (null != rewardInfo.title && rewardInfo.title.equals(context.getString(R.string.charity_donation_card))) {
                    cell.setBackgroundColor(context.getColor(R.color.gray_1_of_7));
                    // Charity cards get no click listener and no logging binding.
                    cell.setOnClickListener(null);
                    cell.setClickable(false);
                    TextView time = binder.getTextView(R.id.time_TextView);
                    time.setText(R.string.five_hundreds_kicks);
                    binder.getTextView(R.id.status_TextView).setVisibility(View.GONE);
                    time.setVisibility(View.VISIBLE);
                    ImageView image = binder.getImageView(R.id.reward_ImageView);
                    image.setVisibility(View.VISIBLE);
                    image.setImageDrawable(context.getDrawable(R.drawable.charity_donation_card));
                } else {
                    // Background, visibility and click state are set again here because cells are
                    // recycled between charity, empty and reward rows.
                    cell.setBackgroundColor(Color.WHITE);
                    TextView time = binder.getTextView(R.id.time_TextView);
                    time.setText(rewardInfo.redemptionDate);
                    time.setVisibility(View.VISIBLE);

                    SKTextView statusTextView = (SKTextView) binder.getTextView(R.id.status_TextView);
                    statusTextView.setTypeface(FontCache.getTypeface(context, 6));
                    statusTextView.applyTypeface(8);
                    // Only titles containing the keyword get a badge: status 0 shows the pending
                    // label on orange, 4 the refunded label on blue, and any other status hides
                    // the badge and clears its text.
                    if (!TypeUtils.isEmpty(rewardInfo.title) && rewardInfo.title.toLowerCase().contains(PAYPAL_KEYWORD)) {
                        if (rewardInfo.status == 0) {
                            statusTextView.setBackgroundResource(R.drawable.round_rect_shape_orange);
                            statusTextView.setText(context.getString(R.string.paypal_redemption_status_pending_label));
                            statusTextView.setVisibility(View.VISIBLE);
                        } else if (rewardInfo.status == 4) {
                            statusTextView.setBackgroundResource(R.drawable.round_rect_shape_blue);
                            statusTextView.setText(context.getString(R.string.paypal_redemption_status_refunded_label));
                            statusTextView.setVisibility(View.VISIBLE);
                        }
                        else {
                            binder.getTextView(R.id.status_TextView).setVisibility(View.GONE);
                            statusTextView.setBackgroundResource(R.drawable.round_transparent_button_white_stroke);
                            statusTextView.setText(null);
                        }
                    }
                    else {
                        binder.getTextView(R.id.status_TextView).setVisibility(View.GONE);
                        statusTextView.setBackgroundResource(R.drawable.round_transparent_button_white_stroke);
                        statusTextView.setText(null);
                    }

                    ImageView image = binder.getImageView(R.id.reward_ImageView);
                    image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    image.setVisibility(View.VISIBLE);
                    // Clearing first keeps a recycled cell from showing the previous reward's tile
                    // while Glide loads the new one.
                    image.setImageDrawable(null);

                    GlideApp.with(image).load(rewardInfo.giftCardTileImageUrl).centerCrop().into(image);

                    EventData eventData = new EventData(84, 4);
                    // Flat index across the grid: the right cell (i = 1) of row 3 gives 2 * 3 + 1
                    // = 7.
                    int listMarker = cellIds.length * position + i;
                    eventData.setVerticalListDataPos(listMarker);
                    eventData.setRewardId(rewardInfo.redeemedRewardId);

                    ViewLoggable.LogElementParams logElementParams = new ViewLoggable.LogElementParams();
                    logElementParams.viewabilityListener = listCoordinator;
                    logElementParams.repeatable = true;
                    logElementParams.contentView = cellView;
                    // The row position, so both cells in a row share this id.
                    logElementParams.elementId = position;

                    cell.bindElement(eventData, eventLogger, logElementParams);

                    // A new listener holding this reward replaces whatever an earlier binding
                    // attached.
                    cell.setOnClickListener(new RewardClickListener(this, rewardInfo));
                    cell.setClickable(true);
                }
            } else {
                // An empty slot hides its text and image, turns transparent and stops taking taps.
                binder.getTextView(R.id.time_TextView).setVisibility(View.GONE);
                binder.getImageView(R.id.reward_ImageView).setImageDrawable(null);
                binder.getImageView(R.id.reward_ImageView).setVisibility(View.GONE);
                binder.getTextView(R.id.status_TextView).setVisibility(View.GONE);

                cell.setBackgroundColor(Color.TRANSPARENT);
                cell.setOnClickListener(null);
                cell.setClickable(false);
            }
        }

        return cellView;
    }

    // bind "See Used Rewards" row to rewardRow data
    public final View bindSeeUsedRow(int position, View view, ViewGroup parent) {
        if (null == view) {
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.see_used_rewards, parent, false);
            ViewBinder binder = new ViewBinder();

            binder.setRootView(view);
            view.setTag(binder);
        }

        // Each bind captures the button and label into the adapter fields, so
        // updateUsedRewardCount updates the row currently bound.
        ViewBinder binder = (ViewBinder) view.getTag();
        findMoreButton = (SKButton) binder.findView(R.id.find_more);
        archivedRewardsText = (SKTextView) binder.getTextView(R.id.archived_rewards_TextView);

        EventData eventData = new EventData(59, 4);
        // Logged with the plain row position, unlike the flat cell index used for reward cells.
        eventData.setVerticalListDataPos(position);

        ViewLoggable.LogElementParams logElementParams = new ViewLoggable.LogElementParams();
        logElementParams.viewabilityListener = listCoordinator;
        logElementParams.contentView = view;
        logElementParams.elementId = position;

        findMoreButton.bindElement(eventData, eventLogger, logElementParams);

        // Set before the null check below, so the button gets a listener even when the label view
        // is missing.
        findMoreButton.setOnClickListener(new UsedRewardsClickListener(this, usedRewardCount > 0));

        if (null != archivedRewardsText && null != findMoreButton) {
            updateUsedRewardCount(usedRewardCount);
        }

        return view;
    }

    // add viewtype row "See Used Rewards" at end of list of rewards
    public final void addSeeUsedRow() {
        // Only for the main list, and never twice: if the last row (index getCount() - 1) is
        // already the see-used row, nothing is added; rows.isEmpty() guards that index.
        if (!usedRewards && (rows.isEmpty() || rows.get(getCount() - 1).viewType != RewardsListTypes.see_used.value)) {
            RewardRow row = new RewardRow();
            row.viewType = RewardsListTypes.see_used.value;
            rows.add(row);
        }
    }

    // sets rewards as data in row datastructure (supports pagination)
    public void setRewards(ArrayList<RedeemedRewardInfo> rewards, boolean hasMore) {
        // Null input leaves the current rows and paging state untouched.
        if (null == rewards) {
            return;
        }
        // Clears first, so the list passed in becomes the entire content.
        rows.clear();
        addRewardRows(rewards);
        hasMoreRewards = hasMore;
        // The See Used Rewards row is added only once the last page has arrived.
        if (!hasMore) {
            addSeeUsedRow();
            notifyNoMorePages();
        } else {
            notifyMayHaveMorePages();
        }
        notifyDataSetChanged();
    }

    /**
     * Marks the list adapter as telling the user they are banned. This is
     * used to ensure all click events will be blocked.
     */
    public void setBanned(boolean banned) {
        // Both click listeners check this before acting.
        this.banned = banned;
    }

    // show details of the corresponding reward "tapped"
    public static class RewardClickListener implements View.OnClickListener {
        public WeakReference<RewardsListAdapter> adapterRef;
        /**
         * The reward this cell was bound to, fixed at creation.
         */
        public RedeemedRewardInfo reward;

        public RewardClickListener(RewardsListAdapter adapter, RedeemedRewardInfo rewardInfo) {
            adapterRef = new WeakReference<>(adapter);
            reward = rewardInfo;
        }

        @Override
        public void onClick(View v) {
            RewardsListAdapter adapter = adapterRef.get();
            if (adapter == null || isBanned(adapter)) {
                return;
            }

            // A reward with a link is routed as a deep link; otherwise the details screen opens,
            // keyed by entityKey.
            if (reward.skLink != null) {
                getUrlDispatcher(adapter).handleUrl(reward.skLink);
            } else {
                Map<String, String> params = new HashMap<>();
                params.put("redeemed_reward_entity_key", reward.entityKey);
                RewardsScreen screen = adapter.screenRef.get();
                if (null != screen) {
                    screen.goToScreen(RedeemedRewardDetailsScreen.class, params);
                }
            }
        }
    }

    // row of reward cells, or the "See Used Rewards" row
    public class RewardRow {
        /**
         * One of the RewardsListTypes values.
         */
        public int viewType;
        /**
         * One slot per cell id; a null slot is drawn empty, and see-used rows leave every slot
         * null.
         */
        public RedeemedRewardInfo[] rewards;

        public RewardRow() {
            // Sized from cellIds, so every row has exactly two slots.
            rewards = new RedeemedRewardInfo[getCellIds().length];
        }
    }

    /**
     * Static accessors through which the static nested listeners reach the adapter's fields.
     */
    public static WeakReference getScreenRef(RewardsListAdapter rewardsListAdapter) {
        return rewardsListAdapter.screenRef;
    }

    public static boolean isBanned(RewardsListAdapter rewardsListAdapter) {
        return rewardsListAdapter.banned;
    }

    public static DeepLinkRouter getUrlDispatcher(RewardsListAdapter rewardsListAdapter) {
        return rewardsListAdapter.urlDispatcher;
    }

    public static DialogsManager getDialogFactory(RewardsListAdapter rewardsListAdapter) {
        return rewardsListAdapter.dialogFactory;
    }

    public static SKConnectivityManager getConnectivityManager(RewardsListAdapter rewardsListAdapter) {
        return rewardsListAdapter.connectivityManager;
    }

    public static Context getContext(RewardsListAdapter rewardsListAdapter) {
        return rewardsListAdapter.context;
    }

    /**
     * Returns the shared array itself, not a copy.
     */
    public static int[] getCellIds() {
        return cellIds;
    }

}
