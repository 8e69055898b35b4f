/*
 * Shows a tile with a title and a row of receipt thumbnails, choosing between a single eReceipt
 * image and one image per receipt. bindViewHolder strips the container back to the layout's own
 * image view, reads the receipt list from the activity into the shared receiptImages field, sets
 * the title and creates one image view per receipt. bindImage must run after it, because it loads
 * each thumbnail through Glide into the child at the same index. onViewRecycled clears those Glide
 * loads. The eReceipt path applies only to activity type 22 with the feature flag on, and is
 * checked the same way in both bind methods.
 */
package com.melmetro.app.feed;

import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.melmetro.app.activities.KicksActivity;
import com.melmetro.app.fetchers.api.skapi.ReceiptImageItem;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;
import com.melmetro.app.tileViewHolderConfigurators.TileViewHolderConfigurator;
import com.melmetro.app.util.FeatureFlagHelper;
import com.melmetro.app.util.FrameConfigurator;
import com.melmetro.app.util.GlideApp;

import java.lang.ref.WeakReference;
import java.util.List;

import app.kicks.FeedFragment;
import app.feed.decoration.TileViewHolder;

public class ReceiptImagesConfigurator extends TileViewHolderConfigurator {
    public static final String RECEIPT_IMAGES_LABEL = "RECEIPT IMAGES";
    public static final int IMAGE_SIZE_DP = 70;
    public static final int IMAGE_SPACING_DP = 10;
    /**
     * Weak references let the activity and fragment be collected while this configurator still
     * exists; bindViewHolder returns early once either is gone.
     */
    public WeakReference<KicksActivity> activityRef;
    public WeakReference<FeedFragment> fragmentRef;
    /**
     * One list per configurator instance, replaced on every bindViewHolder and read by bindImage
     * and onViewRecycled, so every holder handled by this instance sees the list from the latest
     * bind.
     */
    public List<ReceiptImageItem> receiptImages;

    public ReceiptImagesConfigurator(KicksActivity activity, FeedFragment fragment) {
        this.activityRef = new WeakReference<>(activity);
        this.fragmentRef = new WeakReference<>(fragment);
    }

    @Override
    public void onViewRecycled(TileViewHolder viewHolder) {
        LinearLayout container = (LinearLayout) viewHolder.findView(com.melmetro.app.R.id.receipt_image_container);
        if (receiptImages == null) return;
        // The loop stops at the smaller of the list size and the child count, so with 3 images but
        // 1 child only child 0 is cleared and getChildAt never goes past the end.
        for (int i = 0; i < Math.min(receiptImages.size(), container.getChildCount()); i++) {
            View child = container.getChildAt(i);
            GlideApp.with(viewHolder.itemView).clear(child);
        }
    }

    @Override
    public int getLayoutId() {
        return com.melmetro.app.R.layout.ka_receipt_images;
    }

    @Override
    public void bindImage(TileViewHolder viewHolder, TileInfoV2 tileInfoV2) {
        // receiptImages must already be set by bindViewHolder; nothing is loaded while it is
        // null.
        if (tileInfoV2 == null || receiptImages == null) return;
        LinearLayout container = (LinearLayout) viewHolder.findView(com.melmetro.app.R.id.receipt_image_container);

        int size = FrameConfigurator.viewDipsToPixels(IMAGE_SIZE_DP, container);
        int spacing = FrameConfigurator.viewDipsToPixels(IMAGE_SPACING_DP, container);

        // The null check must come first because kicksActivityType is unboxed for the ==
        // comparison; type 22 counts only when the feature flag is also on.
        boolean isPelmeDor = tileInfoV2.kicksActivityType != null &&
                tileInfoV2.kicksActivityType == 22 &&
                FeatureFlagHelper.isBlinkPelmedorEnabled();

        if (isPelmeDor) {
            // Only one view exists in the pelmeDor branch, and it loads the first receipt image's
            // thumbnail, not the chain image set at bind time.
            ImageView imgView = (ImageView) container.getChildAt(0);

            if (imgView != null && !receiptImages.isEmpty()) {
                // override(size) asks Glide for a square target of the 70 dp size; FitCenter runs
                // before RoundedCorners, which takes the 10 dp spacing value as its corner radius.
                GlideApp.with(viewHolder.itemView).asBitmap()
                        .load(receiptImages.get(0).thumbnailUrl)
                        .override(size)
                        .transforms(new FitCenter(), new RoundedCorners(spacing))
                        .into(imgView);
            }
        }
        else {
            // Image i goes into child i, relying on bindViewHolder having built one view per
            // image; with 3 images, children 0 to 2 are loaded in list order.
            for (int i = 0; i < receiptImages.size(); ++i) {
                ImageView imgView = (ImageView) container.getChildAt(i);
                String url = receiptImages.get(i).thumbnailUrl;
                GlideApp.with(viewHolder.itemView).asBitmap()
                        .load(url)
                        .override(size)
                        .transforms(new FitCenter(), new RoundedCorners(spacing))
                        .into(imgView);
            }
        }
    }

    @Override
    public void bindViewHolder(TileViewHolder viewHolder, TileInfoV2 tileInfo) {
        KicksActivity activity = activityRef.get();
        FeedFragment fragment = fragmentRef.get();
        if (activity == null || fragment == null) return;

        LinearLayout container = (LinearLayout) viewHolder.findView(com.melmetro.app.R.id.receipt_image_container);
        ImageView firstImg = viewHolder.findImageView(com.melmetro.app.R.id.receipt_image);
        ViewGroup.LayoutParams params = firstImg.getLayoutParams();

        // Walks backwards so that removeViewAt never shifts children not yet visited; afterwards
        // only the layout's own receipt_image view can remain.
        for (int i = container.getChildCount() - 1; i >= 0; i--) {
            if (container.getChildAt(i) != firstImg) container.removeViewAt(i);
        }

        // Hidden first; the non-pelmeDor path shows it again only when there is at least one
        // image.
        firstImg.setVisibility(View.GONE);

        receiptImages = activity.getReceiptImages();

        // With resolveRefs set to true, resourceId is the borderless selectable background, which
        // each new image view gets as its foreground for touch feedback.
        TypedValue selectableBackgroundItemRes = new TypedValue();
        activity.getTheme().resolveAttribute(
                android.R.attr.selectableItemBackgroundBorderless,
                selectableBackgroundItemRes, true);

        TextView title = (TextView) viewHolder.findView(com.melmetro.app.R.id.receipt_image_title);

        boolean isPelmeDor = tileInfo.kicksActivityType != null &&
                tileInfo.kicksActivityType == 22 &&
                FeatureFlagHelper.isBlinkPelmedorEnabled();

        if (isPelmeDor) {
            title.setText(viewHolder.itemView.getContext().getString(com.melmetro.app.R.string.eReceipts));

            // The new view shares firstImg's layout params object, so it takes the same size and
            // margins as the layout's image slot.
            ImageView receiptImageView = new ImageView(fragment.getContext());
            receiptImageView.setLayoutParams(params);
            receiptImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            receiptImageView.setBackgroundResource(
                    com.melmetro.app.R.drawable.grey_2_of_6_border_transparent_background_3dp_radius);
            Drawable d = activity.getDrawable(selectableBackgroundItemRes.resourceId);
            receiptImageView.setForeground(d);

            int size = FrameConfigurator.viewDipsToPixels(IMAGE_SIZE_DP, container);
            int spacing = FrameConfigurator.viewDipsToPixels(IMAGE_SPACING_DP, container);

            // eReceipts use the chain image as their thumbnail
            GlideApp.with(viewHolder.itemView).asBitmap()
                    .load(tileInfo.chainImageUrl)
                    .override(size)
                    .transforms(new FitCenter(), new RoundedCorners(spacing))
                    .into(receiptImageView);

            // Views added by an earlier bind are removed at the start of bindViewHolder.
            container.addView(receiptImageView);
        }
        else {
            title.setText(viewHolder.itemView.getContext()
                    .getString(com.melmetro.app.R.string.kicks_activity_receipt));

            if (receiptImages != null) {
                // The first image reuses the view from the layout, the rest get new views
                ImageView imgView = firstImg;
                // For 3 images, index 0 reuses firstImg and indexes 1 and 2 add two new views,
                // leaving three children in list order for bindImage to fill.
                for (int i = 0; i < receiptImages.size(); ++i) {
                    if (i > 0) {
                        ImageView receiptImageView = new ImageView(fragment.getContext());
                        receiptImageView.setLayoutParams(params);
                        receiptImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        receiptImageView.setBackgroundResource(
                                com.melmetro.app.R.drawable.grey_2_of_6_border_transparent_background_3dp_radius);
                        Drawable d = activity.getDrawable(selectableBackgroundItemRes.resourceId);
                        receiptImageView.setForeground(d);
                        imgView = receiptImageView;

                        container.addView(imgView);
                    }

                    imgView.setVisibility(View.VISIBLE);
                    // Each shown image routes its clicks to the fragment, so the fragment has to
                    // serve as a View.OnClickListener.
                    imgView.setOnClickListener(fragment);
                }
            }
        }
    }
}
