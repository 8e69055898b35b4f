/*
 * Builds and drives an auto-scrolling carousel of featured rewards, kept as a single cached cell
 * inside the rewards mall list. setData supplies the reward ids, and getView inflates the cell
 * once; the inner pager adapter then inflates one page per id, tagged with its position. Each page
 * image comes from the cache at once, or its URL is recorded in imageUrlsForViewPager with the
 * page and ImageView that wait on it. Those URLs are exposed through getImagesToFetch, and
 * putImage later finds the waiting views by position tag. setData must come before getView, which
 * reads the id list's size.
 */
package com.melmetro.app.rewards;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.adapter.ViewHolder;
import com.melmetro.app.adapter.ViewId;
import com.melmetro.app.animation.VerticalResizeAnimation;
import com.melmetro.app.application.AppPreferences;
import com.melmetro.app.application.ClientFlagsManager;
import com.melmetro.app.controllers.ListImageController2;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.fetchers.image.ImageManager;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.widget.AutoScrollableViewPager;
import app.dialog.PageIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import com.melmetro.app.fetchers.api.skapi.RewardMallElementV2;

public class FeaturedRewardCellController implements View.OnClickListener{

	/**
	 * Index of the reward whose description is shown when the cell is first built; also reused as
	 * the child index at which instantiateItem adds each page.
	 */
	private static final int FIRST_FEATURED_REWARD_DESCRIPTION = 0;
	/**
	 * Time in milliseconds between automatic page advances; started when the resize animation
	 * ends, or at once when the cell is built without it.
	 */
	private static final int AUTOSCROLLER_INTERVAL = 3000;
	/**
	 * Passed to setViewPagerScrollerDelay just before autoscroll starts, in both the animated and
	 * the unanimated path.
	 */
	private static final int AUTOSCROLLER_SPEED = 1000;
	/**
	 * Start offset in milliseconds before the one-time shrink animation begins.
	 */
	private static final int VERITICAL_RESIZE_ANIMATION_DELAY = 600;
	public static final int VERTICAL_RESIZE_ANIMATION_DURATION	= 1000;
	/**
	 * Full cell height in dp; the first build animates from this to half of it, and later builds
	 * start at half. At density 2 that is 640 px shrinking to 320 px.
	 */
	private static final int DEFAULT_VIEW_PAGER_HEIGHT = 320;
	private LayoutInflater		 		inflater;
	private AppPreferences		 		appPref;
	private ListImageController2		imageController;
	private ImageManager		 		imageManager;
	private ArrayList<String>    featuredRewardIds;
	private float 						density;
	private RewardsMallListAdapter 		rewardsMallListAdapter;
	/**
	 * Maps each URL missing from the cache to the tags (view id plus page position) waiting on it.
	 * Entries accumulate here, so a page loaded twice adds a second tag for the same URL, and
	 * putImage sets the bitmap for each.
	 */
	private HashMap<String, ArrayList<ImageTag>> imageUrlsForViewPager;
	private FeaturedRewardPagerAdapter	featuredRewardPagerAdapter = null;
	private AppScreen					parentScreen = null;
	private AutoScrollableViewPager		featuredRewardPager;
	private FeaturedRewardPageChangeListener featuredRewardPageChangeListener = null;
	private RewardsDataController		rewardsDataController;
	private TextView					featuredRewardDescription;
	private RelativeLayout				featuredRewardView = null;
	private PageIndicator 				pageIndicator;
	/**
	 * Set from outside; when true, the next getView re-shows the header, reloads images for the
	 * current page and its neighbours, then clears the flag.
	 */
	public  boolean						shouldRefreshImages = false;
	private ClientFlagsManager 			clientFlagsManager;
	/**
	 * Last page reported by onPageSelected, so a refresh in getView can restore the indicator to
	 * it rather than to page 0.
	 */
	private int 						selectedPage = 0;

	public FeaturedRewardCellController(Context context,
			LayoutInflater inflater,
			AppScreen parentScreen,
			ListImageController2 imageController,
			RewardsMallListAdapter rewardsMallListAdapter,
			AppPreferences appPref, ImageManager imageManager,
			RewardsDataController rewardsDataController,
			ClientFlagsManager clientFlagsManager) {

		this.inflater = inflater;
		this.appPref = appPref;
		this.parentScreen = parentScreen;
		this.imageManager = imageManager;
		this.imageController = imageController;
		this.rewardsDataController = rewardsDataController;
		this.rewardsMallListAdapter = rewardsMallListAdapter;

		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		this.density = metrics.density;
		imageUrlsForViewPager = new HashMap<String, ArrayList<ImageTag>>();
		this.featuredRewardPagerAdapter = new FeaturedRewardPagerAdapter();
		this.pageIndicator = new PageIndicator(context);
		this.featuredRewardPageChangeListener = new FeaturedRewardPageChangeListener();
		this.clientFlagsManager = clientFlagsManager;
	}

	//Converts dp to px
	private int scalePixels(int dpToPx) {
		// Truncates toward zero: at density 1.5, 320 dp becomes 480 px and 3 dp becomes 4 px.
		return (int) (dpToPx * density);
	}

	/**
	 * Says where a fetched bitmap goes: position matches the Integer tag set on a page layout in
	 * instantiateItem, and viewId names the ImageView inside that page.
	 */
	public class ImageTag{
		public ViewId viewId;
		public Integer position;

		public ImageTag(ViewId viewId, Integer position){
			this.viewId = viewId;
			this.position = position;
		}
	}


	/**
	 * Only pauses autoscroll; this also works before getView, because pauseAutoScroll checks for a
	 * missing pager.
	 */
	public void destroy(){
		pauseAutoScroll();
	}

	/**
	 * Notifying the adapter makes the pager rebuild its pages. The indicator is re-shown only once
	 * the cell view exists, and it resets to page 0.
	 */
	public void setData(ArrayList<String> featuredRewardIds){
		this.featuredRewardIds = featuredRewardIds;
		if(featuredRewardPagerAdapter != null){
			featuredRewardPagerAdapter.notifyDataSetChanged();
		}
		if(featuredRewardView != null && pageIndicator != null){
			pageIndicator.show((RelativeLayout)featuredRewardView.findViewById(R.id.featured_header), featuredRewardIds.size(), 0);
		}
	}

	//Returns the image URLs collected by loadImage() for the carousel's ImageViews,
	//keyed by the URL's hash code, or null if there are none.
	public HashMap<ViewId, String> getImagesToFetch(){

		HashMap<ViewId, String> urls = null;

		if( !imageUrlsForViewPager.isEmpty() ){
			urls = new HashMap<ViewId, String>();

			for (String urlToFetch : imageUrlsForViewPager.keySet()) {
				// The key is derived only from the URL text, so the same URL always yields the
				// same ViewId.
				urls.put(new ViewId(urlToFetch.hashCode()), urlToFetch);
			}
		}
		return urls;
	}

	//Some images for the featured reward carousel have been fetched. Their bitmaps
	//are in the image cache, and imageUrlsForViewPager tells us where the Bitmap
	//should be used.
	public void putImage(String imageUrl, Bitmap bitmap) {
		ArrayList<ImageTag> tags = imageUrlsForViewPager.get(imageUrl);

		if (tags != null) {
			for (ImageTag imageTag:tags) {
				// Pages the pager has not instantiated return null and are skipped; if such a page
				// is created later, loadImage finds the bitmap in the cache.
				RelativeLayout viewLayout = (RelativeLayout)featuredRewardPager.findViewWithTag(imageTag.position);
				if(viewLayout != null) {
					int viewId = imageTag.viewId.intValue();

					ImageView imageView = (ImageView)viewLayout.findViewById(viewId);

					//This scales the reward image to the view width
					if (viewId == R.id.featured_reward_image) {
						configureRewardMallImageScaling(bitmap, imageView);
					}

					imageView.setImageBitmap(bitmap);
				}
			}
		}
	}


	/**
	 * Out-of-range positions are ignored, so refreshImageData can pass current-1 and current+1 at
	 * either end of the list. Only the main image is reloaded, not the label.
	 */
	private void refreshImageDataForPosition(int position) {
		if(position >= 0 && position < featuredRewardIds.size()){
			String rewardId = featuredRewardIds.get(position);
			RewardMallElementV2 elem = rewardsDataController.getReward(rewardId);
			RelativeLayout page = (RelativeLayout)featuredRewardPager.findViewWithTag(position);
			if(page != null){
				ImageView featuredRewardImage = (ImageView)page.findViewById(R.id.featured_reward_image);
				featuredRewardPagerAdapter.loadImage(featuredRewardImage, elem.detailImageUrls.get(0), position, R.id.featured_reward_image);
				featuredRewardImage.setBackgroundResource(R.color.white);

			}
		}
	}

	/**
	 * Covers the current page and its two neighbours, which are the pages a ViewPager keeps
	 * instantiated under its default offscreen limit of one.
	 */
	public void refreshImageData(){
		int currentPosition = featuredRewardPager.getCurrentItem();
		refreshImageDataForPosition(currentPosition - 1);
		refreshImageDataForPosition(currentPosition);
		refreshImageDataForPosition(currentPosition + 1);
	}

	public View getView(View convertView, ViewGroup parent) {

		// The cell is built once and the same view is returned on every call; convertView is not
		// used.
		if(featuredRewardView != null) {
			if(shouldRefreshImages){
				ViewHolder viewHolder = (ViewHolder)featuredRewardView.getTag();
				RelativeLayout featuredHeader = viewHolder.getRelativeLayout(R.id.featured_header);
				featuredHeader.setBackgroundResource(R.color.transparentBlack);
				pageIndicator.show(featuredHeader, featuredRewardIds.size(), selectedPage);
				refreshImageData();
				shouldRefreshImages = false;
			}
			return featuredRewardView;
		} else {

			// Inflating against the parent without attaching creates layout params of the parent's
			// type, which is why getLayoutParams().height can be set below.
			featuredRewardView = (RelativeLayout) inflater.inflate(R.layout.featured_reward, parent, false);
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.populate(featuredRewardView);
			featuredRewardView.setTag(viewHolder);
			featuredRewardPager = (AutoScrollableViewPager) viewHolder.getView(R.id.featured_view_pager);

			// The shrink animation runs only the first time ever; after that the cell starts at
			// half height and autoscroll is started from here.
			if (appPref.isShownSlideAnimation()) {
				featuredRewardView.getLayoutParams().height = scalePixels(DEFAULT_VIEW_PAGER_HEIGHT) / 2;
				featuredRewardPager.setViewPagerScrollerDelay(AUTOSCROLLER_SPEED);
				featuredRewardPager.startAutoScroll(AUTOSCROLLER_INTERVAL);
			} else {
				// The flag is stored before the animation runs, so a rebuild during the animation
				// will not animate a second time.
				appPref.setShownSlideAnimation(true);
				// Shrinks the cell from full to half height over 1000 ms, after the 600 ms offset.
				final VerticalResizeAnimation verticalResizeAnimation =
						new VerticalResizeAnimation(featuredRewardView, scalePixels(DEFAULT_VIEW_PAGER_HEIGHT), scalePixels(DEFAULT_VIEW_PAGER_HEIGHT) / 2);
				verticalResizeAnimation.setDuration(VERTICAL_RESIZE_ANIMATION_DURATION);
				verticalResizeAnimation.setStartOffset(VERITICAL_RESIZE_ANIMATION_DELAY);
				verticalResizeAnimation.setAnimationListener(verticalResizeListener);
				featuredRewardView.startAnimation(verticalResizeAnimation);
			}

			//setup header
			pageIndicator.show(viewHolder.getRelativeLayout(R.id.featured_header), featuredRewardIds.size(), 0);

			//setup the pager
			featuredRewardPager.setAdapter(featuredRewardPagerAdapter);
			featuredRewardPager.setOnPageChangeListener(featuredRewardPageChangeListener);
			featuredRewardDescription = viewHolder.getTextView(R.id.featured_description);
			featuredRewardDescription.setText(getRewardDescription(FIRST_FEATURED_REWARD_DESCRIPTION));
			return featuredRewardView;

		}
	}

	/**
	 * Returns null when position is past the end of the list or the reward has no featuredDetails;
	 * that null is passed straight to setText.
	 */
	private String getRewardDescription(int position) {
		String description = null;
		if(featuredRewardIds.size() > position){
			RewardMallElementV2 elem = rewardsDataController.getReward(featuredRewardIds.get(position));
			if(elem.featuredDetails != null){
				description = elem.featuredDetails.featuredDescription;
			}
		}
		return description;
	}

	/**
	 * Needs a fixed layout width in pixels; MATCH_PARENT (-1) and WRAP_CONTENT (-2) are both at
	 * most 0 and throw. One factor is used for both axes, so the aspect ratio is kept: a 720 px
	 * view with a 360 px bitmap gives a factor of 2.0.
	 */
	private void configureRewardMallImageScaling(Bitmap imageBm, ImageView imageView) {
		int viewWidth = imageView.getLayoutParams().width;

		if (viewWidth <= 0) {
			throw new IllegalStateException("Rewards Mall featured rewards carousel ImageView must specify a fixed width");
		}

		// Scale the image so its width fills the width of the ImageView.
		float scaleFactor = viewWidth / (float)imageBm.getWidth();

		Matrix scaleMatrix = new Matrix();

		scaleMatrix.postScale(scaleFactor, scaleFactor);

		imageView.setImageMatrix(scaleMatrix);
	}

	/**
	 * The page count follows featuredRewardIds, and each page object is the page's RelativeLayout
	 * itself.
	 */
	private class FeaturedRewardPagerAdapter extends PagerAdapter {

		public FeaturedRewardPagerAdapter(){
		}

		@Override
		public int getCount() {
			return featuredRewardIds != null ? featuredRewardIds.size() : 0;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the layout as the page key, so a plain identity comparison
			// matches view to page.
			return view == (RelativeLayout)object;
		}

		@Override
		public Object instantiateItem(ViewGroup collection, int position) {
			String rewardId = featuredRewardIds.get(position);
			RewardMallElementV2 elem = rewardsDataController.getReward(rewardId);

			// Inflated with no parent; it is attached through addView below.
			RelativeLayout featuredCellLayout = (RelativeLayout) inflater.inflate(R.layout.featured_reward_cell, null);
			ImageView rewardImageView = (ImageView) featuredCellLayout.findViewById(R.id.featured_reward_image);
			loadImage(rewardImageView, elem.detailImageUrls.get(0), position, R.id.featured_reward_image);
			ImageView rewardTagImageView = (ImageView)featuredCellLayout.findViewById(R.id.featured_reward_tag);
			loadImage(rewardTagImageView, elem.featuredDetails.labelUrl, position, R.id.featured_reward_tag);
			featuredCellLayout.setOnClickListener(FeaturedRewardCellController.this);
			// This position tag is how putImage, refreshImageDataForPosition and onClick find or
			// identify the page.
			featuredCellLayout.setTag(position);

			imageController.fetchImages(0);
			collection.addView(featuredCellLayout, FIRST_FEATURED_REWARD_DESCRIPTION);

			return featuredCellLayout;
		}

		@Override
		public void destroyItem(ViewGroup collection, int position, Object view) {
			collection.removeView((RelativeLayout) view);
		}

		/**
		 * A null URL leaves the view unchanged. A cached bitmap is applied at once, scaled first
		 * if it is the main reward image. Otherwise the view is queued under its URL and the list
		 * adapter is notified.
		 */
		public void loadImage(ImageView imageView, String url, int position, int viewId) {
			if (url != null) {
				Bitmap imageBm = imageManager.findBitmapInCache(url);

				if (imageBm == null) {
					ImageTag imageTag = new ImageTag(new ViewId(viewId), position);
					ArrayList<ImageTag> imageTagList;
					// Reuses the existing tag list when present; the put is then a no-op for an
					// existing key and stores the new list for a fresh URL.
					if(imageUrlsForViewPager.containsKey(url)){
						imageTagList = imageUrlsForViewPager.get(url);
					} else {
						imageTagList = new ArrayList<FeaturedRewardCellController.ImageTag>();
					}
					imageTagList.add(imageTag);
					imageUrlsForViewPager.put(url, imageTagList);
					rewardsMallListAdapter.imageControllerFetchCallback(0);

				} else {
					if (viewId == R.id.featured_reward_image) {
						configureRewardMallImageScaling(imageBm, imageView);
					}

					imageView.setImageBitmap(imageBm);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Clicks are ignored while details are loading. The flag is set before navigating, so a
		// quick double tap opens one screen only.
		if(!rewardsMallListAdapter.getDetailsLoading()){
			rewardsMallListAdapter.setDetailsLoading(true);
			// The page position from instantiateItem selects the reward id sent to the details
			// screen as "reward_id".
			int offset = (Integer)v.getTag();
			if (0 <= offset && offset < featuredRewardIds.size()) {
				String rewardId = featuredRewardIds.get(offset);
				Map<String, String> params = new HashMap<String, String>();
				params.put("reward_id", rewardId);
				if(parentScreen != null){
					parentScreen.goToScreenInCurrentActivity(RewardDetailsV2Screen.class, params);
				}
			}
		}
	}

	private class FeaturedRewardPageChangeListener implements ViewPager.OnPageChangeListener {


		@Override public void onPageScrollStateChanged(int state) { }
		@Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }
		@Override
		public void onPageSelected(int position) {
			// Keeps the description, indicator and selectedPage in step with the page the user or
			// autoscroll lands on.
			featuredRewardDescription.setText(getRewardDescription(position));
			pageIndicator.selectPage(position);
			selectedPage = position;
		}
	}

	/**
	 * The pager exists only after the first getView, hence the null check.
	 */
	public void pauseAutoScroll(){
		if(featuredRewardPager != null){
			featuredRewardPager.pauseAutoScroll();
		}
	}

	/**
	 * Like pauseAutoScroll, this does nothing until getView has created the pager.
	 */
	public void resumeAutoScroll(){
		if(featuredRewardPager != null){
			featuredRewardPager.resumeAutoScroll();
		}
	}

	/**
	 * Created at construction and attached only to the first-run shrink animation; onAnimationEnd
	 * is the only callback that acts.
	 */
	private Animation.AnimationListener verticalResizeListener =  new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// On the first run, autoscroll starts after the shrink animation ends.
			featuredRewardPager.setViewPagerScrollerDelay(AUTOSCROLLER_SPEED);
			featuredRewardPager.startAutoScroll(AUTOSCROLLER_INTERVAL);
		}
	};



}
