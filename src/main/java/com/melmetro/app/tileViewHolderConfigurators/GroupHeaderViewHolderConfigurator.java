/*
 * Binds the older group-header row. After the superclass binding it applies an optional top
 * padding converted from the tile's value by screen density. It then attaches a row-level event
 * log to the root UserEventFrameLayout and calls setupHeaderRow for the see-all button and the
 * kick count. Unlike the v2 header, it shows the kick count only for positive amounts, and it
 * keeps the superclass layout.
 */
package com.melmetro.app.tileViewHolderConfigurators;

import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.logging.IUserEventView;
import com.melmetro.app.url.DeepLinkRouter;
import com.melmetro.app.util.CommonClickUtils;
import com.melmetro.app.view.SKRecyclerView.RecyclerViewHolder;
import com.melmetro.app.widget.SKButton;
import com.melmetro.app.widget.UserEventFrameLayout;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;

public class GroupHeaderViewHolderConfigurator extends SectionHeaderGrayViewHolderConfigurator {

	private DeepLinkRouter urlDispatcher;
	
	public GroupHeaderViewHolderConfigurator(DeepLinkRouter urlDispatcher) {
		this.urlDispatcher = urlDispatcher;
	}

	@Override
	public void onBindViewHolder(RecyclerViewHolder holder, TileInfoV2 tileInfo) {
		super.onBindViewHolder(holder, tileInfo);
		// The padding is scaled by screen density and truncated. With a density of 2.0 and a
		// padding of 12 the top padding is 24 px; with 1.5 and 5 it becomes 7 px.
		if (tileInfo.verticalPadding != null) {
			float density = holder.itemView.getResources().getDisplayMetrics().density;
			holder.itemView.setPadding(0, (int)(density * tileInfo.verticalPadding), 0, 0);
		} else {
			// Resetting to zero keeps a recycled row from keeping the previous tile's padding.
			holder.itemView.setPadding(0, 0, 0, 0);
		}
		
		// The row record uses the same element value as the button record, but it has no action
		// and adds the location id.
		SKAPI.ClientLogRecord log = new SKAPI.ClientLogRecord();
		log.element = 110;
		log.locationId = tileInfo.locationId;
		log.numKicks = tileInfo.kickAmount;
		log.verticalListDataPos = tileInfo.dataPos;

		IUserEventView.OptionalSetupParams optionalSetupParams = new IUserEventView.OptionalSetupParams();
		setOptionalSetupParamsCoordinators(optionalSetupParams);
		optionalSetupParams.cellView = holder.itemView;
		optionalSetupParams.displayPos = holder.getLayoutPosition();
		
		// The cast requires the superclass layout to have a UserEventFrameLayout as its root.
		UserEventFrameLayout view = (UserEventFrameLayout)holder.itemView;
		view.setupEventLog(log, eventLogger, optionalSetupParams);

		// The header row is set up after the row log, so the button gets its own event log on top
		// of the row's.
		setupHeaderRow(holder, tileInfo);
	}
	
	/**
	 * Shows the see-all button only when both its title and its link are present, with its own
	 * impression-suppressed log and a link click. The kick field is shown only for a positive
	 * amount.
	 */
	private void setupHeaderRow(RecyclerViewHolder holder, TileInfoV2 tileInfo) {
		boolean hideSeeAll = tileInfo.buttonTitle == null || tileInfo.skLink == null;

		SKButton seeAllButton = holder.getSKButton(R.id.section_header_see_all_field);

		if (hideSeeAll) {
			seeAllButton.setVisibility(View.GONE);
		} else {
			seeAllButton.setButtonText(tileInfo.buttonTitle);
			seeAllButton.setVisibility(View.VISIBLE);
			seeAllButton.setWidthToTextWidth(0);
			
			SKAPI.ClientLogRecord log = new SKAPI.ClientLogRecord();
			log.element = 110;
			log.action = 4;
			log.verticalListDataPos = tileInfo.dataPos;
			log.tileGroupType = tileInfo.tileGroupType;
			log.numKicks = tileInfo.kickAmount;
			
			IUserEventView.OptionalSetupParams optionalSetupParams = new IUserEventView.OptionalSetupParams();
			setOptionalSetupParamsCoordinators(optionalSetupParams);
			optionalSetupParams.cellView = holder.itemView;
			optionalSetupParams.displayPos = holder.getLayoutPosition();
			// The button does not count impressions; the row record set up in onBindViewHolder
			// covers them.
			optionalSetupParams.suppressImpressions = true;
			optionalSetupParams.trackingUrl = tileInfo.trackingUrl;
			seeAllButton.setupEventLog(log, eventLogger, optionalSetupParams);
			
			CommonClickUtils.SKLinkButtonClick clickListener = new CommonClickUtils.
					SKLinkButtonClick(urlDispatcher, tileInfo.skLink, eventLogger.screenEnum,
							null, Integer.valueOf(110), null);
	
			seeAllButton.setOnClickListener(clickListener);
		}
		TextView kicksField = holder.getTextView(R.id.section_header_kicks);
		// Both null and 0 hide the field. For example, an amount of 3 shows "3 " followed by the
		// plural label for 3, with "3" in bold.
		if (tileInfo.kickAmount != null && tileInfo.kickAmount > 0) {
			SpannableStringBuilder ssb = new SpannableStringBuilder(tileInfo.kickAmount 
					+ " " + holder.itemView.getContext().getResources().getQuantityString(
							R.plurals.common_caps_kick_amount_label, tileInfo.kickAmount));
	    	ssb.setSpan(new StyleSpan(android.graphics.Typeface.BOLD),0, 
	    					String.valueOf(tileInfo.kickAmount).length(), 0);
	    	kicksField.setText(ssb);
	    	kicksField.setVisibility(View.VISIBLE);
		} else {
			kicksField.setVisibility(View.GONE);
		}
	}
}
