package com.melmetro.app.rewards;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.adapter.ViewDefaults;
import com.melmetro.app.adapter.ViewHolder;
import com.melmetro.app.adapter.ViewId;
import com.melmetro.app.application.AlertViewFactory;
import com.melmetro.app.controllers.IImageControllerCallback2;
import com.melmetro.app.controllers.ListImageController2;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.fetchers.image.ImageManager;
import com.melmetro.fetchers.network.SKConnectivityManager;
import com.melmetro.app.logging.IUserEventView;
import com.melmetro.app.logging.ScreenTransitionPerformanceLogger;
import com.melmetro.app.logging.UserEventListViewCoordinator;
import com.melmetro.app.logging.UserEventLogger;
import com.melmetro.app.url.URLDispatcher;
import com.melmetro.app.view.PagingListAdapter;
import com.melmetro.app.view.SKListView;
import com.melmetro.app.widget.SKButton;
import com.melmetro.app.widget.UserEventRelativeLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import com.melmetro.app.fetchers.api.skapi.RedeemedRewardInfo;

/**
 * Adapter used by the Redeemed Rewards List.
 *
 */
public class RewardsListAdapter extends PagingListAdapter implements IImageControllerCallback2 {

	/** cell resource id list */
	private static final int[] CELL_RESOURCE_IDS = {
		R.id.left_reward,
		R.id.right_reward
	};
	
	/** child view ids inside each cell */
	private static final int[] REWARD_CELL_IDS = {
		R.id.reward_ImageView,
		R.id.time_TextView	
	};
	
	// list row types
	public static enum RewardsListTypes{
		normal (0),
		see_used (1); 
		public int value;
		/**
		 * The integer value, not the ordinal, is what rowType stores and getItemViewType returns,
		 * so values must stay 0 to getViewTypeCount()-1.
		 */
		private RewardsListTypes(int value) {
		    this.value = value;
		}
	}
	
	/** list of rows */
	private ArrayList<RewardRowData> rewardRows;
	
	/** A class used to hold row data. */
	private class RewardRowData {
		/** type of row */
		public int rowType;
		/** array of reward info */
		public RedeemedRewardInfo[] info = new RedeemedRewardInfo[CELL_RESOURCE_IDS.length];
	}
	
	/** Controller for managing downloading images for the grid */
	private ListImageController2 imageController;
	
	/** The URL dispatcher object */
	private URLDispatcher urlDispatcher;
	
	/** App context */
	private Context context;
	
	/** Reference to the rewards list screen */
	private WeakReference<RedeemedRewardsScreen> rewardsScreenRef;
	
	/** Event logger */
	private UserEventLogger eventLogger;
	
	/** Image Manager */
	private ImageManager imageManager;
	
	/** List View Coordinator */
	private UserEventListViewCoordinator listViewCoordinator;
	
	/** Connectivity Manager */
	private SKConnectivityManager connectivityManager;
	
	/** Alert View factory
	 */
	private AlertViewFactory alertViewFactory;
	
	/** Information about whether or not there are more rewards to fetch */
	private boolean hasMoreRewards;
	
	/** Whether or not this list shows used rewards */
	private boolean usedRewards;
	
	/** Constructor. */
	public RewardsListAdapter(Context context,
							  RedeemedRewardsScreen rewardsScreen,
							  ImageManager imageManager,
								SKListView rewardsListView,
								UserEventLogger eventLogger,
								SKConnectivityManager connectivityManager,
								AlertViewFactory alertViewFactory,
								boolean usedRewards,
								UserEventListViewCoordinator listViewCoordinator,
								URLDispatcher urlDispatcher) {
		super();
		this.context = context;
		this.rewardsScreenRef = new WeakReference<RedeemedRewardsScreen>(rewardsScreen);
		this.imageManager = imageManager;
		this.imageController = new ListImageController2(imageManager, rewardsListView, this);
		this.eventLogger = eventLogger;
		this.rewardRows = new ArrayList<RewardRowData>();
		this.connectivityManager = connectivityManager;
		this.alertViewFactory = alertViewFactory;
		this.usedRewards = usedRewards;
		this.listViewCoordinator = listViewCoordinator;
		this.urlDispatcher = urlDispatcher;
		// Inherited field; the paging base class reads it, so it must be set here rather than left
		// null.
		pagingListViewRef = new WeakReference<SKListView>(rewardsListView);
		hasMoreRewards = true;
	}
	
	/** This method should be called to clean up any allocations, etc. */
	public void destroyAdapter() {
		imageController.cancelAll();
		// After this, getCount and getItemViewType report an empty list, but getRowView,
		// addRewards and refreshWithRewards would throw on the null list.
		rewardRows = null;
	}
	
	/** (non-Javadoc)
	 * @see android.widget.Adapter#getViewTypeCount()
	 */
	public int getViewTypeCount() {
		return RewardsListTypes.values().length;
	}
	
	/** (non-Javadoc)
	 * @see android.widget.Adapter#getItemViewType(int)
	 */
	public int getItemViewType(int position) {
		// Positions past the end report -1, so a stale position does not read outside the list.
		return (rewardRows == null || rewardRows.size() <= position) ? -1 : rewardRows.get(position).rowType;
	}

	/** Returns the number of rows */
	public int getCount() {
		return rewardRows != null ? rewardRows.size() : 0;
	}

	/** Get a reward row */
	public Object getItem(int position) {
		return rewardRows == null ? null : rewardRows.get(position);
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getRowView(int position, View convertView, ViewGroup parent) {
		
		// Rows with a type other than normal or see_used fall through and return convertView
		// unchanged.
		RewardRowData rewardRow = rewardRows.get(position);
		if (rewardRow.rowType == RewardsListTypes.normal.value) {
			convertView = getNormal(position, convertView, parent);
		} else if (rewardRow.rowType == RewardsListTypes.see_used.value) {
			convertView = getSeeUsedView(position, convertView, parent);
		}
		//download remote images
		imageController.fetchImages(position);

		RedeemedRewardsScreen rewardsScreen = rewardsScreenRef.get();
		if (rewardsScreen != null) {
			// Any row becoming visible counts as dynamic content shown for the screen transition
			// timing.
			rewardsScreen.removeResponsiveScreenConstraint(ScreenTransitionPerformanceLogger.ResponsiveScreenConstraints.DYNAMIC_CONTENT_SHOWN_CONSTRAINT);
		}
		
		return convertView;
	}
	
	/** (non-Javadoc)
	 * @see com.melmetro.app.view.PagingListAdapter#onNextPageRequested(int)
	 */
	@Override
	public void onNextPageRequested(int nextPageToFetch) {
		// When no more pages exist, the paging base is told to stop instead of fetching again.
		if (hasMoreRewards) {
			RedeemedRewardsScreen rewardsScreen = rewardsScreenRef.get();
			if (rewardsScreen != null) {
				rewardsScreen.fetchNextPage();
			}
		} else {
			notifyNoMorePages();
		}
	}
	
	/**
	 * Builds a two-tile row; a null slot in row.info is drawn as an empty placeholder tile with no
	 * click handler.
	 */
	public View getNormal(int position, View convertView, ViewGroup parent) {
	
		// if we have no views yet, then initialize our views
		if (convertView == null) {
    		LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.rewards_screen_row, parent, false);

			// initialize each cell view
			for (int i = 0; i < CELL_RESOURCE_IDS.length; i++) {
				//for each cell, get the cell view and set the tag
				View cellView = getCellViewForIndex(convertView, i);
		   		ViewHolder cellViewHolder = new ViewHolder();
		   		cellViewHolder.populate(cellView);
		   		ViewDefaults cellViewDefaults = new ViewDefaults(cellView, REWARD_CELL_IDS);
		   		cellViewHolder.setViewDefaults(cellViewDefaults);
				// Each cell, not the row, carries its own holder, since both tiles share child
				// ids.
				cellView.setTag(cellViewHolder);

			}
		}
		
		//get row data
		RewardRowData row = rewardRows.get(position);
		
		// for each cell view, get the cell and set the row data
		for (int i = 0; i < CELL_RESOURCE_IDS.length; i++) {
			
			//for each cell, get the cell view and its tag
			UserEventRelativeLayout cellView = (UserEventRelativeLayout)getCellViewForIndex(convertView, i);
			RedeemedRewardInfo reward = row.info[i];
			ViewHolder holder = (ViewHolder)cellView.getTag();
			// Every property set in this branch is reset in the else branch, because recycled
			// cells keep state from their previous row.
			if (reward != null) {
				
				cellView.setBackgroundColor(Color.WHITE);
				
				// set time stamp above image
				TextView timeStamp = holder.getTextView(R.id.time_TextView);
				timeStamp.setText(reward.redemptionDate);
				timeStamp.setVisibility(View.VISIBLE);

				ImageView imageView = holder.getImageView(R.id.reward_ImageView);
				imageView.setScaleType(ScaleType.FIT_CENTER);
				imageView.setVisibility(View.VISIBLE);					
				//Clear previous bitmap if any
				imageView.setImageDrawable(null);
				
				// set the image if we have the bitmap in the cache
				Bitmap bitmap = imageManager.findBitmapInCache(reward.giftCardTileImageUrl);
				if (bitmap != null) {
					imageView.setImageBitmap(bitmap);
				}

				// set up the event logging on this cell
				SKAPI.ClientLogRecord rewardTileRecord = new SKAPI.ClientLogRecord();
				rewardTileRecord.action = 4;
				rewardTileRecord.element = 84;
				// Flat data index across tiles: with two columns, row 3 right tile gives 2*3+1 =
				// 7.
				rewardTileRecord.verticalListDataPos = (CELL_RESOURCE_IDS.length * position) + i;
				rewardTileRecord.rewardId = reward.redeemedRewardId;
				IUserEventView.OptionalSetupParams clickParams = new IUserEventView.OptionalSetupParams();
				clickParams.userEventCoordinator = listViewCoordinator;
				// Impressions are suppressed per tile; only clicks are logged here.
				clickParams.suppressImpressions = true;
				clickParams.verticalListViewCell = convertView;
				clickParams.verticalListDisplayPos = position;
				cellView.setupEventLog(rewardTileRecord, eventLogger, clickParams);
				
				// set an onclick listener for this
				cellView.setOnClickListener(new RewardClick(this, reward));
			} else {
				// Set the empty tile
				cellView.setBackgroundColor(context.getResources().getColor(R.color.transparentWhite50));
				
				// hide the timestamp
				TextView timeStamp = holder.getTextView(R.id.time_TextView);
				timeStamp.setVisibility(View.GONE);
				
				ImageView imageView = holder.getImageView(R.id.reward_ImageView);
				// The placeholder uses CENTER_INSIDE; the filled branch sets FIT_CENTER back on
				// reuse.
				imageView.setScaleType(ScaleType.CENTER_INSIDE);
				imageView.setImageResource(R.drawable.rewards_empty_tile);
				//remove onclick listener
				cellView.setOnClickListener(null);
			}
		}
		return convertView;
	}
	
	/** Returns a cell view for the grid */
	private View getCellViewForIndex(View rowView, int cellIndex) {
		int resId = CELL_RESOURCE_IDS[cellIndex];
		return rowView.findViewById(resId);
	}
	
	/**
	 * Click listener
	 *
	 */
	private static class RewardClick implements View.OnClickListener {
		
		/** A reference to the rewards list adapter */
		private WeakReference<RewardsListAdapter> adapterRef;
		
		/** The reward shown in the clicked cell. */
		private RedeemedRewardInfo reward;
		
		public RewardClick(RewardsListAdapter adapter, RedeemedRewardInfo reward) {
			this.adapterRef = new WeakReference<RewardsListAdapter>(adapter);
			this.reward = reward;
		}

		public void onClick(View v) {	
			RewardsListAdapter adapter = adapterRef.get();
			if (adapter != null) {
				// A reward with its own link goes through the URL dispatcher; otherwise the
				// details screen opens keyed by entityKey.
				if (reward.skLink != null) {
					adapter.urlDispatcher.dispatchURL(reward.skLink);
				}
				else {
					Map<String, String> params = new HashMap<String, String>();
					params.put("redeemed_reward_entity_key", reward.entityKey);
					// The screen reference is read without a null check, unlike the adapter
					// reference above.
					adapter.rewardsScreenRef.get().goToScreenInCurrentActivity(RedeemedRewardDetailsScreen.class, params);
				}
			}
		}
		
	}
	
	//navigates to a new rewards list screen with "used rewards" as extra parameter
	private static class SeeUsedClick implements View.OnClickListener {
		
		/** A reference to the rewards list adapter */
		private WeakReference<RewardsListAdapter> adapterRef;
		
		public SeeUsedClick(RewardsListAdapter adapter) {
			this.adapterRef = new WeakReference<RewardsListAdapter>(adapter);
		}

		public void onClick(View v) {	
			RewardsListAdapter adapter = adapterRef.get();
			if (adapter != null) {
				// The used-rewards list needs the network; offline, only an alert is shown.
				if (adapter.connectivityManager.isNetworkConnected()) {
					Map<String, String> params = new HashMap<String, String>();
					params.put("used_rewards", "1");
					// The new screen is opened with used_rewards set and the current chain id.
					params.put("chain_id", adapter.rewardsScreenRef.get().getChainId());
					adapter.rewardsScreenRef.get().goToScreenInCurrentActivity(RedeemedRewardsScreen.class, params);
				} else {
					adapter.alertViewFactory.showCustomAlert(adapter.rewardsScreenRef.get().getString(R.string.rewards_list_used_rewards_needs_network));
				}
			}
		}
		
	}
	
	/** Returns the view for the see used rewards row 
	 * @param position : position of row. */
	private View getSeeUsedView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		//if there is no view for this row, create one
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.see_used_rewards, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.populate(convertView);
			//attach the view holder to this view object.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder)convertView.getTag();
		}
		// The listener and log record are set again on every bind, since the position can change
		// on reuse.
		SKButton seeUsedButton = (SKButton) viewHolder.getView(R.id.find_more);
		//create an event log here
		SKAPI.ClientLogRecord seeUsedClickRecord = new SKAPI.ClientLogRecord();
		seeUsedClickRecord.action = 4;
		seeUsedClickRecord.element = 59;
		seeUsedClickRecord.verticalListDataPos = position;
		//create parameters
		IUserEventView.OptionalSetupParams clickParams = new IUserEventView.OptionalSetupParams();
		clickParams.userEventCoordinator = listViewCoordinator;
		clickParams.verticalListViewCell = convertView;
		clickParams.verticalListDisplayPos = position;
		seeUsedButton.setupEventLog(seeUsedClickRecord, eventLogger, clickParams);
		seeUsedButton.setOnClickListener(new SeeUsedClick(this));
		return convertView;
	}
	
	/** (non-Javadoc)
	 * @see com.melmetro.app.controllers.IImageControllerCallback2#urlsForPosition(int, android.view.View)
	 */
	public HashMap<ViewId, String> urlsForPosition(int position, View rowView) {
		HashMap<ViewId, String> positionImageMap = new HashMap<ViewId, String>();
		//get data for this row
		RewardRowData rowData = (RewardRowData) getItem(position);
		for (int i = 0; i < CELL_RESOURCE_IDS.length; i++) {
			// Holds reward data, not a view; cells with no reward or no image URL add nothing.
			RedeemedRewardInfo cellView = rowData.info[i];
			if (cellView != null) {
				if (cellView.giftCardTileImageUrl != null) {
					positionImageMap.put(new ViewId(CELL_RESOURCE_IDS[i]), cellView.giftCardTileImageUrl);
				}
			}
		}
		return positionImageMap;
	}

	/** (non-Javadoc)
	 * @see com.melmetro.app.controllers.IImageControllerCallback2#responseReceived(int, com.melmetro.app.adapter.ViewId, android.view.View, java.lang.String, android.graphics.Bitmap)
	 */
	public void responseReceived(int position, ViewId elemId, View rowView, String imageUrl, Bitmap bitmap) {
		//image view inside of cell view
		ImageView image = (ImageView) rowView.findViewById(elemId.intValue()).findViewById(R.id.reward_ImageView);
		image.setImageBitmap(bitmap);
		
	}
	
	/**
	 * Replaces all rows; a null list leaves the adapter as it is.
	 */
	public void refreshWithRewards(ArrayList<RedeemedRewardInfo> rewards, boolean hasMore) {
		if (rewards != null) {
			rewardRows.clear();
			constructRewardRows(rewards);

			hasMoreRewards = hasMore;
			
			// The see-used row is only added here when no more pages remain.
			if (!hasMoreRewards) {
				maybeShowSeeUsedRewardsRow();
				notifyNoMorePages();
			} else {
				notifyMayHaveMorePages();
			}
			notifyDataSetChanged();
		}
	}
	
	public void addRewards(ArrayList<RedeemedRewardInfo> rewards, boolean hasMore) {
		hasMoreRewards = hasMore;
		// hasMoreRewards is updated even when this page is empty.
		if (rewards == null || rewards.isEmpty()) {
			if (!hasMore) {
				maybeShowSeeUsedRewardsRow();
				notifyNoMorePages();
				notifyDataSetChanged();
			}
			return;
		}
		
		// Sanity check.  If last row has empty space, move the first item from the rewards
		// list onto the space.  
		if (rewardRows.size() > 0) {
			RewardRowData lastRow = rewardRows.get(rewardRows.size() - 1);
			// Fills a trailing empty right slot with the first new reward so rows stay packed;
			// this also removes it from the caller's list.
			if (lastRow.info[CELL_RESOURCE_IDS.length - 1] == null) {
				lastRow.info[CELL_RESOURCE_IDS.length - 1] = rewards.remove(0);
			}
		}
		
		//add new rewards
		constructRewardRows(rewards);

		// Pages end before the see-used row is added, so that row is always last.
		if (!hasMore) {
			notifyNoMorePages();
			maybeShowSeeUsedRewardsRow();
		}
		
		notifyDataSetChanged();
	}
	
	/** Clears all rewards */
	public void clearRewards() {
		rewardRows.clear();
		hasMoreRewards = true;
		notifyMayHaveMorePages();
		notifyDataSetChanged();
	}
	
	/** Constructs reward rows given rewards array */
	private void constructRewardRows(ArrayList<RedeemedRewardInfo> rewards) {
		// Groups rewards in pairs: 5 rewards give 3 rows, the last with one empty slot.
		for (int i = 0; i < rewards.size(); i+= CELL_RESOURCE_IDS.length) {
			RewardRowData rowData = new RewardRowData();
			rowData.rowType = RewardsListTypes.normal.value;
			for (int j = 0; j < CELL_RESOURCE_IDS.length; j++) {
				int current = i+j;
				if (current < rewards.size()) {
					rowData.info[j] = rewards.get(current);
				}
				else {
					//leave row at null, and it will default to an empty tile
					rowData.info[j] = null;
				}
			}
			rewardRows.add(rowData);
		}
	}
	
	/** Adds see used rewards row if needed */
	private void maybeShowSeeUsedRewardsRow() {
		// The used-rewards list never shows a link to itself.
		if (!usedRewards) {
			// add a "see used rewards" row if the last row isn't that
			if (rewardRows.isEmpty() || rewardRows.get(getCount() - 1).rowType != RewardsListAdapter.RewardsListTypes.see_used.value) {
				RewardRowData rowData = new RewardRowData();
				rowData.rowType = RewardsListAdapter.RewardsListTypes.see_used.value;
				rewardRows.add(rowData);
			}
		}
	}
}
