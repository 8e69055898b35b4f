/*
 * Binds a category subtile that shows a title, a cart icon with the purchase amount text, and an
 * optional struck-through price. bindViewHolder sets the title, then the price block:
 * setupCartIcon picks highlighted or plain styling, and the strike price decides between
 * setupStrikePrice and setupPriceWithoutStrike. It then sets the left margin by position, and last
 * the click behavior. A disabled tile loses its click listener and cannot be clicked.
 */
package com.melmetro.app.tileViewHolderConfigurators;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melmetro.app.R;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;
import com.melmetro.app.store.OnlineStoreVisitManager;
import com.melmetro.app.url.DeepLinkRouter;
import com.melmetro.app.util.CommonClickUtils;
import com.melmetro.app.util.FrameConfigurator;
import com.melmetro.app.util.TypeUtils;
import com.melmetro.app.widget.SKTextView;

import app.feed.decoration.TileViewHolder;

public class SubtileCategoryConfigurator extends TileViewHolderConfigurator {

    public OnlineStoreVisitManager onlineStoreVisitManager;
    public DeepLinkRouter urlDispatcher;

    public SubtileCategoryConfigurator(OnlineStoreVisitManager mCommerceManager, DeepLinkRouter urlDispatcher) {
        onlineStoreVisitManager = mCommerceManager;
        this.urlDispatcher = urlDispatcher;
    }

    @Override
    public int getLayoutId() {
        return R.layout.subtile_category;
    }

    @Override
    public void bindViewHolder(TileViewHolder viewHolder, final TileInfoV2 tileInfo) {
        setupTitle(viewHolder, tileInfo);
        setupPrice(viewHolder, tileInfo);

        // Every item except the one at layout position 0 gets an 8dp left margin; position 0 is
        // set back to 0, so a reused holder does not keep the margin.
        if (viewHolder.getLayoutPosition() != 0) {
            ((ViewGroup.MarginLayoutParams) viewHolder.itemView.getLayoutParams()).leftMargin = FrameConfigurator
                    .viewDipsToPixels(8, viewHolder.itemView);
        } else {
            ((ViewGroup.MarginLayoutParams) viewHolder.itemView.getLayoutParams()).leftMargin = 0;
        }

        setupClickListener(viewHolder, tileInfo);
    }

    public final void setupClickListener(TileViewHolder viewHolder, final TileInfoV2 tileInfo) {
        View.OnClickListener onClickListener = null;
        // When isDisabled is true, onClickListener stays null, so the call at the end also removes
        // any listener left from an earlier bind.
        if (!TypeUtils.isTrue(tileInfo.isDisabled)) {
            viewHolder.itemView.setClickable(true);
            viewHolder.itemView.setEnabled(true);
            // Without an skLink the tap goes to the online offer handler; with one, it goes to the
            // deep link router along with the screen enum and the fixed code 376.
            if (TypeUtils.isNullOrEmpty(tileInfo.skLink)) {
                onClickListener = new CommonClickUtils.OnlineOfferButtonClickListener(onlineStoreVisitManager,
                        tileInfo, null);
            } else {
                onClickListener = new CommonClickUtils.SKLinkButtonClick(urlDispatcher, tileInfo.skLink,
                        eventLogger.screenEnum, null, Integer.valueOf(376), null);
            }
        } else {
            viewHolder.itemView.setClickable(false);
            viewHolder.itemView.setEnabled(false);
        }
        viewHolder.itemView.setOnClickListener(onClickListener);
    }

    public final void setupPrice(TileViewHolder viewHolder, final TileInfoV2 tileInfo) {
        setupCartIcon(viewHolder, tileInfo);
        // A non-empty strike price takes the strikethrough branch; a null or empty one takes the
        // plain branch.
        if (!TypeUtils.isNullOrEmpty(tileInfo.onlineStoreStrikePrice)) {
            setupStrikePrice(viewHolder, tileInfo);
        } else {
            setupPriceWithoutStrike(viewHolder, tileInfo);
        }
    }

    /**
     * Undoes everything setupStrikePrice may have changed on a reused holder: the icon's bottom
     * margin goes back to 0 and the strikethrough view is hidden.
     */
    public final void setupPriceWithoutStrike(TileViewHolder viewHolder, final TileInfoV2 tileInfo) {
        SKTextView title = (SKTextView) viewHolder.findView(R.id.subtile_category_title);
        ImageView icon = viewHolder.findImageView(R.id.subtile_category_cart_iv);
        SKTextView kickAmount = (SKTextView) viewHolder.findView(R.id.subtile_category_cart_tv);
        SKTextView strikethrough = (SKTextView) viewHolder.findView(R.id.subtile_category_strikethrough_tv);

        title.setText(tileInfo.title);
        ((ViewGroup.MarginLayoutParams) icon.getLayoutParams()).bottomMargin = 0;
        kickAmount.setText(tileInfo.onlineOfferPurchaseKickAmountText);
        strikethrough.setVisibility(View.GONE);
    }

    public final void setupCartIcon(TileViewHolder viewHolder, final TileInfoV2 tileInfo) {
        ImageView icon = viewHolder.findImageView(R.id.subtile_category_cart_iv);
        SKTextView kickAmount = (SKTextView) viewHolder.findView(R.id.subtile_category_cart_tv);

        // With the highlight flag set, the cart is purple and uses the highlight color and
        // typeface 8; otherwise it is blue with the melmetroBlue color and typeface 6.
        if (TypeUtils.isTrue(tileInfo.onlineStoreEnablePriceHighlight)) {
            icon.setImageResource(R.drawable.cart_purple);
            kickAmount.setTextColor(viewHolder.itemView.getResources().getColor(R.color.strikethrough_pricing_default_highlight_color));
            kickAmount.applyTypeface(8);
        } else {
            icon.setImageResource(R.drawable.cart_blue);
            kickAmount.setTextColor(viewHolder.itemView.getResources().getColor(R.color.melmetroBlue));
            kickAmount.applyTypeface(6);
        }
    }

    public final void setupStrikePrice(TileViewHolder viewHolder, final TileInfoV2 tileInfo) {
        SKTextView title = (SKTextView) viewHolder.findView(R.id.subtile_category_title);
        ImageView icon = viewHolder.findImageView(R.id.subtile_category_cart_iv);
        SKTextView kickAmount = (SKTextView) viewHolder.findView(R.id.subtile_category_cart_tv);
        SKTextView strikethrough = (SKTextView) viewHolder.findView(R.id.subtile_category_strikethrough_tv);

        title.setText(tileInfo.title);
        ((ViewGroup.MarginLayoutParams) icon.getLayoutParams()).bottomMargin = FrameConfigurator
                .viewDipsToPixels(4, viewHolder.itemView);
        kickAmount.setText(tileInfo.onlineOfferPurchaseKickAmountText);
        // The span covers the whole string, so for "$19.99" characters 0 to 6 are struck through.
        Spannable str = new SpannableString(tileInfo.onlineStoreStrikePrice);
        str.setSpan(new StrikethroughSpan(), 0, tileInfo.onlineStoreStrikePrice.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        strikethrough.setText(str);
        strikethrough.setVisibility(View.VISIBLE);
    }

    /**
     * Both price helpers also write tileInfo.title to this view, so it ends with the same text
     * whichever one runs last.
     */
    public final void setupTitle(final TileViewHolder viewHolder, final TileInfoV2 tileInfo) {
        SKTextView title = (SKTextView) viewHolder.findView(R.id.subtile_category_title);
        title.setText(tileInfo.title);
    }
}
