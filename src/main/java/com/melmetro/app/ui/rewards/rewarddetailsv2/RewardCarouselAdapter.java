/*
 * Feeds a ViewPager with one ImageView per image URL, loading each through Glide, and tells a
 * listener when the first page has something to show. The constructor checks its inputs and then
 * preloads every URL into Glide's cache, so pages built later can be served from it. Page 0 loads
 * differently from the others: a full request with a cache-only thumbnail request attached, and
 * both requests call notifyCallback when their image is ready. notifyCallback clears the weak
 * reference after its first delivery, so the listener is told at most once.
 */
package com.melmetro.app.ui.rewards.rewarddetailsv2;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.melmetro.app.util.GlideApp;
import com.melmetro.app.util.SKAssertion;

import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;
import java.util.List;

import androidx.viewpager.widget.PagerAdapter;
import com.bumptech.glide.request.target.Target;

/**
 * Adapter for the carousel of images on reward detail screen.
 */
public class RewardCarouselAdapter extends PagerAdapter {
    public final Context context;
    public final List<String> imageUrls;
    public final String thumbnailImageUrl;
    public final ViewPager carouselViewPager;
    /**
     * Held weakly, so the adapter does not keep the listener alive. It is cleared after the first
     * notification, so a second ready image finds nothing to call.
     */
    public final WeakReference<RewardCarouselListener> callbackRef;

    public interface RewardCarouselListener {
        void onFirstImageLoaded();
    }

    /**
     * Constructor for a new RewardCarouselAdapter object.
     * @param context context to use
     * @param carouselViewPager view pager
     * @param rewardCarouselImageUrls carousel image urls
     * @param rewardThumbnailImageUrl thumbnail url
     * @param callback listener to invoke callback hooks on this adapter
     */
    public RewardCarouselAdapter(Context context, ViewPager carouselViewPager,
            List<String> rewardCarouselImageUrls, String rewardThumbnailImageUrl,
            RewardCarouselListener callback) {
        SKAssertion.assertTrue(context != null, "Context cannot be null");
        this.context = context;

        SKAssertion.assertTrue(carouselViewPager != null, "View Pager must not be null");
        this.carouselViewPager = carouselViewPager;

        SKAssertion.assertTrue(rewardCarouselImageUrls != null, "List of reward image urls must not be null");
        // loadFirstImage always reads index 0, so the list needs at least one URL.
        SKAssertion.assertTrue(rewardCarouselImageUrls.size() > 0, "List of reward image urls must not be empty");
        this.imageUrls = rewardCarouselImageUrls;
        // The thumbnail URL is not checked here. It is read only by buildThumbnailRequest.
        this.thumbnailImageUrl = rewardThumbnailImageUrl;
        SKAssertion.assertTrue(callback != null, "Don't pass in null callback");
        this.callbackRef = new WeakReference<>(callback);

        // Runs after every field is set, because it reads imageUrls and carouselViewPager. Being
        // final, it cannot be overridden, so only this code runs during construction.
        preloadImages();
    }

    public void onReset() {
    }


    @Override
    public int getCount() {
        return imageUrls.size();
    }

    /**
     * Instantiates an image view
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        // Only page 0 goes through loadFirstImage, so only its loads can reach the listener. Other
        // pages load with no listener.
        if (position == 0) {
            loadFirstImage(imageView);
        } else {
            String imageUrl = imageUrls.get(position);
            SKAssertion.assertTrue(imageUrl != null, "Reward Carousel Image Url must not be null");

            GlideApp.with(container)
                    .load(imageUrl)
                    .dontAnimate()
                    .into(imageView);
        }
        // The same ImageView is added to the container and returned as the page key.
        // isViewFromObject matches them by identity, and destroyItem removes it.
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public final void preloadImages() {
        for (int i = 0; i < imageUrls.size(); i++) {
            String imageUrl = imageUrls.get(i);
            SKAssertion.assertTrue(imageUrl != null, "Reward Carousel Image Url must not be null");

            // preload() fetches each image without a target, so a later into() for the same URL
            // can be filled from cache.
            GlideApp.with(carouselViewPager)
                    .load(imageUrl)
                    .preload();
        }
    }

    public final void loadFirstImage(ImageView imageView) {
        RequestListener<Drawable> listener = new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(
                    @Nullable final GlideException e,
                    final Object model,
                    final Target<Drawable> target,
                    final boolean isFirstResource) {
                // Returning false leaves failure handling to Glide. A failed load never notifies
                // the listener.
                return false;
            }

            @Override
            public boolean onResourceReady(
                    final Drawable resource,
                    final Object model,
                    final Target<Drawable> target,
                    final DataSource dataSource,
                    final boolean isFirstResource) {
                // Returning false still lets Glide put the drawable into the ImageView after the
                // listener is notified.
                notifyCallback();
                return false;
            }
        };

        String imageUrl = imageUrls.get(0);
        SKAssertion.assertTrue(imageUrl != null, "Reward Carousel Image Url must not be null");

        // The main request may use the network. The thumbnail runs beside it, and whichever
        // becomes ready first triggers the notification.
        GlideApp.with(carouselViewPager)
                .load(imageUrl)
                .onlyRetrieveFromCache(false)
                .dontAnimate()
                .listener(listener)
                .thumbnail(buildThumbnailRequest(imageView))
                .into(imageView);
    }

    /**
     * The thumbnail request is cache-only. If its URL is not cached, it fails without a network
     * fetch, and the main request still loads page 0.
     */
    public final RequestBuilder<Drawable> buildThumbnailRequest(ImageView imageView) {
        RequestListener<Drawable> listener = new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(
                    @Nullable final GlideException e,
                    final Object model,
                    final Target<Drawable> target,
                    final boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onResourceReady(
                    final Drawable resource,
                    final Object model,
                    final Target<Drawable> target,
                    final DataSource dataSource,
                    final boolean isFirstResource) {
                // Either the thumbnail or the full image may arrive first, so both listeners call
                // notifyCallback and rely on its one-shot guard.
                notifyCallback();
                return false;
            }
        };

        return GlideApp.with(carouselViewPager)
                .load(thumbnailImageUrl)
                .onlyRetrieveFromCache(true)
                .dontAnimate()
                .listener(listener);
    }

    /**
     * For example, the thumbnail becomes ready, so the callback runs and the reference is cleared.
     * When the full image arrives later, get() returns null and nothing happens.
     */
    public final void notifyCallback() {
        final RewardCarouselListener callback = callbackRef.get();
        if (callback != null) {
            callback.onFirstImageLoaded();
            callbackRef.clear();
        }
    }
}
