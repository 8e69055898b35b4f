/*
 * Builds and binds shopping-list tiles for single entries. Two static factories turn a scan
 * barcode or a product id into a ClientExtendedTileInfoV2 through the scan or product data source.
 * They return null when the id is empty or the lookup finds nothing. bindViewHolder fills the tile
 * from its shopping-list entry: the collapse height, the title with its quantity, the checked
 * styling, and a bottom area. That area shows scan kick amounts when the entry has a product
 * family id, and otherwise a price when it has a product id. One click listener on both the row
 * and the more button forwards to the inherited ButtonClickListener, then restyles the title and
 * image for row clicks.
 */
package com.melmetro.app.tileViewHolderConfigurators;

import android.content.Context;
import android.graphics.Paint;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.adapter.ViewId;
import com.melmetro.app.application.AlertViewFactory;
import com.melmetro.app.feed.ClientExtendedTileInfoV2;
import com.melmetro.app.fetchers.api.skapi.Product;
import com.melmetro.app.fetchers.api.skapi.ProductScanInfo;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;
import com.melmetro.app.products.ProductsDataSource;
import com.melmetro.app.products.ScanDataSource;
import com.melmetro.app.shoppinglists.SLOptionsDialog.RowData;
import com.melmetro.app.shoppinglists.SLOptionsDialog.RowType;
import com.melmetro.app.shoppinglists.ShoppingListDataSource;
import com.melmetro.app.url.URLDispatcher;
import com.melmetro.app.util.ProductUtils;
import com.melmetro.app.util.ProductUtils.PriceDirection;
import com.melmetro.app.util.StringUtils;
import app.feed.decoration.TileViewHolder;
import com.melmetro.app.widget.SKTextView;

import java.util.ArrayList;
import java.util.HashMap;

public class ShoppingListProductTileViewHolderConfigurator extends ShoppingListEntryTileViewHolderConfigurator {

	/**
	 * Context used to resolve the scan-branch colors in bindViewHolder; the quantity color in the
	 * title is resolved through the title view's own context instead.
	 */
	private Context context;

	public ShoppingListProductTileViewHolderConfigurator(AlertViewFactory alertViewFactory,
			ShoppingListDataSource shoppingListDataSource,
			URLDispatcher urlDispatcher, Context context) {
		super(alertViewFactory, shoppingListDataSource, urlDispatcher, null);
		this.context = context;
	}

	/**
	 * Looks up scan info using the barcode as the product family id and converts it through
	 * ScanV3ViewHolderConfigurator with a null second argument; an empty barcode, or a lookup that
	 * finds nothing, yields null.
	 */
	public static ClientExtendedTileInfoV2 createScanEntryTileFromShoppingListEntry(String scanBarcode,
			ScanDataSource scanDataSource) {
		ClientExtendedTileInfoV2 scanEntryTile = null;
		if (!StringUtils.isEmpty(scanBarcode)) {
			ProductScanInfo scanInfo = scanDataSource.getScanInfoForProductFamilyId(scanBarcode);
			if (scanInfo != null) {
				scanEntryTile = ScanV3ViewHolderConfigurator.createTileInfoFromScanInfo(scanInfo, null);
			}
		}
		return scanEntryTile;
	}

	/**
	 * Wraps the product found for the id in a new tile and uses the product's first image as the
	 * main image URL; an empty id or an unknown product yields null.
	 */
	public static ClientExtendedTileInfoV2 createProductEntryTileFromShoppingListEntry(String productId, ProductsDataSource productsDS) {
		ClientExtendedTileInfoV2 productEntryTileWrapper = null;
		if (!StringUtils.isEmpty(productId)) {
			Product product = productsDS.getProductForProductId(productId);
			if (product != null) {
				productEntryTileWrapper = new ClientExtendedTileInfoV2();
				productEntryTileWrapper.product = product;
				productEntryTileWrapper.mainImageUrl = product.images.get(0).imageUrl;
			}
		}

		return productEntryTileWrapper;
	}


	@Override
	public int getLayoutId() {
		return R.layout.shoppinglist_product_tile;
	}

	@Override
	public void bindViewHolder(TileViewHolder viewHolder, TileInfoV2 tileInfo) {
		// Full span is applied before the type and entry checks, so a tile that returns early
		// still spans the whole row.
		setFullSpan(viewHolder);
		if (tileInfo instanceof ClientExtendedTileInfoV2) {
			ClientExtendedTileInfoV2 extendedTile = (ClientExtendedTileInfoV2) tileInfo;
			if (extendedTile.shoppingListEntry == null) {
				return;
			}

			int collapseHeight = 0;
			// A collapsed entry gets height 0, so the row takes no space while staying in the
			// list; otherwise the height wraps its content. It is set on every bind because
			// holders are reused.
			viewHolder.itemView.getLayoutParams().height = extendedTile.isCollapsed ? collapseHeight	: ViewGroup.LayoutParams.WRAP_CONTENT;

			ImageView productImageView = viewHolder.findImageView(R.id.product_image);
			// Clears any image left from an earlier binding of this reused holder;
			// urlsForViewHolder supplies the product image URL for this view.
			productImageView.setImageDrawable(null);

			// shown title
			String showTitle;
			// The tile title wins, and the entry's own title is used only when the tile title is
			// empty.
			if (StringUtils.isEmpty(tileInfo.title)) {
				showTitle = extendedTile.shoppingListEntry.title;
			}
			else {
				showTitle = tileInfo.title;
			}

			TextView productTitleTextView = viewHolder.findTextView(R.id.product_title);
			// The quantity is appended only above 1, is shown as a whole number through
			// intValue(), and only that suffix is grayed. For the title "Milk" and a quantity of 3
			// the text is "Milk (3)", and the span runs from index 4 to index 8, which covers "
			// (3)".
			if (extendedTile.shoppingListEntry.quantity != null && extendedTile.shoppingListEntry.quantity.number != null &&
					extendedTile.shoppingListEntry.quantity.number > 1) {
				CharSequence qtyText;
				String fullText = showTitle + " ("+extendedTile.shoppingListEntry.quantity.number.intValue()+")";
				SpannableStringBuilder ssb = new SpannableStringBuilder(fullText);
				ssb.setSpan(new ForegroundColorSpan(productTitleTextView.getContext().getResources().getColor(R.color.gray_181_186_195)), showTitle.length(), fullText.length(), 0);
				qtyText = ssb;
				productTitleTextView.setText(qtyText);
			}
			else {
				productTitleTextView.setText(showTitle);
			}
			// The check box, strike-through and image alpha (0.6 or 1.0) change together. The
			// strike flag is ORed in or masked out so other paint flags survive, and the second
			// branch must undo it because holders are recycled.
			View checkBox = viewHolder.findView(R.id.check_box);
			// state 2: entry is checked off
			if (extendedTile.shoppingListEntry.state.intValue() == 2) {
				checkBox.setSelected(true);
				productTitleTextView.setPaintFlags(productTitleTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
				productImageView.setAlpha(0.6f);
			}
			else {
				checkBox.setSelected(false);
				productTitleTextView.setPaintFlags(productTitleTextView.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
				productImageView.setAlpha(1.0f);
			}

			// A product family id takes precedence: the scan kicks view is shown and the price is
			// hidden. Only when that id is empty does a product id lead to the price branch.
			if (!StringUtils.isEmpty(extendedTile.shoppingListEntry.productFamilyId)) {
				// set the values for the bottom part of the scan
				viewHolder.findView(R.id.scan_kicks_view).setVisibility(View.VISIBLE);
				viewHolder.findView(R.id.kicks_unavailable_text).setVisibility(View.GONE);
				viewHolder.findView(R.id.price_text).setVisibility(View.GONE);

				// Blue marks open barcode kicks, pink marks open receipt kicks, and light gray
				// marks completed ones in both groups.
				int barcodeColor = context.getResources().getColor(R.color.blue_0_152_214);
				int strikeThroughColor = context.getResources().getColor(R.color.gray_239_239_239);
				int receiptColor = context.getResources().getColor(R.color.pink_240_100_155);

				// regular barcode
				SKTextView barcodeNumKicks = (SKTextView) viewHolder.findTextView(R.id.barcode_num_kicks);
				SKTextView barcodeKicksLabel = (SKTextView)viewHolder.findTextView(R.id.barcode_kicks_label);
				ImageView barcodeImage = viewHolder.findImageView(R.id.barcode_image);

				// The barcode group shows only for a positive kick amount; once the scan is
				// completed the number and label turn gray and the gray barcode image is used.
				// Both branches set the colors and the image, so a reused holder never keeps the
				// other state.
				if (tileInfo.kickAmount != null && tileInfo.kickAmount > 0) {
					barcodeNumKicks.setVisibility(View.VISIBLE);
					barcodeKicksLabel.setVisibility(View.VISIBLE);
					barcodeImage.setVisibility(View.VISIBLE);

					barcodeNumKicks.setText(tileInfo.kickAmount.toString());
					if (tileInfo.scanCompleted){
						barcodeNumKicks.setTextColor(strikeThroughColor);
						barcodeKicksLabel.setTextColor(strikeThroughColor);
						barcodeImage.setImageResource(R.drawable.barcode_gray);
					} else {
						barcodeNumKicks.setTextColor(barcodeColor);
						barcodeKicksLabel.setTextColor(barcodeColor);
						barcodeImage.setImageResource(R.drawable.barcode);						
					}
				} else {
					barcodeNumKicks.setVisibility(View.GONE);
					barcodeKicksLabel.setVisibility(View.GONE);
					barcodeImage.setVisibility(View.GONE);
				}

				// receipt
				SKTextView receiptNumKicks = (SKTextView) viewHolder.findTextView(R.id.receipt_num_kicks);
				SKTextView receiptKicksLabel = (SKTextView) viewHolder.findTextView(R.id.receipt_kicks_label);
				ImageView receiptImage = viewHolder.findImageView(R.id.receipt_image);
				
				// Follows the same rules as the barcode group, driven by receiptScanKicks and
				// receiptScanCompleted, with the pink and gray receipt images.
				if (tileInfo.receiptScanKicks != null && tileInfo.receiptScanKicks > 0) {
					receiptNumKicks.setVisibility(View.VISIBLE);
					receiptKicksLabel.setVisibility(View.VISIBLE);
					receiptImage.setVisibility(View.VISIBLE);

					receiptNumKicks.setText(tileInfo.receiptScanKicks.toString());
					if (tileInfo.receiptScanCompleted){
						receiptNumKicks.setTextColor(strikeThroughColor);
						receiptKicksLabel.setTextColor(strikeThroughColor);
						receiptImage.setImageResource(R.drawable.receipt_gray_icon);
					} else {
						receiptNumKicks.setTextColor(receiptColor);
						receiptKicksLabel.setTextColor(receiptColor);
						receiptImage.setImageResource(R.drawable.receipt_pink);
					}
				} else {
					receiptNumKicks.setVisibility(View.GONE);
					receiptKicksLabel.setVisibility(View.GONE);
					receiptImage.setVisibility(View.GONE);
				}

			} else if (!StringUtils.isEmpty(extendedTile.shoppingListEntry.productId)) {
				Product product = extendedTile.product;

				// set the values for the bottom part of the product
				viewHolder.findView(R.id.kicks_unavailable_text).setVisibility(View.GONE);
				viewHolder.findView(R.id.scan_kicks_view).setVisibility(View.GONE);

				TextView priceTextView = viewHolder.findTextView(R.id.price_text);
				// With no product on the tile the price is hidden; otherwise ProductUtils builds
				// the current and original price side by side.
				if (product == null) {
					priceTextView.setVisibility(View.GONE);
				}
				else {
					priceTextView.setVisibility(View.VISIBLE);
					priceTextView.setText(ProductUtils.buildPriceSpannable(product.currentPrice,
							product.originalPrice, PriceDirection.HORIZONTAL));
				}
			}

			// One listener serves both the whole row and the more button; it wraps the inherited
			// ButtonClickListener, which receives this configurator, the holder and the entry.
			ScanListEntryClickListener c = new ScanListEntryClickListener(new ShoppingListEntryTileViewHolderConfigurator.ButtonClickListener(this, viewHolder, extendedTile.shoppingListEntry));
			viewHolder.itemView.setOnClickListener(c);
			viewHolder.findView(R.id.more_button).setOnClickListener(c);
		}
	}

	/**
	 * Maps the product image view to the tile's main image URL, or returns null for a null tile.
	 */
	public HashMap<ViewId, String> urlsForViewHolder(TileViewHolder viewHolder, TileInfoV2 tileInfo) {
		HashMap<ViewId, String> allURLs;
		if (tileInfo == null) {
			allURLs = null;
		}
		else {
			allURLs = new HashMap<ViewId, String>();
			allURLs.put(new ViewId(R.id.product_image), tileInfo.mainImageUrl);
		}
		return allURLs;
	}

	/**
	 * Option rows for the entry dialog: move first, then delete, both as plain text rows.
	 */
	@Override
	protected ArrayList<RowData> getEntryDialogOptionList() {
		ArrayList<RowData> rowData = new ArrayList<RowData>();
		rowData.add(new RowData(R.string.shopping_lists_move_item_button_text, RowType.TEXT));
		rowData.add(new RowData(R.string.shopping_lists_delete_item_button_text, RowType.TEXT));
		return rowData;
	}

	/**
	 * Runs the shared button handling first. Then, for any click other than the more button, it
	 * re-reads the check box inside the clicked view and sets the strike-through and image alpha
	 * to match.
	 */
	private static class ScanListEntryClickListener implements OnClickListener {

		private ButtonClickListener clickListener;

		public ScanListEntryClickListener(ButtonClickListener clickListener) {
			this.clickListener = clickListener;
		}

		@Override
		public void onClick(View view) {
			clickListener.onClick(view);
			// do more local button changes
			if (view.getId() != R.id.more_button) {
				TextView t = (TextView) view.findViewById(R.id.product_title);
				View i = view.findViewById(R.id.check_box);
				if (!i.isSelected()) {
					t.setPaintFlags(t.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
					view.findViewById(R.id.product_image).setAlpha(1.0f);
				}
				else {
					t.setPaintFlags(t.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
					view.findViewById(R.id.product_image).setAlpha(0.6f);
				}
			}
		}

	}
}
