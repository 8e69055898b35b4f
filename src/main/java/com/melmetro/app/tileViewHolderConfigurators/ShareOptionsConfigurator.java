/*
 * Binds a full-span tile offering email and SMS sharing for a product. bindViewHolder sets the
 * padding and delegates to bindProductShare, but only for ClientExtendedTileInfoV2 tiles.
 * bindProductShare sets the title, sets each button's visibility and deep link, registers the tile
 * for view logging, and attaches repeatable share events carrying the product id to both buttons.
 * A button whose share text is missing is hidden and has its listener removed.
 */
package com.melmetro.app.tileViewHolderConfigurators;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import analytics.EventData;
import com.melmetro.app.R;
import com.melmetro.app.feed.ClientExtendedTileInfoV2;
import com.melmetro.app.fetchers.api.skapi.Product;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;
import com.melmetro.app.logging.ViewLoggable;
import com.melmetro.app.url.DeepLinkRouter;
import com.melmetro.app.util.CommonClickUtils;
import com.melmetro.app.widget.UserEventRelativeLayout;
import app.feed.decoration.TileViewHolder;

import java.util.HashMap;

public class ShareOptionsConfigurator extends TileViewHolderConfigurator {

    public DeepLinkRouter urlDispatcher;

    public ShareOptionsConfigurator(DeepLinkRouter urlDispatcher) {
        this.urlDispatcher = urlDispatcher;
    }

    @Override
    public int getLayoutId() {
        return R.layout.share_options_tile;
    }

    @Override
    public void bindViewHolder(TileViewHolder viewHolder, TileInfoV2 tileInfo) {

        //This is a full-span tile
        if (viewHolder.itemView.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
            ((StaggeredGridLayoutManager.LayoutParams) viewHolder.itemView.getLayoutParams()).setFullSpan(true);
        }

        // Other tile classes return right after the full-span setting, leaving padding, buttons
        // and logging as an earlier bind left them.
        if (!(tileInfo instanceof ClientExtendedTileInfoV2)) {
            return;
        }

        // verticalPadding is multiplied by the display density and truncated by the int cast, then
        // used as top padding only. For example, 12 at density 2.625 gives 31.5, which becomes 31
        // px.
        if (tileInfo.verticalPadding != null) {
            float scale = viewHolder.itemView.getResources().getDisplayMetrics().density;
            int marginPixels = (int) (scale * tileInfo.verticalPadding);
            viewHolder.itemView.setPadding(0, marginPixels, 0, 0);
        } else {
            // Resets the padding so a recycled view does not keep another tile's top padding.
            viewHolder.itemView.setPadding(0, 0, 0, 0);
        }

        bindProductShare(viewHolder, (ClientExtendedTileInfoV2) tileInfo);

    }

    public final void setupEmailShare(TileViewHolder recyclerViewHolder, String subject, String text) {
        // The map is built before the null check, so it may hold null values when the button ends
        // up hidden.
        HashMap<String, String> params = new HashMap<>();
        params.put("subject", subject);
        params.put("text_body", text);

        View button = recyclerViewHolder.findButton(R.id.share_mail);

        // Both subject and body are required; if either is null, the button is hidden and its
        // listener cleared.
        if (subject != null && text != null) {
            button.setVisibility(View.VISIBLE);
            // The link is built from the "email" action with the subject and text_body parameters.
            button.setOnClickListener(new CommonClickUtils.SKLinkButtonClick(urlDispatcher, DeepLinkRouter.buildSkUrl("email", params)));
        } else {
            button.setVisibility(View.GONE);
            button.setOnClickListener(null);
        }
    }

    public final void bindProductShare(TileViewHolder recyclerViewHolder, ClientExtendedTileInfoV2 tileInfo) {
        bindShareTitle(recyclerViewHolder);

        // The product is dereferenced without a check, so every ClientExtendedTileInfoV2 that
        // reaches here needs a non-null product.
        Product product = tileInfo.product;
        setupEmailShare(recyclerViewHolder, product.emailShareSubject, product.emailShareBody);
        setupSmsShare(recyclerViewHolder, tileInfo.product.smsShareText);

        EventData eventData = new EventData();
        eventData.setElement(157);
        // The logged position is the holder's layout position at bind time, not a position from
        // the tile data.
        eventData.setVerticalListDataPos(recyclerViewHolder.getLayoutPosition());
        eventData.setProductId(tileInfo.product.productId);
        ViewLoggable.LogElementParams params = new ViewLoggable.LogElementParams();
        applyEventCoordinators(params);
        params.headerView = recyclerViewHolder.itemView;
        params.actionId = recyclerViewHolder.getLayoutPosition();
        ((UserEventRelativeLayout) recyclerViewHolder.itemView).bindElement(eventData, eventLogger, params);

        // Use the repeatable flag
        ViewLoggable.LogElementParams actionParams = new ViewLoggable.LogElementParams();
        // This one params object is shared by both the mail and SMS button bindings.
        actionParams.repeatable = true;

        EventData eventDataMail = createEmailShareEvent();
        eventDataMail.setProductId(tileInfo.product.productId);
        // The event is attached even when setupEmailShare has hidden the button.
        recyclerViewHolder.findButton(R.id.share_mail).bindElement(eventDataMail, eventLogger, actionParams);

        EventData eventDataSMS = createSmsShareEvent();
        eventDataSMS.setProductId(tileInfo.product.productId);
        recyclerViewHolder.findButton(R.id.share_sms).bindElement(eventDataSMS, eventLogger, actionParams);
    }

    public final void setupSmsShare(TileViewHolder recyclerViewHolder, String text) {
        HashMap<String, String> params = new HashMap<>();
        // The SMS link takes a single "body" parameter, while the email link uses "subject" and
        // "text_body".
        params.put("body", text);

        View button = recyclerViewHolder.findButton(R.id.share_sms);

        if (text != null) {
            button.setVisibility(View.VISIBLE);
            button.setOnClickListener(new CommonClickUtils.SKLinkButtonClick(urlDispatcher, DeepLinkRouter.buildSkUrl("sms", params)));
        } else {
            button.setVisibility(View.GONE);
            button.setOnClickListener(null);
        }
    }

    public final EventData createEmailShareEvent() {
        // The email and SMS events share the same two constructor ids and differ only in their
        // sharing medium, 1 for email and 2 for SMS.
        EventData emailShareData = new EventData(Integer.valueOf(22), Integer.valueOf(30));
        // Email sharing
        emailShareData.setSharingMedium(1);
        return emailShareData;
    }

    public final EventData createSmsShareEvent() {
        EventData smsShareData = new EventData(Integer.valueOf(22), Integer.valueOf(30));
        // SMS sharing
        smsShareData.setSharingMedium(2);
        return smsShareData;
    }

    public final void bindShareTitle(TileViewHolder recyclerViewHolder) {
        TextView text = recyclerViewHolder.findTextView(R.id.share_title);
        // The title is a fixed string resource, the same for every product.
        text.setText(R.string.product_details_screen_section_title_share);
    }
}
