/*
 * Binds a receipt tile in the product selector: the kick label and count, the name, the subtitle
 * and a rounded product image. On the first bind only, it reports the tile's kickAmount to the
 * category-jump adapter. A cached image is wrapped in a rounded drawable and drawn into the
 * productImage field. A fetched image is drawn into the view that asked for it.
 */
package com.melmetro.app.tileViewHolderConfigurators;

import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.drawables.RoundedImageDrawable;
import com.melmetro.app.fetchers.DataResponse;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.fetchers.image.IImageCallback;
import com.melmetro.app.fetchers.image.ImageManager;
import app.receipts.categoryjump.GenericCategoryJumpAdapter;
import com.melmetro.app.util.FrameConfigurator;
import com.melmetro.app.view.SKRecyclerView.RecyclerViewHolder;

import java.lang.ref.WeakReference;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;

public class ReceiptProductSelectorReceiptTileConfigurator extends ViewHolderConfigurator {

    /**
     * IMAGE_SIZE is converted by FrameConfigurator.pixelDimension and used for both width and
     * height; INTERNAL_RADIUS is passed to the drawable unconverted.
     */
    private static final int IMAGE_SIZE = 58;
    private static final int INTERNAL_RADIUS = 5;

    private ImageManager manager;
    /**
     * Only the most recently bound image view is kept; cached images land on that view, while late
     * fetches land on the view that requested them.
     */
    private ImageView productImage;
    /**
     * Per instance: once set, no later bind, for this or any other tile, calls addReceiptKicks
     * again, so the adapter receives only the kickAmount of the first tile bound by this
     * configurator.
     */
    private boolean addedReceiptKicks = false;
    private WeakReference<GenericCategoryJumpAdapter> jumpAdapter;


    public ReceiptProductSelectorReceiptTileConfigurator(ImageManager mgr, GenericCategoryJumpAdapter adapter) {
        manager = mgr;
        jumpAdapter = new WeakReference<GenericCategoryJumpAdapter>(adapter);
    }

    @Override
    public int getLayout() {
        return R.layout.receipt_product_selector_receipt_tile;
    }


    @Override
    public void onBindViewHolder(RecyclerViewHolder viewHolder, final TileInfoV2 tileInfo) {
        View layout = viewHolder.getView(R.id.kickbate_tile);

        TextView numKicks = viewHolder.getTextView(R.id.kick_amount);
        TextView productSubTitle = viewHolder.getTextView(R.id.last_chance_text);
        TextView productName = viewHolder.getTextView(R.id.product_name);
        // The field is assigned before setProductImage runs, because a cache hit draws into this
        // field and not into the method's argument.
        productImage = viewHolder.getImageView(R.id.product_image);
        TextView kicksLabel=viewHolder.getTextView(R.id.kick_amount_text);

        setProductImage(productImage, tileInfo.mainImageUrl);
         String kicks = layout.getContext().getString(R.string.common_caps_kicks_label, tileInfo.kickAmount) ;
        kicksLabel.setText(kicks);
        // This count is replaced below by kickAmount, which is the value left showing after the
        // bind.
        numKicks.setText(String.valueOf(tileInfo.receiptScanKicks));
        if (!addedReceiptKicks) {
            jumpAdapter.get().addReceiptKicks(tileInfo.kickAmount);
            addedReceiptKicks = true;
        }

        // The colors are reset to blue on every bind, so a recycled view from an expired tile does
        // not stay gray.
        numKicks.setTextColor(ColorStateList.valueOf(layout.getResources().getColor(R.color.blue_0_152_214)));
        kicksLabel.setTextColor(ColorStateList.valueOf(layout.getResources().getColor(R.color.blue_0_152_214)));

        if(tileInfo.isExpired){
            numKicks.setTextColor(ColorStateList.valueOf(layout.getResources().getColor(R.color.gray_181_186_195)));
            kicksLabel.setTextColor(ColorStateList.valueOf(layout.getResources().getColor(R.color.gray_181_186_195)));
        }

        numKicks.setText(String.valueOf(tileInfo.kickAmount));
        productName.setText(tileInfo.title);
        productSubTitle.setText(tileInfo.subtitle);
    }

    /**
     * On a hit the bitmap goes through formatAndPresentImage; on a miss the callback is tied to
     * the view passed in and nothing is drawn until the fetch returns.
     */
    private void setProductImage(ImageView view, String url){
        final Bitmap productImage = manager.findBitmapInCache(url);
        if (productImage != null) {
            formatAndPresentImage(productImage);
        } else {
            manager.fetch(url, new IImageCallBackForView(view));
        }
    }

    /**
     * Example: both dimensions come from pixelDimension(58, productImage), so the drawable is
     * square at the view's pixel scale.
     */
    private void formatAndPresentImage(Bitmap bmp){
        RoundedImageDrawable roundedImage = new RoundedImageDrawable(bmp,
                FrameConfigurator.pixelDimension(IMAGE_SIZE, productImage),
                FrameConfigurator.pixelDimension(IMAGE_SIZE, productImage),
                INTERNAL_RADIUS);
        productImage.setImageDrawable(roundedImage);
    }

    private class IImageCallBackForView implements IImageCallback {
        ImageView view;
        @Override
        public void receivedResponse(String imageUrl, DataResponse response) {
            // Only a successful response with data is drawn; a failed fetch leaves the view as it
            // was.
            if (response.success && response.responseData != null) {
                Bitmap imageBm = (Bitmap) response.responseData;
                // Draws into the view passed to the constructor.
                view.setImageDrawable(new RoundedImageDrawable(imageBm,
                        FrameConfigurator.pixelDimension(IMAGE_SIZE, view),
                        FrameConfigurator.pixelDimension(IMAGE_SIZE, view),
                        INTERNAL_RADIUS));
            }
        }

        public IImageCallBackForView(ImageView view){
            this.view = view;
        }
    }
}
