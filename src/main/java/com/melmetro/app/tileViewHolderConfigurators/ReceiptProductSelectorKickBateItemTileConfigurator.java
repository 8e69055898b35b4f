/*
 * Binds a selectable product tile that shows a kick amount, a name, an optional last-chance line
 * and an image, and it toggles selection on tap. The tap reads the product family id from the
 * checkbox tag and the kick text from the tapped view. It then asks the category-jump adapter for
 * the resulting state and mirrors the answer in selectedIds, so a rebind shows the right checkmark
 * and overlay. Images come from the ImageManager cache, or from a fetch whose callback draws only
 * if the view's tag still holds that url.
 */
package com.melmetro.app.tileViewHolderConfigurators;

import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.fetchers.DataResponse;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.fetchers.image.IImageCallback;
import com.melmetro.app.fetchers.image.ImageManager;
import app.receipts.categoryjump.GenericCategoryJumpAdapter;
import com.melmetro.app.view.SKRecyclerView.RecyclerViewHolder;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;

public class ReceiptProductSelectorKickBateItemTileConfigurator extends ViewHolderConfigurator {

    private ImageManager manager;
    /**
     * A weak reference, so this configurator does not keep the adapter alive.
     */
    private WeakReference<GenericCategoryJumpAdapter> jumpAdapter;
    /** The product family ids last toggled on, so a bound view shows its own product's state. */
    private HashSet<String> selectedIds = new HashSet<String>();

    public ReceiptProductSelectorKickBateItemTileConfigurator(ImageManager mgr, GenericCategoryJumpAdapter adapter) {
        manager = mgr;
        jumpAdapter = new WeakReference<GenericCategoryJumpAdapter>(adapter);
    }

    @Override
    public int getLayout() {
        return R.layout.receipt_product_selector_kickbate_tile;
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder viewHolder, final TileInfoV2 tileInfo) {
        View layout =viewHolder.getView(R.id.kickbate_tile);
        // The listener reads everything from the tapped view rather than from the captured
        // tileInfo, so it acts on whichever product the recycled view currently holds.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageView checkBox = (ImageView) v.findViewById(R.id.selected_row);
                String kicks = ((TextView) v.findViewById(R.id.kick_amount)).getText().toString();
                View overlay = v.findViewById(R.id.selected_overlay);

                // The adapter decides the new state and this code only shows it. Example: tag "p1"
                // with text "50" returns true, so "p1" is added and the blue checkmark and overlay
                // are shown; false removes "p1" and hides them.
                boolean isSelected = jumpAdapter.get().getStateForID((String) checkBox.getTag(), kicks);
                if (!isSelected){
                    selectedIds.remove(checkBox.getTag());
                    checkBox.setImageResource(R.drawable.circular_checkmark_unchecked);
                    overlay.setVisibility(View.GONE);
                }else{
                    selectedIds.add((String) checkBox.getTag());
                    checkBox.setImageResource(R.drawable.blue_circular_checkmark);
                    overlay.setVisibility(View.VISIBLE);
                }

            }
        });

        TextView numKicks = viewHolder.getTextView(R.id.kick_amount);
        TextView productDateInfo = viewHolder.getTextView(R.id.last_chance_text);
        TextView productName = viewHolder.getTextView(R.id.product_name);
        ImageView productImage = viewHolder.getImageView(R.id.product_image);
        TextView kicksLabel=viewHolder.getTextView(R.id.kick_amount_text);
        ImageView checkBox = viewHolder.getImageView(R.id.selected_row);
        // The tag, checkmark and overlay must be set on every bind, because recycled views keep the
        // previous tile's id and state and the click handler reads the id back.
        checkBox.setTag(tileInfo.productFamilyId);
        boolean selected = selectedIds.contains(tileInfo.productFamilyId);
        checkBox.setImageResource(selected ? R.drawable.blue_circular_checkmark : R.drawable.circular_checkmark_unchecked);
        viewHolder.getView(R.id.selected_overlay).setVisibility(selected ? View.VISIBLE : View.GONE);
        setProductImage(productImage, tileInfo.mainImageUrl);
        // The label is formatted with receiptScanKicks, the same number shown in the count view.
        String kicks = layout.getContext().getString(R.string.common_caps_kicks_label, tileInfo.receiptScanKicks) ;
        kicksLabel.setText(kicks);
        numKicks.setText(String.valueOf(tileInfo.receiptScanKicks));
        // The last-chance line is hidden and both texts are reset to blue on every bind before the
        // expired check. Without this, a recycled view from an expired tile would stay gray and
        // keep showing the line.
        productDateInfo.setVisibility(View.GONE);

        numKicks.setTextColor(ColorStateList.valueOf(layout.getResources().getColor(R.color.blue_0_152_214)));
        kicksLabel.setTextColor(ColorStateList.valueOf(layout.getResources().getColor(R.color.blue_0_152_214)));
        if(tileInfo.isExpired){
            productDateInfo.setVisibility(View.VISIBLE);
            numKicks.setTextColor(ColorStateList.valueOf(layout.getResources().getColor(R.color.gray_181_186_195)));
            kicksLabel.setTextColor(ColorStateList.valueOf(layout.getResources().getColor(R.color.gray_181_186_195)));
        }


        numKicks.setText(String.valueOf(tileInfo.receiptScanKicks));
        productName.setText(tileInfo.title);
        // The subtitle fills the last-chance line, which is visible only for expired tiles.
        productDateInfo.setText(tileInfo.subtitle);
    }

    /**
     * The url is stored as the view's tag before any fetch starts, so the callback can tell
     * whether the view still wants this image.
     */
    private void setProductImage(ImageView view, String url){
        final Bitmap productImage = manager.findBitmapInCache(url);
        view.setTag(url);
        if (productImage != null) {
            view.setImageBitmap(productImage);
        } else {
            // On a cache miss the view is cleared and the callback sets the bitmap once it
            // arrives, if the view still shows that url; a failed fetch leaves the view empty.
            view.setImageDrawable(null);
            manager.fetch(url, new IImageCallBackForView(view));
        }
    }

    /**
     * Keeps the view that made the request; comparing the returned url with the view's current tag
     * drops images meant for a tile the view no longer shows.
     */
    private class IImageCallBackForView implements IImageCallback {
        ImageView view;
        @Override
        public void receivedResponse(String imageUrl, DataResponse response) {
            if (response.success && response.responseData != null
                    && imageUrl != null && imageUrl.equals(view.getTag())) {
                Bitmap imageBm = (Bitmap) response.responseData;
                view.setImageBitmap(imageBm);
            }
        }

        public IImageCallBackForView(ImageView view){
            this.view = view;
        }
    }
}
