package com.melmetro.app.rewards;

import android.content.Context;
import android.graphics.Bitmap;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melmetro.app.fetchers.DataResponse;
import com.melmetro.app.fetchers.image.IImageCallback;
import com.melmetro.app.fetchers.image.ImageManager;
import com.melmetro.app.util.SKAssertion;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Shows reward images in a ViewPager; all images are requested when it is built, and views are
 * matched to responses through their position tag.
 */
public class RewardDetailsV2ViewPagerAdapter extends PagerAdapter implements IImageCallback{

	// the associated Context
	private final Context context;
	// the associated ImageManager
	private final ImageManager imageManager;
	// the associated ViewPager
	private final ViewPager rewardCarouselViewPager;
	// the list of reward image urls backing the adapter
	private final ArrayList<String> rewardCarouselImageUrls;
	// the reward thumbnail image url
	private final String rewardThumbnailImageUrl;
	// the weak reference to the IRewardDetailsV2ViewPagerAdapterCallback
	private final WeakReference<IRewardDetailsV2ViewPagerAdapterCallback> callbackWeakReference;
	// hashmap mapping the imageUrl --> position of where to put the image 
	// urls that are retrieving an image callback
	// and their associated positions. a image, fetchable via one imageUrl
	// can be set at multiple positions
	private HashMap<String, ArrayList<Integer>> imageUrlPositionMap;
	
	public RewardDetailsV2ViewPagerAdapter(Context context, ImageManager imageManager, 
			ViewPager rewardCarouselViewPager, ArrayList<String> rewardCarouselImageUrls, 
			String rewardThumbnailImageUrl, IRewardDetailsV2ViewPagerAdapterCallback callback) {
		super();
		SKAssertion.assertTrue(context != null, "Context cannot be null");
		this.context = context;
		
		// image manager should be valid for all callers
		SKAssertion.assertTrue(imageManager != null, "Image Manager cannot be null");
		this.imageManager = imageManager;
		
		// view pager should be valid for all callers
		SKAssertion.assertTrue(rewardCarouselViewPager != null, "View Pager must not be null");
		this.rewardCarouselViewPager = rewardCarouselViewPager;
		
		// reward carousel image urls should be valid and non-empty
		SKAssertion.assertTrue(rewardCarouselImageUrls != null, "List of reward image urls must not be null");
		SKAssertion.assertTrue(rewardCarouselImageUrls.size() > 0, "List of reward image urls must not be empty");
		this.rewardCarouselImageUrls = rewardCarouselImageUrls;
		
		// the reward thumbnail image url may be null
		this.rewardThumbnailImageUrl = rewardThumbnailImageUrl;
		
		
		// we should get passed a callback for any caller
		SKAssertion.assertTrue(callback != null, "Don't pass in null callback");
		this.callbackWeakReference = new WeakReference<RewardDetailsV2ViewPagerAdapter.IRewardDetailsV2ViewPagerAdapterCallback>(callback);
		
		// set up the hashmap
		this.imageUrlPositionMap = new HashMap<String, ArrayList<Integer>>();
		
		// now that the data structures are set up, start prefetching images
		prefetchImages();
	}
	
	// stops streaming images when this object is destroyed
	public void destroy() {
		// Cancels the image requests still pending for this adapter, so callbacks stop once the
		// owning screen is torn down.
		this.imageManager.cancel(this);
	}

	// the following methods are overridden from PagerAdapter

	@Override
	public int getCount() {
		return this.rewardCarouselImageUrls.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Each page is its own ImageView, so the page object and the view are the same instance.
		return view == object;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object view) {
		container.removeView((View) view);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		
		ImageView rewardCarouselImageView = new ImageView(this.context);
		
		// get the reward carousel image url based on the position
		String rewardCarouselImageUrl = this.rewardCarouselImageUrls.get(position);
		SKAssertion.assertTrue(rewardCarouselImageUrl != null,
				"Reward Carousel Image Url must not be null");
		
		// pull the image from the image cache
		Bitmap rewardCarouselImageBitmap = this.imageManager.findBitmapInCache(rewardCarouselImageUrl);
		if (rewardCarouselImageBitmap != null) {
			rewardCarouselImageView.setImageBitmap(rewardCarouselImageBitmap);
		} else {
			
			// first attempt to use the associated reward thumbnail image, if non-null
			if (position==0 && this.rewardThumbnailImageUrl != null) {
				Bitmap thumbnailImageBitmap = this.imageManager.findBitmapInCache(this.rewardThumbnailImageUrl);
				if (thumbnailImageBitmap != null)
					rewardCarouselImageView.setImageBitmap(thumbnailImageBitmap);
			}
			
			// request the associated reward carousel image url
			fetchImage(rewardCarouselImageUrl, position);
		}

		// notify the callback if the first image is already showing
		if (position == 0 &&
				rewardCarouselImageView.getDrawable() != null) {
			this.callFirstImageLoadSucceeded();
		}
		// set the tag equal to the position
		rewardCarouselImageView.setTag(position);
		
		// add the view to the ViewPager
		container.addView(rewardCarouselImageView);
		
		// return the ImageView
		return rewardCarouselImageView;
	}
	
	// this method will be called in the constructor
	private void prefetchImages() {
		// iterate over all image urls backing this adapter
		for (int i=0; i<this.rewardCarouselImageUrls.size();i++) {
			// pull the reward carousel image url
			String rewardCarouselImageUrl = this.rewardCarouselImageUrls.get(i);
			SKAssertion.assertTrue(rewardCarouselImageUrl != null, 
					"Reward Carousel Image Url must not be null");
			
			// send the image request; the position is used as the view tag
			fetchImage(rewardCarouselImageUrl, i);
		}
	}
	
	private void fetchImage(String imageUrl, int position) {
		ArrayList<Integer> positionsForImageUrl = this.imageUrlPositionMap.get(imageUrl);
		if (positionsForImageUrl != null) {
			// a request for this url is already pending; just record the position
			if (!positionsForImageUrl.contains(position)) {
				positionsForImageUrl.add(position);
			}
			return;
		}
		// construct a new list if none exists yet
		positionsForImageUrl = new ArrayList<Integer>();
		// add the position to the list
		positionsForImageUrl.add(position);
		// put the list back into the map
		this.imageUrlPositionMap.put(imageUrl, positionsForImageUrl);
		// send the image request out
		this.imageManager.fetch(imageUrl, this);
	}
	
	// receivedResponse callback from ImageManager
	@Override
	public void receivedResponse(String imageUrl, DataResponse response) {
		// query the map for the positions for that particular image url; the request is now done
		ArrayList<Integer> positionsForImageUrl =
			this.imageUrlPositionMap.remove(imageUrl);
		if (response.success && response.responseData != null && positionsForImageUrl != null) {
			// iterate over those positions
			for (int position: positionsForImageUrl) {
				// find the view at that particular position
				View rewardCarouselImageView = this.rewardCarouselViewPager.findViewWithTag(position);
				if (rewardCarouselImageView != null) {
					// set the image bitmap to the ImageView
					((ImageView)rewardCarouselImageView).setImageBitmap((Bitmap)response.responseData);
					// call back onFirstImageLoadSucceeded when the first image has been successfully loaded
					if (position == 0) {
						this.callFirstImageLoadSucceeded();
					}
				}
			}
		}
	}
	
	// helper method to return signal to the callback that the first reward carousel image has been successfully loaded
	private void callFirstImageLoadSucceeded() {
		// The callback is held weakly, so it may already have been collected, and then the signal
		// is dropped.
		IRewardDetailsV2ViewPagerAdapterCallback callback = this.callbackWeakReference.get();
		if (callback != null) {
			callback.onFirstImageLoadSucceded();
		}
	}
		
	// the interface 'callback' used by a caller of RewardDetailsV2ViewPagerAdapter
	public interface IRewardDetailsV2ViewPagerAdapterCallback {
		// signals to the callback that the first image has been successfully loaded
		public void onFirstImageLoadSucceded();
	}

}
