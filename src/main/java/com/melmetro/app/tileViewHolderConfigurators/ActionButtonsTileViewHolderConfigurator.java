/*
 * Binds a full-width row holding a "use" button and a "save" button under a product or deal tile.
 * onBindViewHolder stretches the row across every staggered-grid column, then takes the product
 * path or the deal path depending on parentType. Each path sets the text and click target of the
 * use button and the icon, text and click listener of the save button from the tile data. Each
 * visible button then gets a ClientLogRecord through createOptionalSetupParams. Data that is not
 * ClientExtendedTileInfoV2, or that has any other parentType, leaves both buttons as they were
 * last bound.
 */
package com.melmetro.app.tileViewHolderConfigurators;

import com.melmetro.app.feed.ClientExtendedTileInfoV2;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;

import com.melmetro.app.R;
import com.melmetro.app.application.ClientFlagsManager;
import com.melmetro.app.deals.DealClickUtils;
import com.melmetro.app.deals.DealsDataSource;
import com.melmetro.app.feed.FeedRecyclerViewAdapter;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.logging.IUserEventCoordinator;
import com.melmetro.app.logging.IUserEventView;
import com.melmetro.app.products.ProductsDataSource;
import com.melmetro.app.shoppinglists.ListAddController;
import com.melmetro.app.shoppinglists.ShoppingListDataSource;
import com.melmetro.app.url.URLDispatcher;
import com.melmetro.app.util.CommonClickUtils;
import com.melmetro.app.util.FeatureFlagHelper;
import com.melmetro.app.view.SKRecyclerView.RecyclerViewHolder;
import com.melmetro.app.widget.SKButton;

import java.util.ArrayList;
import com.melmetro.app.fetchers.api.skapi.Product;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;

public class ActionButtonsTileViewHolderConfigurator extends ViewHolderConfigurator {

	/**
	 * These collaborators are set once in the constructor and passed to the click listeners
	 * created on each bind, so every listener works through these same instances.
	 */
	private URLDispatcher urlDispatcher;
	private ProductsDataSource productsDataSource;
	private DealsDataSource dealsDataSource;
	private ShoppingListDataSource shoppingListDataSource;
	private ClientFlagsManager clientFlagsManager;
	private ListAddController listAddController;

	public ActionButtonsTileViewHolderConfigurator(URLDispatcher urlDispatcher,
			ProductsDataSource productsDataSource,
			DealsDataSource dealsDataSource,
			ShoppingListDataSource shoppingListDataSource,
			ClientFlagsManager clientFlagsManager,
			ListAddController listAddController) {
		this.urlDispatcher = urlDispatcher;
		this.productsDataSource = productsDataSource;
		this.dealsDataSource = dealsDataSource;
		this.shoppingListDataSource = shoppingListDataSource;
		this.clientFlagsManager = clientFlagsManager;
		this.listAddController = listAddController;
	}

	@Override
	public int getLayout() {
		return R.layout.floating_buttons;
	}

	@Override
	public void onBindViewHolder(RecyclerViewHolder holder, TileInfoV2 data) {
		// In a staggered grid the row takes all columns instead of one cell; under any other
		// layout manager the params are left unchanged.
		if (holder.itemView.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
			((StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams()).setFullSpan(true);
		}
		if (data instanceof ClientExtendedTileInfoV2) {
			ClientExtendedTileInfoV2 extendedData = (ClientExtendedTileInfoV2) data;
			// -10 marks a product parent, -29 a deal parent
			if (extendedData.parentType == -10) {
				configureForProduct(holder, extendedData);
			} else if (extendedData.parentType == -29) {
				configureForDeal(holder, extendedData);
			}
			// The background is set only when a color is given; otherwise the item view keeps
			// whatever background it already has.
			if (extendedData.backgroundColor != null) {
				holder.itemView.setBackgroundColor(extendedData.backgroundColor);
			}
		}
	}

	public void configureForProduct(RecyclerViewHolder holder, ClientExtendedTileInfoV2 data) {
		SKButton useButton = holder.getSKButton(R.id.usage_button);
		SKButton saveButton = holder.getSKButton(R.id.save_button);
		IUserEventCoordinator parentEventCoordinator = data.simpleUserEventCoordinator;
		// A tile with its own coordinator logs with a null position; otherwise the holder's
		// current layout position is used, so a row bound at position 5 logs verticalListDataPos 5
		// and displayPos 5.
		Integer displayPosition = data.simpleUserEventCoordinator != null ? null : holder.getLayoutPosition();
		// Without a product, both buttons are hidden and their listeners cleared, so a recycled
		// holder cannot fire clicks for an earlier product.
		if (data.product != null) {
			updateFloatingUseButton(useButton, data.product, holder, parentEventCoordinator, displayPosition);
			updateFloatingSaveButton(saveButton, data.product, holder, parentEventCoordinator, displayPosition);
		} else {
			hideUseButton(useButton);
			hideSaveButton(saveButton);
		}
	}

	public void configureForDeal(RecyclerViewHolder holder, ClientExtendedTileInfoV2 data) {
		// Only the deal path shows the divider; the product path never changes its visibility.
		holder.getView(R.id.divider).setVisibility(View.VISIBLE);

		SKButton useButton = holder.getSKButton(R.id.usage_button);
		SKButton saveButton = holder.getSKButton(R.id.save_button);

		IUserEventCoordinator parentEventCoordinator = data.simpleUserEventCoordinator;
		Integer displayPosition = data.simpleUserEventCoordinator != null ? null : holder.getLayoutPosition();

		setupFloatingUseButtonForDeal(useButton, holder, parentEventCoordinator, displayPosition, data.deal);
		// The saved state comes from dealsDataSource, given the deal id and the deal's own isSaved
		// flag. The result chooses the save button's icon, text, listener and log record.
		boolean isDealSaved = dealsDataSource.getSaveStateForItem(data.deal.dealId, data.deal.isSaved);
		setupFloatingSaveButtonForDeal(saveButton, isDealSaved, data.deal.dealId, holder, parentEventCoordinator, displayPosition);
	}

	private void setupFloatingUseButtonForDeal(
			SKButton useButton, RecyclerViewHolder holder, IUserEventCoordinator parentEventCoordinator,
			Integer displayPosition, SKAPI.Deal deal) {

		// The first non-null field wins, in this order: redemption code, barcode image, coupon
		// link, collection link. For example, a deal with both a barcode URL and a coupon link
		// gets "show barcode". Code and barcode both open the code screen by deal id.
		if (deal.redemptionCode != null) {
			useButton.setButtonText(R.string.deal_details_usage_flow_show_code);
			useButton.setOnClickListener(new DealClickUtils.ShowDealCodeClick(urlDispatcher, deal.dealId));
		} else if (deal.barcodeImageUrl != null) {
			useButton.setButtonText(R.string.deal_details_usage_flow_show_barcode);
			useButton.setOnClickListener(new DealClickUtils.ShowDealCodeClick(urlDispatcher, deal.dealId));
		} else if (deal.couponSkLink != null) {
			useButton.setButtonText(R.string.deal_details_usage_flow_view_coupon);
			useButton.setOnClickListener(new DealClickUtils.ShowCouponLinkClick(urlDispatcher, deal.couponSkLink));
		} else if (deal.collectionSkLink != null) {
			useButton.setButtonText(R.string.deal_details_usage_flow_see_sale_items);
			useButton.setOnClickListener(new DealClickUtils.ShowCollectionSkLinkClick(urlDispatcher, deal.collectionSkLink));
		} else {
			// no usable action: hide the use button and let the save button take its space
			hideUseButton(useButton);
			// With no use button, the save button's margins are zeroed so that it can take the
			// freed space. The early return skips the visibility and logging steps below.
			SKButton saveButton = holder.getSKButton(R.id.save_button);
			ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) saveButton.getLayoutParams();
			layoutParams.setMargins(0, 0, 0, 0);
			saveButton.setLayoutParams(layoutParams);
			return;
		}
		// The button is shown only after one of the branches above has set both its text and its
		// listener.
		useButton.setVisibility(View.VISIBLE);

		SKAPI.ClientLogRecord logRecord = new SKAPI.ClientLogRecord();
		logRecord.element = 106;
		logRecord.action = 36;
		logRecord.dealId = deal.dealId;
		logRecord.verticalListDataPos = displayPosition;
		IUserEventView.OptionalSetupParams optionalParams = createOptionalSetupParams(parentEventCoordinator, holder, displayPosition);
		useButton.setupEventLog(logRecord, eventLogger, optionalParams);
		ArrayList<Integer> repeatableLogActions = new ArrayList<Integer>();
		repeatableLogActions.add(3);
		useButton.setRepeatableLogActions(repeatableLogActions);
	}

	/**
	 * The listener receives isSaved so that a tap acts on the state shown at bind time; the view
	 * has to be rebound to show the new state.
	 */
	private void setupFloatingSaveButtonForDeal(final SKButton layout, boolean isSaved, final String dealId,
			RecyclerViewHolder holder, IUserEventCoordinator parentEventCoordinator, Integer displayPosition) {
		if (isSaved) {
			layout.setButtonIcon(R.drawable.heart_icon_white_filled);
			layout.setButtonText(R.string.deal_details_save_button_saved_state_text);
		} else {
			layout.setButtonIcon(R.drawable.heart_icon_white_outline);
			layout.setButtonText(R.string.deal_details_save_button_unsaved_state_text);
		}
		layout.setOnClickListener((new CommonClickUtils.DealSaveClickListener(dealsDataSource, dealId, isSaved)));
		layout.setVisibility(View.VISIBLE);

		SKAPI.ClientLogRecord clientLogRecord = new SKAPI.ClientLogRecord();
		// The element and action codes switch together with the state: saved gives 4 and 40,
		// unsaved gives 3 and 39.
		clientLogRecord.element = isSaved ? 4 : 3;
		clientLogRecord.action = isSaved ? 40 : 39;
		clientLogRecord.dealId = dealId;
		clientLogRecord.verticalListDataPos = displayPosition;
		IUserEventView.OptionalSetupParams optionalParams = createOptionalSetupParams(parentEventCoordinator, holder, displayPosition);
		layout.setupEventLog(clientLogRecord, eventLogger, optionalParams);
		// Both save-state actions are listed, so the list is the same whichever state the button
		// currently shows.
		ArrayList<Integer> repeatableLogActions = new ArrayList<Integer>();
		repeatableLogActions.add(39);
		repeatableLogActions.add(40);
		layout.setRepeatableLogActions(repeatableLogActions);
	}

	/**
	 * Clearing the listener along with hiding keeps a gone, recycled button from holding a stale
	 * click target.
	 */
	private void hideUseButton(SKButton useButton) {
		useButton.setVisibility(View.GONE);
		useButton.setOnClickListener(null);
	}

	private void hideSaveButton(SKButton saveButton) {
		saveButton.setVisibility(View.GONE);
		saveButton.setOnClickListener(null);
	}

	/**
	 * A parent coordinator takes precedence; without one, the base class fills in its own
	 * coordinators. The cell view and display position are set in both cases, and the position may
	 * be null.
	 */
	private IUserEventView.OptionalSetupParams createOptionalSetupParams(
			IUserEventCoordinator parentEventCoordinator,
			RecyclerViewHolder holder,
			Integer displayPosition) {
		IUserEventView.OptionalSetupParams optionalParams = new IUserEventView.OptionalSetupParams();
		if (parentEventCoordinator != null) {
			optionalParams.userEventCoordinator = parentEventCoordinator;
		} else {
			setOptionalSetupParamsCoordinators(optionalParams);
		}
		optionalParams.cellView = holder.itemView;
		optionalParams.displayPos = displayPosition;
		return optionalParams;
	}

	private void updateFloatingUseButton(
			final SKButton useButton,
			final Product product,
			RecyclerViewHolder holder,
			IUserEventCoordinator parentEventCoordinator,
			Integer displayPosition) {

		// Only a product with a buy link gets the use button; the button logs element 6 with
		// action 13 for that product.
		boolean hasProductBuyLink = product != null && product.buyLink != null;

		if (hasProductBuyLink) {
			useButton.setButtonText(R.string.common_button_buy);
			useButton.setOnClickListener(new CommonClickUtils.SKLinkButtonClick(urlDispatcher, product.buyLink));
			useButton.setVisibility(View.VISIBLE);

			SKAPI.ClientLogRecord clientLogRecord = new SKAPI.ClientLogRecord();
			clientLogRecord.element = 6;
			clientLogRecord.productId = product.productId;
			clientLogRecord.action = 13;
			clientLogRecord.verticalListDataPos = displayPosition;
			IUserEventView.OptionalSetupParams optionalParams = createOptionalSetupParams(parentEventCoordinator, holder, displayPosition);
			useButton.setupEventLog(clientLogRecord, eventLogger, optionalParams);
		} else {
			hideUseButton(useButton);
		}
	}

	private void updateFloatingSaveButton(
			final SKButton saveButton,
			final Product product,
			RecyclerViewHolder holder,
			IUserEventCoordinator parentEventCoordinator,
			Integer displayPosition) {
		// Every branch below assigns both values before the shared log record is built, which
		// Java's definite-assignment check requires.
		int element;
		int action;
		// When the flag is on, the button becomes "add to list": a green check with no listener
		// once the product counts as added, or a blue plus with a save listener. When the flag is
		// off, a heart reflects productsDataSource's saved state, and the listener is attached in
		// both states.
		if (FeatureFlagHelper.isProductBasedListEntryEnabled(clientFlagsManager)) {
			saveButton.setVisibility(View.VISIBLE);
			// The product counts as added when either the list controller reports it added or the
			// product itself is flagged saved.
			if (listAddController.hasBeenAdded(product.productId, null) || product.isSaved) {
				saveButton.setBackgroundResource(R.drawable.green_3dp_radius_rounded_rect);
				saveButton.setButtonIcon(R.drawable.product_details_check);
				saveButton.setButtonText(R.string.shopping_lists_added_to_list_button_text);
				// In the added state the listener is removed, so tapping the button does nothing.
				saveButton.setOnClickListener(null);

				element = 4;
				action = 15;
			} else {
				saveButton.setBackgroundResource(R.drawable.melmetro_blue_rounded);
				saveButton.setButtonIcon(R.drawable.product_details_plus);
				saveButton.setButtonText(R.string.shopping_lists_add_to_list_button_text);
				saveButton.setOnClickListener(new CommonClickUtils.ProductSaveClickListener(
						productsDataSource, product, listAddController, clientFlagsManager));

				element = 3;
				action = 16;
			}
		} else {
			// The saved state comes from productsDataSource, given the product id and the
			// product's own isSaved flag.
			boolean isProductSaved = productsDataSource.getSaveStateForItem(product.productId, product.isSaved);
			if (isProductSaved) {
				saveButton.setButtonIcon(R.drawable.heart_icon_white_filled);
				saveButton.setButtonText(R.string.deal_details_save_button_saved_state_text);
				element = 4;
				action = 15;
			} else {
				saveButton.setButtonIcon(R.drawable.heart_icon_white_outline);
				saveButton.setButtonText(R.string.deal_details_save_button_unsaved_state_text);
				element = 3;
				action = 16;
			}
			saveButton.setVisibility(View.VISIBLE);
			saveButton.setOnClickListener(new CommonClickUtils.ProductSaveClickListener(
					productsDataSource, product, listAddController, clientFlagsManager));
		}
		// In both modes the saved or added state logs 4 and 15, and the unsaved state logs 3 and
		// 16. The record is built once here, after whichever branch ran.
		SKAPI.ClientLogRecord clientLogRecord = new SKAPI.ClientLogRecord();
		clientLogRecord.element = element;
		clientLogRecord.productId = product.productId;
		clientLogRecord.action = action;
		clientLogRecord.verticalListDataPos = displayPosition;
		IUserEventView.OptionalSetupParams optionalParams = createOptionalSetupParams(parentEventCoordinator, holder, displayPosition);
		saveButton.setupEventLog(clientLogRecord, eventLogger, optionalParams);
	}
}
