package com.melmetro.app.rewards;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.melmetro.app.adapter.SKAdapter;
import com.melmetro.app.adapter.ViewId;
import com.melmetro.app.application.AppPreferences;
import com.melmetro.app.application.ClientFlagsManager;
import com.melmetro.app.controllers.IImageControllerCallback2;
import com.melmetro.app.controllers.ListImageController2;
import com.melmetro.app.fetchers.image.ImageManager;
import com.melmetro.app.logging.ScreenTransitionPerformanceLogger;
import com.melmetro.app.points.ProfilePoints;
import com.melmetro.app.util.ViewBuilder;

import app.rewards.mall.RewardsMallScreen;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Adapter used by RewardsMallScreen
 *
 */
public class RewardsMallListAdapter extends SKAdapter implements IImageControllerCallback2  {

	//list view types
	public static int MAX_NUM_VIEW_TYPES = 3;
	/**
	 * Position 0 is the featured reward, 1 is the kicks header, and 2 onward are reward tile rows.
	 */
	public static int FEATURED_REWARD_VIEW_TYPE = 0;
	public static int KICKS_HEADER_VIEW_TYPE = 1;
	public static int REWARD_TILE_VIEW_TYPE = 2;
	
	//number of columns in the list
	public static int NUM_COLS = 2;
	
	//stores non-featured reward ids
	private ArrayList<String> nonFeaturedRewardIds;
	
	//adapter controllers for list items
	private FeaturedRewardCellController featuredRewardCellController;
	private RewardCellController rewardCellController;
	private RewardsMallKicksHeaderController rewardsMallKicksHeaderController;
	
	//weak references
	private WeakReference<RewardsMallScreen> rewardsMallScreenRef;
	
	//controller for fetching remote images
	private ListImageController2 imageController;
	
	//data controller
	private RewardsDataController rewardsDataController;
	
	//last views returned for each kind of row
	View featuredRewardControllerView;
	View rewardsMallKicksHeaderControllerView;
	View rewardControllerView;
	
	//flag that indicates whether or not data is loading
	private boolean detailsLoading = false;
	
	/** Constructor. */
	public RewardsMallListAdapter(Context context,
			ListView rewardsMallListView, 
			RewardsMallScreen rewardsMallScreen,
			RewardsDataController rewardsDataController,
			ImageManager imageManager,
			AppPreferences appPrefs,
			ViewBuilder viewBuilder,
			ClientFlagsManager clientFlagsManager,
			ProfilePoints profilePoints) {
		super();
		
		LayoutInflater inflater = LayoutInflater.from(context);
		
		this.rewardsDataController = rewardsDataController;
		rewardsMallScreenRef = new WeakReference<RewardsMallScreen>(rewardsMallScreen);
		imageController = new ListImageController2(imageManager, rewardsMallListView, this);
		
		featuredRewardCellController = new FeaturedRewardCellController(context,
				inflater,
				rewardsMallScreen,
				imageController,
				this,
				appPrefs,
				imageManager,
				rewardsDataController,
				clientFlagsManager);
		
		rewardCellController = new RewardCellController(context,
				inflater,
				rewardsMallScreen,
				this,
				imageManager,
				viewBuilder,
				rewardsDataController,
				profilePoints,
				clientFlagsManager);
		
		rewardsMallKicksHeaderController = new RewardsMallKicksHeaderController(context, inflater, profilePoints); 
		
	}
	
	/** Sets the flag indicating whether the screen is still making the initial fetches to
	 * display content */
	public void setDetailsLoading(boolean loading) {
		detailsLoading = loading;
	}
	
	public boolean getDetailsLoading() {
		return detailsLoading;
	}
	
	public void updateData() {
		// The ids are read again on each call, so rows track the data controller's current lists.
		nonFeaturedRewardIds = rewardsDataController.getNonFeaturedRewardIds();
		ArrayList<String> featuredRewardIds = rewardsDataController.getFeaturedRewardIds();
		int almostThereIndex = rewardsDataController.getAlmostThereIndex();
		int keepEarningIndex = rewardsDataController.getKeepEarningIndex();
		
		featuredRewardCellController.setData(featuredRewardIds);
		rewardCellController.setData(nonFeaturedRewardIds, almostThereIndex, keepEarningIndex);
		
		rewardsDataController.fetchCommunityReward();
    }
	
	/** Returns number of rows in the list */
	public int getCount() {
		// Two fixed rows plus tile rows: 5 ids give 5/2 + 5%2 + 2 = 5 rows; the remainder adds one
		// row only because NUM_COLS is 2.
		return nonFeaturedRewardIds != null ? (nonFeaturedRewardIds.size() / NUM_COLS) + (nonFeaturedRewardIds.size() %  NUM_COLS) + 2 : 0;
	}
	
	/** Gets an item for a position. Not implemented for the moment. */
	public Object getItem(int position) {
		return 0;
	}
	
	/** Gets the item id for a position. Not implemented for the moment. */
	public long getItemId(int position) {
		return 0;
	}
	
	/** Returns the row view for a specified row */
	public View getView(int position, View convertView, ViewGroup parent) {		
		
		//Featured reward tile
		if (position == 0){
			featuredRewardControllerView = featuredRewardCellController.getView(convertView, parent);
			
			return featuredRewardControllerView;
		}
		//Kicks header
		if (position == 1) {
			rewardsMallKicksHeaderControllerView = rewardsMallKicksHeaderController.getView(convertView, parent);
			return rewardsMallKicksHeaderControllerView;
		}
		//Rest of list: reward tiles
		else {
			// Tile rows are indexed from 0 by subtracting the two fixed rows.
			rewardControllerView = rewardCellController.getView(convertView, parent, position - 2);
			//download remote images
			imageController.fetchImages(position);
			
			RewardsMallScreen rewardsMallScreen = rewardsMallScreenRef.get();
			if (rewardsMallScreen != null) {
				rewardsMallScreen.removeResponsiveScreenConstraint(ScreenTransitionPerformanceLogger.ResponsiveScreenConstraints.DYNAMIC_CONTENT_SHOWN_CONSTRAINT);
			}
			
			
			return rewardControllerView;
		}
	}
	
	/** This method should be called to clean up any allocations, etc. */
	public void destroyAdapter() {
		featuredRewardCellController.destroy();
		rewardCellController.destroy();
		imageController.cancelAll();
	}
	
	/** (non-Javadoc)
	 * @see com.melmetro.app.adapter.SKAdapter#getItemViewType(int)
	 */
	public int getItemViewType(int position) {
		return position == 0 ? FEATURED_REWARD_VIEW_TYPE :  position == 1 ? KICKS_HEADER_VIEW_TYPE: REWARD_TILE_VIEW_TYPE;
	}

	/** (non-Javadoc)
	 * @see com.melmetro.app.adapter.SKAdapter#getViewTypeCount()
	 */
	public int getViewTypeCount() {
		return MAX_NUM_VIEW_TYPES;
	}
	
	/** (non-Javadoc)
	 * @see com.melmetro.app.controllers.IImageControllerCallback2#urlsForPosition(int, android.view.View)
	 */
	public HashMap<ViewId, String> urlsForPosition(int position, View rowView) {
		HashMap<ViewId, String> urlsMap = null;
		//images for featured reward
		if(position == 0) {
			urlsMap = featuredRewardCellController.getImagesToFetch();
		} 
		// images for non-featured rewards
		else if(position > 1){
			urlsMap = rewardCellController.getImagesToFetch(position);
		}
		
		return urlsMap;
	}
	
	/** (non-Javadoc)
	 * @see com.melmetro.app.controllers.IImageControllerCallback2#responseReceived(int, com.melmetro.app.adapter.ViewId, android.view.View, java.lang.String, android.graphics.Bitmap)
	 */
	public void responseReceived(int position, ViewId elemId, View rowView, String imageUrl, Bitmap bitmap) {
		if (position == 0) {
			featuredRewardCellController.putImage(imageUrl, bitmap);
		}
		else if (position > 1) {
			rewardCellController.putImage(rowView, elemId, bitmap);
		}
	}
	
	/** (non-Javadoc)
	 * @see com.melmetro.app.adapter.SKAdapter#notifyDataSetChanged()
	 */
	@Override
	public void notifyDataSetChanged() {
		// Flags the featured carousel to reload its images on the next bind after any data change.
		featuredRewardCellController.shouldRefreshImages = true;
		
		super.notifyDataSetChanged();
	}
	
	/** Pauses the auto scroll of featured reward image set */
	public void pauseAutoScroll() {
		featuredRewardCellController.pauseAutoScroll();
	}
	
	/** Resumes the auto scroll of featured reward image set */
	public void resumeAutoScroll() {
		featuredRewardCellController.resumeAutoScroll();
	}
	
	/** Fetches the images for a position */
	public void imageControllerFetchCallback(int position) {
		imageController.fetchImages(position);
	}
}
