/*
 * Binds a selectable product tile in a receipt product selector, showing name, subtitle, a kick
 * amount or minimum-purchase text, and a checkmark with an overlay for selection. Selection state
 * is held by a GenericCategoryJumpAdapter, referenced weakly. Binding queries the adapter through
 * dispatchTagDeselected, and a click, routed through an age-verification wrapper, calls
 * dispatchTagSelected and redraws the checkmark from the result. A bundle tile is tagged by its
 * first offer bundle id and any other tile by its product family id. A non-bundle tile linked to
 * offer bundles is dimmed when one of those bundle ids returns true.
 */
package com.melmetro.app.tileViewHolderConfigurators;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.account.AgeVerificationController;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;
import com.melmetro.app.util.GlideApp;
import com.melmetro.app.util.NumberFormatter;
import com.melmetro.app.util.TileUtils;
import com.melmetro.app.util.TypeUtils;

import java.lang.ref.WeakReference;

import app.receipts.categoryjump.GenericCategoryJumpAdapter;
import app.feed.decoration.TileViewHolder;

public class KickbateConfigurator extends TileViewHolderConfigurator {
    /**
     * Weak so the configurator does not keep the adapter alive; every use checks get() for null
     * first or branches on a null result.
     */
    public WeakReference<GenericCategoryJumpAdapter> adapterRef;
    /**
     * Overwritten on each bind, so it refers to the product image of the last holder bound.
     */
    public ImageView productImage;
    public Context context;

    public KickbateConfigurator(GenericCategoryJumpAdapter adapter, AgeVerificationController ageVerificationController, Context context) {
        this.adapterRef = new WeakReference<>(adapter);
        this.ageVerificationController = ageVerificationController;
        this.context = context;
    }

    public AgeVerificationController ageVerificationController;


    @Override
    public void onViewRecycled(TileViewHolder vh) {
        clearImage(vh, R.id.product_image);
    }

    @Override
    public int getLayoutId() {
        return R.layout.receipt_product_selector_kickbate_tile;
    }

    @Override
    public void bindImage(TileViewHolder holder, TileInfoV2 tileInfo) {
        if (tileInfo == null) {
            return;
        }
        // Loads into this holder's own product image view.
        GlideApp.withView(holder.itemView).load(tileInfo.mainImageUrl).into(holder.findImageView(R.id.product_image));
    }

    @Override
    public void bindViewHolder(TileViewHolder holder, final TileInfoV2 tileInfo) {
        View tile = holder.findView(R.id.kickbate_tile);
        final GenericCategoryJumpAdapter adapter = adapterRef.get();
        // Captured at bind time; on click the listener fetches whatever tile the adapter holds at
        // this position.
        final int adapterPosition = holder.getAdapterPosition();

        // Replace the onClickListener with one that toggles the selected state of this tile view
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is attached to the kickbate_tile view, and View.findViewById also
                // matches the view itself, so viewToOverlay is the clicked view and the other two
                // views must be its descendants.
                ImageView selectedView = (ImageView) view.findViewById(R.id.selected_row);
                View selectedOverlay = view.findViewById(R.id.selected_overlay);
                View viewToOverlay = view.findViewById(R.id.kickbate_tile);
                if (adapter != null) {
                    boolean eligibleForIssue;
                    final TileInfoV2 tile1 = adapter.getTileAt(adapterPosition);
                    // A bundle tile dispatches its first bundle id with the bundle flag and is not
                    // toggled. Any other tile dispatches its product family id and then toggles
                    // selection at its position.
                    if (TypeUtils.isTrue(tile1.isOfferBundle) && tile1.offerBundleIds != null && !tile1.offerBundleIds.isEmpty()) {
                        TileInfoV2 tile = tile1;
                        eligibleForIssue = adapter.dispatchTagSelected(tile.offerBundleIds.get(0), true);
                    } else {
                        eligibleForIssue = adapter.dispatchTagSelected(tile1.productFamilyId, false);
                        adapter.toggleSelection(adapterPosition);
                    }
                    // The boolean returned by dispatchTagSelected decides whether the checked or
                    // the unchecked drawing is applied.
                    if (!eligibleForIssue) {
                        selectedView.setImageResource(R.drawable.circular_checkmark_unchecked);
                        selectedOverlay.setVisibility(View.GONE);
                        viewToOverlay.setAlpha(1.0f);
                    } else {
                        selectedView.setImageResource(R.drawable.blue_circular_checkmark);
                        selectedOverlay.setVisibility(View.VISIBLE);
                        viewToOverlay.setAlpha(1.0f);
                        // After a non-bundle tile is checked, it is dimmed to 40% if any linked
                        // bundle id returns true; the loop stops at the first such id.
                        if (!TypeUtils.isTrue(tile1.isOfferBundle) && tile1.offerBundleIds != null && !tile1.offerBundleIds.isEmpty()) {

                            for (String offerBundleId: tile1.offerBundleIds) {
                                if (adapter.dispatchTagDeselected(offerBundleId, true)) {
                                    viewToOverlay.setAlpha(0.4f);
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        };
        // The listener is not attached directly; it is wrapped together with this tile's info and
        // the age-verification controller.
        tile.setOnClickListener(new AgeVerificationController.TileClickWrapper(ageVerificationController, tileInfo, clickListener));

        // Find all the views in the layout
        TextView kickAmountView = holder.findTextView(R.id.kick_amount);
        TextView lastChanceView = holder.findTextView(R.id.last_chance_text);
        TextView nameView = holder.findTextView(R.id.product_name);
        productImage = holder.findImageView(R.id.product_image);
        TextView kickAmountTextView = holder.findTextView(R.id.kick_amount_text);

        ImageView selectedImageView = holder.findImageView(R.id.selected_row);
        View selectedOverlay = holder.findView(R.id.selected_overlay);
        View viewToOverlay = holder.findView(R.id.kickbate_tile);

        String tag = tileInfo.productFamilyId;
        // Uses the same bundle rule as the click handler, so a tile is tagged the same way when
        // bound and when clicked.
        final boolean isBundleTag = TypeUtils.isTrue(tileInfo.isOfferBundle) && tileInfo.offerBundleIds != null && !tileInfo.offerBundleIds.isEmpty();
        if (isBundleTag) {
            // A bundle tile with bundle ids is tagged by its first bundle id.
            tag = tileInfo.offerBundleIds.get(0);
        }

        // A false result draws the tile unchecked at full opacity. A true result, or having no
        // adapter, draws it checked.
        if (adapter != null && !adapter.dispatchTagDeselected(tag, isBundleTag)) {
            selectedImageView.setImageResource(R.drawable.circular_checkmark_unchecked);
            selectedOverlay.setVisibility(View.GONE);
            viewToOverlay.setAlpha(1.0f);
        } else {
            selectedImageView.setImageResource(R.drawable.blue_circular_checkmark);
            selectedOverlay.setVisibility(View.VISIBLE);
            viewToOverlay.setAlpha(1.0f);
            // Same dimming as after a click: 40% alpha at the first linked bundle id that returns
            // true.
            if (!TypeUtils.isTrue(tileInfo.isOfferBundle) && tileInfo.offerBundleIds != null && !tileInfo.offerBundleIds.isEmpty()) {

                for (String offerBundleId : tileInfo.offerBundleIds) {
                    if (adapter.dispatchTagDeselected(offerBundleId, true)) {
                        viewToOverlay.setAlpha(0.4f);
                        break;
                    }
                }
            }
        }

        // For a text-only receipt amount, the server's text is shown and the label is hidden.
        // Otherwise the label's plural follows receiptScanKicks (for example, 1 selects the
        // singular) and the number is formatted.
        if (TileUtils.isReceiptAmountTextOnly(tileInfo)) {
            kickAmountTextView.setVisibility(View.GONE);
            kickAmountView.setText(tileInfo.receiptKickAmountText);
        } else {
            kickAmountTextView.setText(
                    tile.getResources().getQuantityString(
                            R.plurals.common_all_lowercase_kick_amount_label,
                            tileInfo.receiptScanKicks));
            kickAmountTextView.setVisibility(View.VISIBLE);
            kickAmountView.setText(NumberFormatter.formatWholeNumber(tileInfo.receiptScanKicks));
        }

        // With a minimum purchase requirement, the amount line is replaced by a title that
        // combines the requirement with the formatted kicks, overriding the text set just above,
        // and the label is hidden. The info text and the activated state appear only when the
        // adapter reports this position as selected.
        if (TypeUtils.hasValue(tileInfo.minimumPurchaseRequirement)) {
            boolean active = adapter != null && adapter.isSelected(holder.getAdapterPosition());
            TextView mprInfo = holder.findTextView(R.id.mpr_info_text);

            holder.itemView.setActivated(active);
            mprInfo.setVisibility(active ? View.VISIBLE : View.GONE);
            mprInfo.setText(context.getResources().getString(
                    R.string.product_selector_screen_mpr_text, tileInfo.minimumPurchaseRequirement));
            kickAmountView.setText(context.getString(R.string.offer_details_screen_mpr_receipt_title_text,
                    tileInfo.minimumPurchaseRequirement.toString(),
                    NumberFormatter.formatWholeNumber(tileInfo.receiptScanKicks)));
            kickAmountTextView.setVisibility(View.GONE);
        } else {
            // Reset so a recycled holder does not keep the activated state or info text from a
            // previous minimum-purchase tile.
            holder.itemView.setActivated(false);
            holder.findTextView(R.id.mpr_info_text).setVisibility(View.GONE);
        }
        // Colors are reapplied on every bind so that each tile gets the same gray subtitle and
        // blue amount text.
        lastChanceView.setTextColor(ColorStateList.valueOf(
                tile.getResources().getColor(R.color.gray_5_of_7)));
        kickAmountView.setTextColor(ColorStateList.valueOf(
                tile.getResources().getColor(R.color.blue_0_152_214)));
        kickAmountTextView.setTextColor(ColorStateList.valueOf(
                tile.getResources().getColor(R.color.blue_0_152_214)));
        nameView.setText(tileInfo.title);
        lastChanceView.setText(tileInfo.subtitle);
    }
}
