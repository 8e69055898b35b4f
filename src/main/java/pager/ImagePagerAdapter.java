package pager;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.melmetro.app.logging.ScreenLogger;
import com.melmetro.app.logging.UserEventImageView;
import com.melmetro.app.logging.ViewLoggable;
import com.melmetro.app.logging.ViewabilityListener;
import com.melmetro.app.util.GlideApp;

import java.util.List;

import analytics.EventData;
import app.dialog.PageIndicator;

/**
 * Pages one image per URL (loaded with Glide), keeps the page indicator on the selected page, and
 * constrains the impressions of the images off screen so only the visible one logs (element 155,
 * page index as horizontal position).
 */
public class ImagePagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {
    private static final String IMAGE_VISIBLE = "IMAGE_VISIBLE";

    private final Context context;
    private final ViewPager viewPager;
    private final List<String> imageUrls;
    private final ScreenLogger eventLogger;
    private final PageIndicator pageIndicator;
    private final ViewabilityListener userEventCoordinator;
    private boolean firstPageHasLoaded;

    public ImagePagerAdapter(Context context, ViewPager viewPager, List<String> imageUrls, ScreenLogger eventLogger,
            PageIndicator pageIndicator, ViewabilityListener userEventCoordinator) {
        this.context = context;
        this.viewPager = viewPager;
        this.imageUrls = imageUrls;
        this.eventLogger = eventLogger;
        this.pageIndicator = pageIndicator;
        this.userEventCoordinator = userEventCoordinator;
        // Replaces any earlier page change listener of this pager (a rebind makes a new adapter).
        viewPager.setOnPageChangeListener(this);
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
    public Object instantiateItem(ViewGroup container, int position) {
        UserEventImageView imageView = new UserEventImageView(context);
        imageView.setTag(position);
        container.addView(imageView);
        GlideApp.withView(imageView).load(imageUrls.get(position)).into(imageView);

        EventData data = new EventData();
        data.setElement(155);
        data.setVerticalListDataPos(0);
        data.setHorizontalListDataPos(position);
        ViewLoggable.LogElementParams params = new ViewLoggable.LogElementParams();
        params.viewabilityListener = userEventCoordinator;
        params.contentView = viewPager.getRootView();
        params.repeatable = true;
        imageView.bindElement(data, eventLogger, params);
        imageView.addConstraint(IMAGE_VISIBLE);

        // ViewPager sends no onPageSelected for its first page, so page 0 applies it itself.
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
        // Only pages attached to the pager are updated; the others get their state when created.
        for (int i = 0; i < getCount(); i++) {
            UserEventImageView view = (UserEventImageView) viewPager.findViewWithTag(i);
            if (view == null) {
                continue;
            }
            if (i == position) {
                view.removeConstraint(IMAGE_VISIBLE);
            } else {
                view.addConstraint(IMAGE_VISIBLE);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
