/*
 * Binds a full-width share tile that offers email and SMS sharing of a product or a deal. For
 * extended tiles onBindViewHolder sets the top padding, then picks the product or deal path from
 * parentType. Each path sets the title, shows or hides the two buttons from the share texts and
 * attaches event logging to the tile and both buttons. Button clicks pass sk URLs carrying the
 * share text to the DeepLinkRouter given to the constructor. Tiles that are not extended only get
 * the full span.
 */
package com.melmetro.app.tileViewHolderConfigurators;

import com.melmetro.app.feed.ClientExtendedTileInfoV2;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.feed.FeedRecyclerViewAdapter;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.logging.IUserEventView;
import com.melmetro.app.url.DeepLinkRouter;
import com.melmetro.app.url.URLDispatcher;
import com.melmetro.app.util.CommonClickUtils;
import com.melmetro.app.util.SKAPIUtils;
import com.melmetro.app.view.SKRecyclerView.RecyclerViewHolder;
import com.melmetro.app.widget.SKButton;
import com.melmetro.app.widget.UserEventRelativeLayout;

import java.util.HashMap;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;

public class ShareOptionsTileViewHolderConfigurator extends ViewHolderConfigurator
{
	private DeepLinkRouter urlDispatcher;

	public ShareOptionsTileViewHolderConfigurator(DeepLinkRouter urlDispatcher)
	{
		this.urlDispatcher = urlDispatcher;
	}

	@Override
	public int getLayout()
	{
		return R.layout.share_options_tile;
	}

	@Override
	public void onBindViewHolder(RecyclerViewHolder viewHolder, TileInfoV2 tileInfo)
	{
        // Only staggered grid params can span every column; other layout managers keep the default
        // width.
        if (viewHolder.itemView.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
            StaggeredGridLayoutManager.LayoutParams layoutParams =
                    (StaggeredGridLayoutManager.LayoutParams) viewHolder.itemView.getLayoutParams();
            layoutParams.setFullSpan(true);
        }
        if (tileInfo instanceof ClientExtendedTileInfoV2) {
            // verticalPadding is scaled by display density and truncated to pixels: 12 at density
            // 2.0 gives 24, and 12 at 1.5 gives 18. The else branch zeroes the padding so a
            // recycled view does not keep an earlier tile's value.
            if (tileInfo.verticalPadding != null) {
                viewHolder.itemView.setPadding(0, (int) (viewHolder.itemView.getResources().getDisplayMetrics().density *
                        tileInfo.verticalPadding),0,0);
            } else {
                viewHolder.itemView.setPadding(0,0,0,0);
            }

            ClientExtendedTileInfoV2 extTileInfo = (ClientExtendedTileInfoV2) tileInfo;
            // -10 takes the product path and -29 the deal path; any other parentType leaves title,
            // buttons and logging as the recycled view had them.
            if (extTileInfo.parentType.intValue() == -10)
            {
                configureForProduct(viewHolder, extTileInfo);
            }
            else if (((ClientExtendedTileInfoV2) tileInfo).parentType.intValue() == -29)
            {
                configureForDeal(viewHolder, extTileInfo);
            }
        }
	}

    private void configureForProduct(RecyclerViewHolder recyclerViewHolder, ClientExtendedTileInfoV2 tileInfo)
    {
        setupTitle(recyclerViewHolder);
        configureEmailButton(recyclerViewHolder, tileInfo.product.emailShareSubject, tileInfo.product.emailShareBody);
        configureSMSButton(recyclerViewHolder, tileInfo.product.smsShareText);

		// The tile's record carries element 157, its list position and the product id, plus the
		// coordinators the base class sets; suppressImpressions is not set here, unlike in the
		// buttons' params.
		SKAPI.ClientLogRecord shareTileRecord = new SKAPI.ClientLogRecord();
		shareTileRecord.element = 157;
		shareTileRecord.verticalListDataPos = recyclerViewHolder.getLayoutPosition();
		shareTileRecord.productId = tileInfo.product.productId;
		IUserEventView.OptionalSetupParams optionalSetupParams = new IUserEventView.OptionalSetupParams();
		setOptionalSetupParamsCoordinators(optionalSetupParams);
		optionalSetupParams.cellView = recyclerViewHolder.itemView;
		optionalSetupParams.displayPos = recyclerViewHolder.getLayoutPosition();
		((UserEventRelativeLayout) recyclerViewHolder.itemView)
				.setupEventLog(shareTileRecord, eventLogger, optionalSetupParams);

        // One params object with impressions suppressed is shared by both buttons, while each
        // button gets its own record carrying the product id.
        IUserEventView.OptionalSetupParams shareButtonOptionalParams = new IUserEventView.OptionalSetupParams();
        shareButtonOptionalParams.suppressImpressions = true;
        SKAPI.ClientLogRecord shareEmailRecord = createShareEmailRecord();
        shareEmailRecord.productId = tileInfo.product.productId;
        recyclerViewHolder.getSKButton(R.id.share_mail).setupEventLog(shareEmailRecord, eventLogger, shareButtonOptionalParams);

        SKAPI.ClientLogRecord shareSMSRecord = createShareSMSRecord();
        shareSMSRecord.productId = tileInfo.product.productId;
        recyclerViewHolder.getSKButton(R.id.share_sms).setupEventLog(shareSMSRecord, eventLogger, shareButtonOptionalParams);
    }

    private void configureForDeal(RecyclerViewHolder recyclerViewHolder, ClientExtendedTileInfoV2 tileInfo)
    {
        setupTitle(recyclerViewHolder);
        configureEmailButton(recyclerViewHolder, tileInfo.deal.emailShareSubject, tileInfo.deal.emailShareBody);
        configureSMSButton(recyclerViewHolder, tileInfo.deal.smsShareText);

		// Same tile and button logging as the product path, keyed by the deal id instead of the
		// product id.
		SKAPI.ClientLogRecord shareTileRecord = new SKAPI.ClientLogRecord();
		shareTileRecord.element = 157;
		shareTileRecord.verticalListDataPos = recyclerViewHolder.getLayoutPosition();
		shareTileRecord.dealId = tileInfo.deal.dealId;
		IUserEventView.OptionalSetupParams optionalSetupParams = new IUserEventView.OptionalSetupParams();
		setOptionalSetupParamsCoordinators(optionalSetupParams);
		optionalSetupParams.cellView = recyclerViewHolder.itemView;
		optionalSetupParams.displayPos = recyclerViewHolder.getLayoutPosition();
		((UserEventRelativeLayout) recyclerViewHolder.itemView)
				.setupEventLog(shareTileRecord, eventLogger, optionalSetupParams);

        IUserEventView.OptionalSetupParams shareButtonOptionalParams = new IUserEventView.OptionalSetupParams();
        shareButtonOptionalParams.suppressImpressions = true;
        SKAPI.ClientLogRecord shareEmailRecord = createShareEmailRecord();
        shareEmailRecord.dealId = tileInfo.deal.dealId;
        recyclerViewHolder.getSKButton(R.id.share_mail).setupEventLog(shareEmailRecord, eventLogger, shareButtonOptionalParams);

        SKAPI.ClientLogRecord shareSMSRecord = createShareSMSRecord();
        shareSMSRecord.dealId = tileInfo.deal.dealId;
        recyclerViewHolder.getSKButton(R.id.share_sms).setupEventLog(shareSMSRecord, eventLogger, shareButtonOptionalParams);
    }

    private void setupTitle(RecyclerViewHolder viewHolder)
    {
        TextView titleText = viewHolder.getTextView(R.id.share_title);
        titleText.setText(R.string.product_details_screen_section_title_share);
    }

    private SKAPI.ClientLogRecord createShareEmailRecord()
    {
        // Both share records start from createLogRecord(22, 30) and differ only in sharingMedium:
        // 1 for email, 2 for SMS.
        SKAPI.ClientLogRecord record = SKAPIUtils.createLogRecord(22, 30);
        record.sharingMedium = 1;
        return record;
    }

    private SKAPI.ClientLogRecord createShareSMSRecord()
    {
        SKAPI.ClientLogRecord record = SKAPIUtils.createLogRecord(22, 30);
        record.sharingMedium = 2;
        return record;
    }

    private void configureEmailButton(RecyclerViewHolder recyclerViewHolder, String emailShareSubject, String emailShareBody)
    {
        HashMap<String, String> map = new HashMap<>();
        map.put("subject", emailShareSubject);
        map.put("text_body", emailShareBody);
        SKButton mailButton = recyclerViewHolder.getSKButton(R.id.share_mail);
        // Subject and body are both required; if either is null the button is hidden and its
        // listener removed, so a recycled button cannot send an earlier tile's text.
        if (emailShareSubject == null || emailShareBody == null)
        {
            mailButton.setVisibility(View.GONE);
            mailButton.setOnClickListener(null);
        }
        else
        {
            mailButton.setVisibility(View.VISIBLE);
            // The URL is built once at bind time through URLDispatcher.createSkURL with "email"
            // and the map's subject and text_body entries, then dispatched on each click.
            mailButton.setOnClickListener(new CommonClickUtils.SKLinkButtonClick(urlDispatcher,
                    URLDispatcher.createSkURL("email", map)));
        }
    }

    private void configureSMSButton(RecyclerViewHolder recyclerViewHolder, String smsShareText)
    {
        HashMap<String, String> map = new HashMap<>();
        map.put("body", smsShareText);
        SKButton smsButton = recyclerViewHolder.getSKButton(R.id.share_sms);
        // SMS needs only the text, stored under the key body; a null text hides the button and
        // removes its listener in the same way.
        if (smsShareText == null)
        {
            smsButton.setVisibility(View.GONE);
            smsButton.setOnClickListener(null);
        }
        else
        {
            smsButton.setVisibility(View.VISIBLE);
            smsButton.setOnClickListener(new CommonClickUtils.SKLinkButtonClick(urlDispatcher,
                    URLDispatcher.createSkURL("sms", map)));
        }
    }
}
