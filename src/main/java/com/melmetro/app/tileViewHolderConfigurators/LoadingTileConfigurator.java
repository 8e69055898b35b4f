/*
 * Binds a full-width online store tile for tile type 85: the chain logo, title, kick-amount rows,
 * an optional urgency flag, a horizontal carousel of nested tiles, a shop-now button, a favourite
 * checkbox and, in receipt mode, the e-receipt buttons. bindImage loads the circular logo and
 * onViewRecycled clears it. bindViewHolder runs the other binders in a fixed order, then either
 * wires the e-receipt buttons or hides them and restores the shop-now text. The fields
 * checkPelmedorButton, storeAdapter and chainInfo are overwritten on each bind, so they refer to
 * the most recently bound holder. setCheckPelmedorLoading acts on that last check button.
 */
package com.melmetro.app.tileViewHolderConfigurators;

import android.content.res.ColorStateList;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melmetro.app.R;
import com.melmetro.app.activities.DetailsActivity;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.database.chainInfo.ChainInfo2;
import com.melmetro.app.database.chainInfo.ChainInfoManager;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;
import com.melmetro.app.logging.ViewLoggable;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.store.OnlineStoreVisitManager;
import com.melmetro.app.store.StoreFeedAdapter;
import com.melmetro.app.url.DeepLinkRouter;
import com.melmetro.app.util.CommonClickUtils;
import com.melmetro.app.util.FeatureFlagHelper;
import com.melmetro.app.util.FrameConfigurator;
import com.melmetro.app.util.GlideApp;
import com.melmetro.app.util.StringUtil;
import com.melmetro.app.util.TileUtils;
import com.melmetro.app.util.TypeUtils;
import com.melmetro.app.util.analytics.extensions.TileInfoExtensionsKt;
import com.melmetro.app.view.recyclerView.SKRecyclerView;
import com.melmetro.app.widget.SKButton;
import com.melmetro.app.widget.SKTextView;
import com.melmetro.app.widget.UserEventFrameLayout;

import analytics.EventData;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.core.content.ContextCompat;
import pelmedor.PelmedorEventLogger;
import pelmedor.PelmedorPreferences;
import app.pelmedor.PelmedorDetailsFragment;
import app.screen.registry.ScreenRegistry;
import app.analytics.AnalyticsTracker;
import app.feed.decoration.TileViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class LoadingTileConfigurator extends CollectionTileConfigurator {
    /**
     * Logo size in dips; bindImage converts it to pixels for the Glide request.
     */
    public static final int CHAIN_LOGO_SIZE = 56;
    public AppScreen screen;
    /**
     * Null until a receipt-mode tile with a provider has been bound; setCheckPelmedorLoading
     * relies on this null to do nothing.
     */
    public SKButton checkPelmedorButton;
    public StoreFeedAdapter storeAdapter;
    public OnlineStoreVisitManager commerceManager;
    /**
     * Shared between bindChainFavoriteCheckbox and onChainFavoriteChanged. A later bind of another
     * holder replaces it, so each checkbox listener restores its own captured value before calling
     * onChainFavoriteChanged.
     */
    public ChainInfo2 chainInfo;

    @Override
    public int getLayoutId() {
        return R.layout.online_kicks_unit_tile;
    }

    @Override
    public Set<Integer> getAllowedTypes() {
        // Builds a new one-element set on each call. The same set is passed to the carousel's
        // StoreFeedAdapter, so the nested tiles are limited to the same type.
        return new HashSet<>(Collections.singletonList(85));
    }

    public LoadingTileConfigurator(ScreenGlobals dependencies, DeepLinkRouter urlDispatcher, AppScreen screen) {
        super(dependencies, urlDispatcher, screen);
        this.screen = screen;
        // Used by the shop-now click listener in bindShopNowButton.
        this.commerceManager = dependencies.onlineStoreVisitManager;
    }

    public boolean isEnabledForTile() {
        return true;
    }

    @Override
    public void bindImage(TileViewHolder viewHolder, TileInfoV2 tile) {
        if (null == tile) {
            return;
        }

        ImageView chainLogo = viewHolder.findImageView(R.id.chain_logo_image);
        // Glide's single-argument override sets both width and height, so the bitmap is decoded
        // square before the centre crop and circle crop are applied.
        int viewWidth = FrameConfigurator.viewDipsToPixels(CHAIN_LOGO_SIZE, chainLogo);
        GlideApp.withView(viewHolder.itemView).asBitmap()
            .load(tile.chainImageUrl)
            .override(viewWidth)
            .transforms(new com.bumptech.glide.load.resource.bitmap.CenterCrop(), new com.bumptech.glide.load.resource.bitmap.CircleCrop())
            .into(chainLogo);
    }

    @Override
    public void onViewRecycled(TileViewHolder viewHolder) {
        // Pairs with bindImage, which loads into the same view id.
        clearImage(viewHolder, R.id.chain_logo_image);
    }

    @Override
    public void bindViewHolder(TileViewHolder holder, TileInfoV2 tile) {
        if (null == tile) {
            return;
        }
        ImageView chainLogo = holder.findImageView(R.id.chain_logo_image);
        // Clearing the drawable and background stops a recycled holder from showing the previous
        // chain's logo until bindImage finishes loading.
        chainLogo.setImageDrawable(null);
        chainLogo.setBackground(null);
        bindKickAmounts(holder, tile);
        bindClientDataCarousel(holder, tile);
        // Order matters: bindPelmedorButtons reuses the shop-now button view and replaces the
        // click listener set here, so it has to run after this call.
        bindShopNowButton(holder, tile);
        bindChainFavoriteCheckbox(holder, tile);
        // The e-receipt buttons are bound only in receipt mode. An empty provider switches them to
        // the link-email flow. Otherwise they are hidden and the shop-now text put back, as a
        // recycled holder may come from a receipt-mode tile.
        if (TileUtils.shouldShowReceiptKicks(tile)) {
            bindPelmedorButtons(holder, tile, new PelmedorPreferences(screen.getBaseActivity()).getProvider());
        } else {
            holder.findView(R.id.check_for_pelmedor_btn).setVisibility(View.GONE);
            holder.findView(R.id.how_pelmedor_work).setVisibility(View.GONE);
            ((SKButton) holder.findView(R.id.store_details_online_store_btn_shopnow)).setButtonText(R.string.m_commerce_shop_now_button_text);
        }

    }

    @Override
    public TileViewHolder createViewHolder(ViewGroup parent) {
        TileViewHolder holder = super.createViewHolder(parent);
        setFullSpan(holder);
        return holder;
    }

    /**
     * Each of the three rows appears only in its mode: the online purchase row outside receipt
     * mode, and the product and retailer rows in receipt mode. A row is also hidden when its text
     * is empty. For example, in receipt mode with product text "50" and empty retailer text, only
     * the product row is visible.
     */
    public final void bindKickAmounts(TileViewHolder holder, TileInfoV2 tile) {
        SKTextView chainTitle = (SKTextView) holder.findView(R.id.store_details_online_store_title);
        chainTitle.setText(tile.chainName);

        View onlineVolumeKicks = holder.findView(R.id.online_kick_amount_id_01);
        View productKicks = holder.findView(R.id.online_kick_amount_id_02);
        View receiptKicks = holder.findView(R.id.online_kick_amount_id_03);

        boolean isShowReceiptKicks = TileUtils.shouldShowReceiptKicks(tile);
        if (TextUtils.isEmpty(tile.onlineStorePurchaseKickAmountText) || isShowReceiptKicks) {
            onlineVolumeKicks.setVisibility(View.GONE);
        }else {
            onlineVolumeKicks.setVisibility(View.VISIBLE);
            // Passes false so this row gets the cart icons and the strike price. The row is
            // reached only outside receipt mode.
            bindStrikethroughKickAmount(onlineVolumeKicks, tile, tile.onlineStorePurchaseKickAmountText, holder, false);
        }

        if (TextUtils.isEmpty(tile.productReceiptKickAmountText) || !isShowReceiptKicks) {
            productKicks.setVisibility(View.GONE);
        }else {
            productKicks.setVisibility(View.VISIBLE);
            // isShowReceiptKicks is always true in this branch, so the row gets the e-receipt icon
            // and a caption instead of a strike price.
            bindStrikethroughKickAmount(productKicks, tile, tile.productReceiptKickAmountText, holder, isShowReceiptKicks);
        }

        if ( TextUtils.isEmpty(tile.retailerReceiptKickAmountText) || !isShowReceiptKicks) {
            receiptKicks.setVisibility(View.GONE);
        }else {
            receiptKicks.setVisibility(View.VISIBLE);
            bindStrikethroughKickAmount(receiptKicks, tile, tile.retailerReceiptKickAmountText, holder, isShowReceiptKicks);
        }

        SKTextView urgencyFlag = (SKTextView) holder.findTextView(R.id.urgency_flag);
        // The flag needs both the feature switch and non-empty highlight text; otherwise it is
        // hidden, which also resets a recycled holder.
        if (FeatureFlagHelper.isUrgencyFlagsEnabled() && !TypeUtils.isNullOrEmpty(tile.onlineStorePriceHighlightFlagText)) {
            urgencyFlag.setText(tile.onlineStorePriceHighlightFlagText);
            urgencyFlag.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.purple)));
            urgencyFlag.setVisibility(View.VISIBLE);
        } else {
            urgencyFlag.setVisibility(View.GONE);
        }
    }

    /**
     * Works out which tile field kickText came from by comparing it with the online, product and
     * retailer texts in that order, and the first match wins. If two fields hold the same string,
     * the earlier field's formatting is used.
     */
    public final void bindStrikethroughKickAmount(View viewContainer, TileInfoV2 tile, String kickText, TileViewHolder holder, boolean pelmeDorTile) {
        ImageView kicksIconView = viewContainer.findViewById(R.id.store_details_online_store_strikethrough_cart);
        SKTextView firstLineView = viewContainer.findViewById(R.id.store_details_online_store_strikethrough_first_tv);
        SKTextView secondLineView = viewContainer.findViewById(R.id.store_details_online_store_strikethrough_second_tv);

        if (tile.onlineStorePurchaseKickAmountText != null && tile.onlineStorePurchaseKickAmountText.equals(kickText)) {
            firstLineView.setText(kickText);
        } else if (tile.productReceiptKickAmountText != null && tile.productReceiptKickAmountText.equals(kickText)) {
            // Product amounts get a space and the R.string.kicks text appended; the online amount
            // is shown as given.
            firstLineView.setText(kickText+ " " + viewContainer.getContext().getString(R.string.kicks));
        } else if (tile.retailerReceiptKickAmountText != null && tile.retailerReceiptKickAmountText.equals(kickText)) {
            firstLineView.setText(StringUtil.Companion.formatKicksText(tile.retailerReceiptKickAmountText, context));
        }

        // The highlight flag picks the purple icons and highlight colour. The icon set (e-receipt
        // or cart) follows pelmeDorTile, not the text's source field.
        if (TypeUtils.isTrue(tile.onlineStoreEnablePriceHighlight)) {
            if (pelmeDorTile) {
                kicksIconView.setImageResource(R.drawable.pelmedor_icon_purple);
                secondLineView.setTextColorResource(R.color.transparentBlack50);
            } else {
                kicksIconView.setImageResource(R.drawable.cart_purple);
                secondLineView.setTextColorResource(R.color.strikethrough_pricing_default_strikethrough_color);
            }
            firstLineView.setTextColor(holder.itemView.getResources().getColor(R.color.strikethrough_pricing_default_highlight_color));
        } else {
            if (pelmeDorTile) {
                kicksIconView.setImageResource(R.drawable.pelmedor_icon);
                secondLineView.setTextColorResource(R.color.transparentBlack50);
            } else {
                kicksIconView.setImageResource(R.drawable.cart_blue);
                secondLineView.setTextColorResource(R.color.strikethrough_pricing_default_strikethrough_color);
            }

            firstLineView.setTextColor(holder.itemView.getResources().getColor(R.color.melmetroBlue));
        }
        // Non-receipt rows show the strike price struck through across its full length, from 0 to
        // length(). Receipt rows instead show a caption: the entire-purchase text for the online
        // or retailer amount, and the select-products text for the product amount. Otherwise the
        // second line is hidden.
        if (!TypeUtils.isNullOrEmpty(tile.onlineStoreStrikePrice) && !pelmeDorTile) {
            secondLineView.setVisibility(View.VISIBLE);
            Spannable spannableString = new SpannableString(tile.onlineStoreStrikePrice);
            spannableString.setSpan(new StrikethroughSpan(), 0, tile.onlineStoreStrikePrice.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            secondLineView.setText(spannableString);
        } else if(pelmeDorTile) {
            secondLineView.setVisibility(View.VISIBLE);
            if ((tile.onlineStorePurchaseKickAmountText != null && tile.onlineStorePurchaseKickAmountText.equals(kickText))
                    || (tile.retailerReceiptKickAmountText != null && tile.retailerReceiptKickAmountText.equals(kickText))) {
                secondLineView.setText(R.string.on_entire_purchase);
            } else if (tile.productReceiptKickAmountText != null && tile.productReceiptKickAmountText.equals(kickText)) {
                secondLineView.setText(R.string.kicks_on_select_products);
            }
        } else {
            secondLineView.setVisibility(View.GONE);
        }
    }

    public final void bindShopNowButton(TileViewHolder holder, TileInfoV2 tile) {
        // In receipt mode, bindPelmedorButtons may later replace this listener or change the
        // button text.
        holder.findView(R.id.store_details_online_store_btn_shopnow).setOnClickListener(new CommonClickUtils.OnlineStoreButtonClickListener(this.commerceManager, tile, "MComm Shop Now Tapped"));
        // Impression event 306/4, marked repeatable and bound to the button view so it is logged
        // when that view is shown.
        EventData shopNowButtonImpressionEvent = new EventData(306, 4);
        shopNowButtonImpressionEvent.setChainId(tile.chainId);
        shopNowButtonImpressionEvent.setIsOnlineStore(true);
        ViewLoggable.LogElementParams logElementParams = new ViewLoggable.LogElementParams();
        applyEventCoordinators(logElementParams);
        logElementParams.repeatable = true;
        // In receipt mode this also logs a tile click through PelmedorEventLogger at bind time,
        // using the same 306/4 codes.
        if (TileUtils.shouldShowReceiptKicks(tile)) {
            PelmedorEventLogger.logTileClick(eventLogger, 306, 4, tile);
        }
        ((ViewLoggable) holder.findView(R.id.store_details_online_store_btn_shopnow)).bindElement(shopNowButtonImpressionEvent, eventLogger, logElementParams);
    }

    public final void bindClientDataCarousel(TileViewHolder holder, TileInfoV2 tile) {
        // A null or empty client data map hides both the subtitle and the carousel and skips the
        // adapter setup.
        if (tile.clientData() == null || tile.clientData().size() < 1) {
            holder.findView(R.id.online_kicks_unit_tile_subtitle).setVisibility(View.GONE);
            holder.findView(R.id.recycler_view).setVisibility(View.GONE);
            return;
        }
        // carousel
        if (!TypeUtils.isNullOrEmpty(tile.subtitle)) {
            SKTextView chainTitle = (SKTextView) holder.findView(R.id.online_kicks_unit_tile_subtitle);
            chainTitle.setText(tile.subtitle);
            chainTitle.setVisibility(View.VISIBLE);
        } else {
            holder.findView(R.id.online_kicks_unit_tile_subtitle).setVisibility(View.GONE);
        }

        SKRecyclerView recyclerView = (SKRecyclerView) holder.findView(R.id.recycler_view);
        recyclerView.setVisibility(View.VISIBLE);
        // A new animator is built on every bind; the touch listener below reads whichever animator
        // is current through rv.getItemAnimator().
        DefaultItemAnimator flexibleAnimator = new DefaultItemAnimator();
        flexibleAnimator.setAddDuration(250L);
        flexibleAnimator.setChangeDuration(150L);
        flexibleAnimator.setMoveDuration(250L);
        flexibleAnimator.setRemoveDuration(300L);
        recyclerView.setItemAnimator(flexibleAnimator);
        // block touches while the item animator is running
        if (recyclerView.getTag(R.id.recycler_view) == null) {
            recyclerView.setTag(R.id.recycler_view, Boolean.TRUE);
            recyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
                @Override
                public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
                }

                @Override
                public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                    RecyclerView.ItemAnimator itemAnimator = rv.getItemAnimator();
                    if (itemAnimator != null) {
                        // Returning true while the animation runs makes the RecyclerView intercept
                        // the gesture, so carousel items receive no taps mid-animation.
                        return itemAnimator.isRunning();
                    }
                    return false;
                }

                @Override
                public void onTouchEvent(RecyclerView rv, MotionEvent e) {
                }
            });
        }
        // A new adapter is created on every bind and replaces the storeAdapter field.
        storeAdapter = new StoreFeedAdapter(screenGlobals, screenRef.get(), null, recyclerView, getAllowedTypes(), null);
        ArrayList<TileInfoV2> carouselTiles = new ArrayList<>();
        if (tile.clientData() != null && tile.clientData().keySet().size() > 0) {
            Set<String> tileKeys = tile.clientData().keySet();
            // client data holds the carousel tiles keyed by their index
            for (int i = 0; i < tileKeys.size(); i++) {
                carouselTiles.add((TileInfoV2) tile.clientData().get(String.valueOf(i)));
            }
        }
        storeAdapter.setTiles2(carouselTiles);
        storeAdapter.notifyDataSetChanged();
        recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        recyclerView.setAdapter(storeAdapter);
    }

    /**
     * Reuses the shop-now view as the buy or link-email button. With a non-empty provider, the
     * check button refreshes e-receipts and the main button opens the ready-to-shop dialog. With
     * an empty provider, the check button is hidden and the main button leads to email linking.
     * The how-it-works link is shown in both cases.
     */
    public void bindPelmedorButtons(TileViewHolder holder, TileInfoV2 tile, String provider) {
        checkPelmedorButton = (SKButton) holder.findView(R.id.check_for_pelmedor_btn);
        SKButton linkEmailButton = (SKButton) holder.findView(R.id.store_details_online_store_btn_shopnow);
        TextView howItWorksButton = (TextView) holder.findView(R.id.how_pelmedor_work);
        checkPelmedorButton.setVisibility(View.VISIBLE);
        linkEmailButton.setVisibility(View.VISIBLE);
        howItWorksButton.setVisibility(View.VISIBLE);

        howItWorksButton.setOnClickListener(view -> {
            onHowPelmedorWorkClicked(tile, view);
        });

        if (!TextUtils.isEmpty(provider)) {
            linkEmailButton.setButtonText(R.string.m_commerce_buy_button_text);
            checkPelmedorButton.setVisibility(View.VISIBLE);
            checkPelmedorButton.setOnClickListener(view -> {
                onCheckPelmedorClicked(tile, view);
            });
            holder.findView(R.id.store_details_online_store_btn_shopnow).setOnClickListener(view -> {
                onReadyToShopClicked(tile, view);
            });

        } else {
            checkPelmedorButton.setVisibility(View.GONE);
            linkEmailButton.setButtonText(R.string.ereceipts_link_your_email);
            linkEmailButton.setOnClickListener(view -> {
                onLinkEmailClicked(tile, view);
            });
        }
    }

    private void onReadyToShopClicked(TileInfoV2 tile, View view) {
        // The dialog mode is logged before the checks, so it is recorded even when the dialog
        // cannot be shown.
        PelmedorEventLogger.logDialogMode(eventLogger, "READY_TO_SHOP_MODE");
        // Only a DetailsActivity can show the ready-to-shop dialog; a missing screen or activity,
        // or any other activity type, ends the click here.
        if (screenRef.get() == null || screenRef.get().getActivity() == null ||
                !(screenRef.get().getActivity() instanceof DetailsActivity)) {
            return;
        }
        DetailsActivity detailsActivity = (DetailsActivity) screenRef.get().getActivity();
        detailsActivity.showReadyToShopDialog("READY_TO_SHOP_MODE", tile);
    }

    private void onLinkEmailClicked(TileInfoV2 tile, View view) {
        // Logs a tile click 441 and a tap event with the chain properties, then opens the details
        // screen with chain_id and chain_name.
        PelmedorEventLogger.logTileClick(eventLogger, 441, 4, tile);
        HashMap<String, Object> chainDetails = TileInfoExtensionsKt.tileChainProperties(tile);
        AnalyticsTracker.INSTANCE.logTapEvent("Link Your Email Tapped", chainDetails);
        HashMap<String, String> mapData = new HashMap<>();
        mapData.put("chain_id", tile.chainId);
        mapData.put("chain_name", tile.chainName);
        screen.goToScreen(PelmedorDetailsFragment.class, mapData);
    }

    private void onCheckPelmedorClicked(TileInfoV2 tile, View view) {
        // E-receipts are refreshed and the chain event logged only inside a DetailsActivity. Click
        // 440 is logged in every case.
        if (screen.getBaseActivity() instanceof DetailsActivity) {
            ((DetailsActivity) screen.getBaseActivity()).refreshEreceipts();
            PelmedorEventLogger.logChainEvent(eventLogger, ScreenRegistry.getInstance().getScreenEnum(screen.getClass()), tile.chainId);
        }
        PelmedorEventLogger.logTileClick(eventLogger, 440, 4, tile);
    }

    private void onHowPelmedorWorkClicked(TileInfoV2 tile, View view) {
        PelmedorEventLogger.logTileClick(eventLogger, 442, 4, tile);
        // Opens the same details screen as link-email, but with null data instead of the chain
        // map.
        screen.goToScreen(PelmedorDetailsFragment.class, null);
    }

    public void bindChainFavoriteCheckbox(TileViewHolder holder, TileInfoV2 tile) {
        chainInfo = ChainInfoManager.INSTANCE.getChainInfo(tile.chainId);
        CheckBox chainFavoritesCheckBox = (CheckBox) holder.findView(R.id.is_chain_favorite_checkbox);
        UserEventFrameLayout chainFavoriteFrame = (UserEventFrameLayout) holder.findView(R.id.is_chain_favorite_checkbox_frame);
        View chainLogo = (View) holder.findImageView(R.id.chain_logo_image);
        View marginSpace = holder.findView(R.id.clickable_left_margin);

        // The favourite controls appear only when the feature flag is on and the chain has stored
        // info.
        if (FeatureFlagHelper.isFavoriteChainsTileEnabled() && chainInfo != null) {
            chainFavoritesCheckBox.setVisibility(View.VISIBLE);
            chainFavoriteFrame.setVisibility(View.VISIBLE);
            logChainFavoriteImpression(chainFavoriteFrame, chainInfo);
            // Removing the listener before setChecked keeps the restored state from firing
            // onChainFavoriteChanged, which would write the favourite and log a change event.
            chainFavoritesCheckBox.setOnCheckedChangeListener(null);
            chainFavoritesCheckBox.setChecked(chainInfo.isChainFavorite());
            final ChainInfo2 boundChainInfo = chainInfo;
            chainFavoritesCheckBox.setOnCheckedChangeListener((button, isChecked) -> {
                chainInfo = boundChainInfo;
                onChainFavoriteChanged(button, isChecked);
            });

            // Taps on the margin or the logo call performClick, which toggles the checkbox and so
            // fires the same change listener.
            View.OnClickListener checkBoxClick = view -> chainFavoritesCheckBox.performClick();
            marginSpace.setVisibility(View.VISIBLE);
            marginSpace.setOnClickListener(
                    checkBoxClick
            );
            chainLogo.setOnClickListener(checkBoxClick);
        } else {
            chainFavoritesCheckBox.setVisibility(View.GONE);
            chainFavoriteFrame.setVisibility(View.GONE);
            chainFavoritesCheckBox.setOnCheckedChangeListener(null);
            // INVISIBLE keeps the margin's space in the layout, unlike the GONE used for the
            // checkbox and its frame.
            marginSpace.setVisibility(View.INVISIBLE);
            marginSpace.setOnClickListener(null);
            chainLogo.setOnClickListener(null);
        }
    }

    /**
     * Writes the new state to chainInfo, hands it to ChainInfoManager for update and posting, and
     * then logs event 409/35 with the selected flag.
     */
    private void onChainFavoriteChanged(CompoundButton button, boolean isChecked) {
        chainInfo.setChainFavorite(isChecked);
        ChainInfoManager.INSTANCE.updateAndPostFavoriteChangedEvent(chainInfo);
        EventData favoritesChangedEvent = new EventData(
                409, 35);

        favoritesChangedEvent.setChainId(chainInfo.getChainIdentifier());
        favoritesChangedEvent.setIsSelected(isChecked);
        eventLogger.logEvent(favoritesChangedEvent);
    }

    public final void logChainFavoriteImpression(ViewLoggable container, ChainInfo2 chainInfo) {
        // Impression event 409/3 bound to the checkbox frame; unlike the shop-now impression,
        // repeatable is left at its default.
        EventData favoritesImpressionEvent = new EventData(409, 3);
        favoritesImpressionEvent.setChainId(chainInfo.getChainIdentifier());
        ViewLoggable.LogElementParams logElementParams = new ViewLoggable.LogElementParams();
        applyEventCoordinators(logElementParams);
        container.bindElement(favoritesImpressionEvent, eventLogger, logElementParams);
    }

    /**
     * Ignores the call when no check button has been bound yet or when loading is null. true
     * disables the button and shows the loading text, and false re-enables it with the normal
     * text.
     */
    public void setCheckPelmedorLoading(Boolean loading) {
        if (this.checkPelmedorButton == null || loading == null) {
            return;
        }
        if (loading) {
            this.checkPelmedorButton.setEnabled(false);
            this.checkPelmedorButton.setButton_text(this.checkPelmedorButton.getContext().getString(R.string.check_ereceipts_loading));
        } else {
            this.checkPelmedorButton.setEnabled(true);
            this.checkPelmedorButton.setButton_text(this.checkPelmedorButton.getContext().getString(R.string.check_ereceipts));
        }
    }
}
