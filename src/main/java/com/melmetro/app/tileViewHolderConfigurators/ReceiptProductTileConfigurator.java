/*
 * Binds product rows of a receipt category-jump list. Each bind fills the text fields from the
 * tile, and bindImage loads the product image through Glide. After each bind, the adapter, reached
 * through a weak reference, is told that its callback was cleared.
 */
package com.melmetro.app.tileViewHolderConfigurators;

import android.widget.ImageView;
import android.widget.TextView;

import app.receipts.categoryjump.GenericCategoryJumpAdapter;
import app.feed.decoration.TileViewHolder;

import com.melmetro.app.R;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;
import com.melmetro.app.util.GlideApp;

import java.lang.ref.WeakReference;

public class ReceiptProductTileConfigurator extends TileViewHolderConfigurator {
	
	public static final int PRODUCT_TILE_HEIGHT = 58;
	public static final int PRODUCT_IMAGE_PADDING = 5;
	
	/**
	 * Overwritten on every bind, so it refers to the image view of the most recently bound holder.
	 */
	public ImageView productImage;
	/**
	 * Weak, so this configurator does not keep the adapter alive.
	 */
	public WeakReference<GenericCategoryJumpAdapter> adapterRef;
	
	public ReceiptProductTileConfigurator(GenericCategoryJumpAdapter adapter) {
		adapterRef = new WeakReference<GenericCategoryJumpAdapter>(adapter);
	}
	
	@Override
	public void onViewRecycled(TileViewHolder holder) {
		clearImage(holder, R.id.product_image);
	}
	
	@Override
	public int getLayoutId() {
		return R.layout.receipt_product_selector_receipt_tile;
	}

	@Override
	public void bindImage(TileViewHolder holder, TileInfoV2 tileInfo) {
		// A null tile leaves the image view as it is.
		if (tileInfo == null) {
			return;
		}
		GlideApp.withView(holder.itemView)
				.load(tileInfo.mainImageUrl)
				.into(holder.findImageView(R.id.product_image));
	}

	@Override
	public void bindViewHolder(TileViewHolder holder, TileInfoV2 tileInfo) {
		TextView kickAmount = holder.findTextView(R.id.kick_amount);
		TextView lastChanceText = holder.findTextView(R.id.last_chance_text);
		TextView productName = holder.findTextView(R.id.product_name);
		productImage = holder.findImageView(R.id.product_image);

		kickAmount.setText(tileInfo.kickAmountText);
		productName.setText(tileInfo.title);
		lastChanceText.setText(tileInfo.subtitle);
		
		GenericCategoryJumpAdapter adapter = adapterRef.get();
		adapter.notifyCallbackCleared();
	}
}
