package com.melmetro.app.rewards;

import android.app.Activity;
import android.graphics.Bitmap;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.melmetro.app.fetchers.DataResponse;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.fetchers.image.IImageCallback;
import com.melmetro.app.fetchers.image.ImageManager;

import java.util.ArrayList;
import java.util.HashMap;
import com.melmetro.app.fetchers.api.skapi.RewardMallElementV2;

/*
 * This adapter is used to swipe through the images
 * of a reward in the details screen. 
 */
public class RewardsDetailsViewPagerAdapter  extends PagerAdapter implements 
																IImageCallback{
	// Used to indicate the first and only element in a Group Reward
	private static final int GROUP_REWARD_THUMBNAIL_ELEMENT_SIZE = 1;
	
	// Used to indicate the componets of a group reward that consists of only sub-rewards
	private static final int GROUP_REWARD_NON_THUMBNAIL_OFFSET = 1;
	
	// Used to indicate the first element is the group reward thumbnail and the rest are components
	private static final int GROUP_REWARD_THUMBNAIL_POSITION = 0;
	
	// Used to indicate that the image in the details fragment is the same as the thumbnail
	private static final int GROUP_REWARD_DEFAULT_DETAILS_IMAGE_POSITION = 0;
	
	// The activity the view-pager belongs to 
	private Activity activity;
	
	// The current reward that is being Swiped through
	private RewardMallElementV2 rewardElement;
	
	// All the rewardIds for every component reward
	private ArrayList<String> groupRewardIds;
	
	// Instance of the RewardsDataController to fetch rewards given the rewardId
	private RewardsDataController rewardsDataController;
	
	// Instance of the ImageManager to fetch images 
	private ImageManager imageManager;
	
	// The rewardViewPager holding references to all the images for this reward
	private ViewPager rewardViewPager;
	
	// A map of all the requested image urls to the pager positions that show them
	private HashMap<String, ArrayList<Integer>> imageUrlPositionMap;
	
	public RewardsDetailsViewPagerAdapter(Activity activity, ViewPager rewardViewPager,
			RewardsDataController rewardsDataController, RewardMallElementV2 rewardElement,
										ArrayList<String> groupRewardIds, ImageManager imageManager) {
		this.activity = activity;
		this.rewardElement = rewardElement;
		this.groupRewardIds = groupRewardIds;
		this.rewardsDataController = rewardsDataController;
		this.imageManager = imageManager;
		this.rewardViewPager = rewardViewPager;
		this.imageUrlPositionMap = new HashMap<String, ArrayList<Integer>>();
	}
	
	/*
	 * Updates the data set in the adapter with a new reward and its group components 
	 */
	public void updateData(RewardMallElementV2 rewardElement, ArrayList<String> groupRewardIds) {
		this.rewardElement = rewardElement;
		this.groupRewardIds = groupRewardIds;
		imageUrlPositionMap.clear();
		notifyDataSetChanged();
	}
 
	@Override
	public int getCount() {
		// Without a rewardElement there is nothing to swipe through
		if (rewardElement != null) {
			
			// Types 3 and 8 have one page per detail image. Type 2 needs groupRewardIds, and, for
			// example, 3 components give 4 pages. Any other type, or a missing element, gives no
			// pages.
			if (rewardElement.elementType == 3 || 
					rewardElement.elementType == 8) {
				// These types show one page per image in detailImageUrls
				return rewardElement.detailImageUrls.size();
			} else if (rewardElement.elementType == 2
					&& groupRewardIds != null) {
				// A group reward shows its own image followed by one page per component 
				return groupRewardIds.size() + GROUP_REWARD_NON_THUMBNAIL_OFFSET;
			}
		}
		return 0;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Each page object is the ImageView that instantiateItem returns.
		return (view == (ImageView) object);
	}
	
	@Override
	public void destroyItem(View collection, int position, Object view) {
		((ViewPager) collection).removeView((ImageView) view);
	}

	@Override
	public Object instantiateItem(View collection, int position) {
		// Instantiates an ImageView as the first child of the view Pager 
		ImageView rewardImageView = new ImageView(activity);
		
		// A null URL leaves the page as an empty ImageView.
		String rewardImageUrl = getRewardImageUrlForViewPagerPosition(position);

		if (rewardImageUrl != null){
			// For a group reward 0th position is always the photo of the GroupReward
			Bitmap rewardBitmap = imageManager.findBitmapInCache(rewardImageUrl);
			if (rewardBitmap == null) {
				// The image is not in the cache, make a request to fetch it
				loadImage(rewardImageUrl, position);
			} else {
				//The image is in the cache
				rewardImageView.setImageBitmap(rewardBitmap);
			}
		}

		// The position tag is how receivedResponse finds this view with findViewWithTag once a
		// fetched image arrives.
		rewardImageView.setTag(Integer.valueOf(position));
		((ViewPager) collection).addView(rewardImageView, 0);
		return rewardImageView;
	}

	@Override
	public void receivedResponse(final String imageUrl, final DataResponse response) {
		
		// set the images once the fetch succeeds 
		if (response.success && response.responseData != null) {
			
			// get the possible position of the rewardImages, this changes if the rewards pager changes 
			ArrayList<Integer> possiblePositions = imageUrlPositionMap.get(imageUrl);
			// loadImage adds the URL to the map before it fetches. updateData clears the map, so a
			// response for an earlier reward may find no entry.
			if (possiblePositions == null) {
				return;
			}
			for (int position : possiblePositions) {
				
				if (rewardViewPager != null){
					//Finds that tag matches the position
					ImageView rewardImageView = (ImageView) rewardViewPager.findViewWithTag(position); 
					if(rewardImageView != null) {
						//sets the Bitmap as an image for the imageView in the detail fragment
						rewardImageView.setImageBitmap((Bitmap) response.responseData);
					}
				}
			}
		}
	}
	
	/*
	 * Returns POSITION_NONE so that every item is recreated when the data set changes
	 */
	@Override
	public int getItemPosition(Object obj) {
		// Because every item is treated as gone, all pages are rebuilt after updateData.
		return POSITION_NONE;
	}

	/*
	 * Returns the image url of the position. This code block is used to avoid
	 * duplicate of code.
	 */
	private String getRewardImageUrlForViewPagerPosition(int position) {
		//If the rewardElement is not null then the swipe functionality is enabled
		if (rewardElement != null){
			if (rewardElement.elementType == 3 || 
							rewardElement.elementType == 8) {
				
				// These types take the image for each page from detailImageUrls
				return rewardElement.detailImageUrls.get(position);
			} else if (rewardElement.elementType == 2) {
				
				// This is a group reward
				// 0th position is always the photo of the GroupReward
				if(position == GROUP_REWARD_THUMBNAIL_POSITION) {
					// Position 0 uses the group's first detail image. Position p uses the first
					// image of the component at groupRewardIds[p - 1].
					return rewardElement.detailImageUrls.get(GROUP_REWARD_DEFAULT_DETAILS_IMAGE_POSITION);
				} else {
					//The reward for the particular position
					RewardMallElementV2 componentElement = 
							rewardsDataController.getReward(groupRewardIds.get(position - GROUP_REWARD_NON_THUMBNAIL_OFFSET));
					return componentElement.detailImageUrls.get(GROUP_REWARD_THUMBNAIL_POSITION);
				}
			}
		}
		return null;
	}

	/*
	 * Loads the image for the position and adds the position of the image to the 
	 * imageUrlPositionMap which is used to set the image on every
	 * position waiting for it.
	 */
	private void loadImage(final String imageUrl, final int position) {
		// Record the position of the rewardImage, this might change if the rewardsPager changes
		ArrayList<Integer> positionWithImage;
		// One URL can appear at several positions, so positions are added to a shared list. Each
		// call still starts its own fetch.
		if (imageUrlPositionMap.containsKey(imageUrl)){
			positionWithImage = imageUrlPositionMap.get(imageUrl);
		} else {
			positionWithImage = new ArrayList<Integer>();
		}
		positionWithImage.add(position);				
		imageUrlPositionMap.put(imageUrl,positionWithImage);	
		// Start fetching the image
		imageManager.fetch(imageUrl, this);	
	}
	
	/*
	 * Cancels all the pending image fetches 
	 */
	public void cancel() {		
		// Cancels the fetches that were requested with this adapter as the callback.
		imageManager.cancel(this);
	}

	
}
