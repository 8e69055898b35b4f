/*
 * Shows a list of image URLs as swipeable pages in a ViewPager, each page being an
 * impression-logging image view. The constructor registers the adapter as page-change listener and
 * starts fetching every URL. imageUrlPositionMap records which positions wait on each URL, so
 * receivedResponse can put the bitmap on every page view tagged with one of those positions.
 * instantiateItem uses a cached bitmap when there is one, otherwise fetches again, and tags the
 * view with its position for both the image callback and onPageSelected. destroy cancels pending
 * image callbacks and unregisters the listener.
 */
package com.melmetro.app.viewPager;

import android.content.Context;
import android.graphics.Bitmap;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melmetro.app.fetchers.DataResponse;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.fetchers.image.IImageCallback;
import com.melmetro.app.fetchers.image.ImageManager;
import com.melmetro.app.logging.IUserEventCoordinator;
import com.melmetro.app.logging.IUserEventView;
import com.melmetro.app.logging.UserEventImageView;
import com.melmetro.app.logging.UserEventLogger;
import app.dialog.PageIndicator;

import java.util.ArrayList;
import java.util.HashMap;

public class ProductImagePagerAdapter extends PagerAdapter implements IImageCallback, ViewPager.OnPageChangeListener {
    /**
     * Impression constraint key that onPageSelected adds to every instantiated page except the
     * selected one.
     */
    private static final String IMAGE_VISIBLE = "IMAGE_VISIBLE";

    /**
     * Becomes true after the first instantiateItem call of any position, limiting the manual
     * selection of page 0 to that first call.
     */
    private boolean firstPageHasLoaded;
    private Context context;
    private ImageManager imageManager;
    private ViewPager viewPager;
    private PageIndicator pageIndicator;
    private ArrayList<String> imageUrls;
    // allows a single image url to be used in multiple pages
    private HashMap<String, ArrayList<Integer>> imageUrlPositionMap;
    private IUserEventCoordinator userEventCoordinator;
    private UserEventLogger eventLogger;

    public ProductImagePagerAdapter(Context context, ImageManager imageManager, ViewPager viewPager, ArrayList<String> imageUrls, UserEventLogger eventLogger, PageIndicator pageIndicator, IUserEventCoordinator userEventCoordinator) {
        this.context = context;
        this.imageManager = imageManager;
        this.viewPager = viewPager;
        this.imageUrls = imageUrls;
        this.imageUrlPositionMap = new HashMap<>();
        this.eventLogger = eventLogger;
        this.pageIndicator = pageIndicator;
        this.userEventCoordinator = userEventCoordinator;
        viewPager.setOnPageChangeListener(this);
        prefetchImages();
    }

    public void destroy() {
        imageManager.cancel(this);
        viewPager.removeOnPageChangeListener(this);
        viewPager.setOnPageChangeListener(null);
    }

    private void prefetchImages() {
        // Each list position triggers its own fetch, so a URL listed twice is fetched twice and
        // maps to both positions.
        for (int i = 0; i < imageUrls.size(); i++) {
            String rewardCarouselImageUrl = imageUrls.get(i);
            fetchImage(rewardCarouselImageUrl, i);
        }
    }

    private void fetchImage(String imageUrl, int position) {
        // Positions are appended on every fetch, so a list can hold a position twice, for example
        // after prefetch and then an uncached instantiateItem; receivedResponse then sets the same
        // bitmap on it twice.
        ArrayList<Integer> positionsForImageUrl = imageUrlPositionMap.get(imageUrl);
        if (positionsForImageUrl == null) {
            positionsForImageUrl = new ArrayList<>();
        }
        positionsForImageUrl.add(position);
        imageUrlPositionMap.put(imageUrl, positionsForImageUrl);
        imageManager.fetch(imageUrl, this);
    }

    @Override
    public int getCount() {
        return imageUrls.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        UserEventImageView imageView = new UserEventImageView(context);
        String imageUrl = imageUrls.get(position);
        // A cached bitmap is shown at once; otherwise the view stays empty until receivedResponse
        // finds it by tag.
        Bitmap imageBitmap = imageManager.findBitmapInCache(imageUrl);
        if (imageBitmap != null) {
            imageView.setImageBitmap(imageBitmap);
        } else {
            fetchImage(imageUrl, position);
        }
        // The tag is set and the view added before findViewWithTag below, which would otherwise
        // return null.
        imageView.setTag(position);
        container.addView(imageView);
        ArrayList<Integer> repeatableLogActions = new ArrayList<>();
        // Action 3 may be logged repeatedly for this view rather than once.
        repeatableLogActions.add(3);
        imageView.setRepeatableLogActions(repeatableLogActions);

        SKAPI.ClientLogRecord record = new SKAPI.ClientLogRecord();
        record.element = 155;
        record.verticalListDataPos = 0;
        // horizontalListDataPos carries the page index, so each image's log record is told apart
        // by position.
        record.horizontalListDataPos = position;

        IUserEventView.OptionalSetupParams params = new IUserEventView.OptionalSetupParams();
        params.userEventCoordinator = userEventCoordinator;
        params.displayPos = 0;
        params.cellView = viewPager.getRootView();
        params.horizontalListDisplayPos = position;
        params.extraImpressionConstraintKeys = new ArrayList<>();
        // IMAGE_VISIBLE is declared as an extra impression constraint that onPageSelected turns on
        // or off per page.
        params.extraImpressionConstraintKeys.add(IMAGE_VISIBLE);
        
        UserEventImageView userEventImageView = (UserEventImageView)viewPager.findViewWithTag(position);
        userEventImageView.setupEventLog(record, eventLogger, params);

        // If the first page instantiated is not 0, this never runs, because firstPageHasLoaded is
        // set right after.
        if (!firstPageHasLoaded && position == 0) {
            onPageSelected(0);
        }
        firstPageHasLoaded = true;
        return imageView;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        if (pageIndicator != null) {
            pageIndicator.selectPage(position);
        }
        // Positions without an instantiated view return null and are skipped, so only pages
        // currently in the pager are updated.
        for (int i = 0; i < getCount(); i++) {
            UserEventImageView view = (UserEventImageView)viewPager.findViewWithTag(i);
            if (view == null) {
                continue;
            }
            if (i == position) {
                view.removeImpressionConstraintKey(IMAGE_VISIBLE);
            } else {
                view.addImpressionConstraintKey(IMAGE_VISIBLE);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void receivedResponse(String imageUrl, DataResponse response) {
        // Failed or empty responses are ignored; on success every position waiting on the URL
        // whose view still exists gets the bitmap.
        if (response.success && response.responseData != null) {
            ArrayList<Integer> positionsForImageUrl = imageUrlPositionMap.get(imageUrl);
            for (int position : positionsForImageUrl) {
                ImageView rewardImageView = (ImageView) viewPager.findViewWithTag(position);
                if (rewardImageView != null) {
                    rewardImageView.setImageBitmap((Bitmap)response.responseData);
                }
            }
        }
    }
}
