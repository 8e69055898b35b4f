/*
 * Binds the newer group-header row. It relies on the gray section-header binding from the
 * superclass, then adds a kick count with the number in bold and an optional see-all button that
 * opens the tile's link. It also attaches a row-level event log to the whole item view. The
 * button's log suppresses impressions, so impressions are counted only through the row's record.
 * The layout's root view must be a UserEventRelativeLayout, because itemView is cast to that type.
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
import com.melmetro.app.widget.UserEventRelativeLayout;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;

public class GroupHeaderV2TileViewHolderConfigurator extends SectionHeaderGrayViewHolderConfigurator {

	private DeepLinkRouter urlDispatcher;
	
	public GroupHeaderV2TileViewHolderConfigurator(DeepLinkRouter urlDispatcher) {
		this.urlDispatcher = urlDispatcher;
	}

	@Override
	public int getLayout() {
		return R.layout.section_header_v2;
	}
	
	@Override
	public void onBindViewHolder(RecyclerViewHolder holder, TileInfoV2 tileInfo) {
		super.onBindViewHolder(holder, tileInfo);
		TextView kicksField = holder.getTextView(R.id.section_header_kicks);
		// Only a null amount hides the field, so an amount of 0 is still shown here.
		if (tileInfo.kickAmount != null) {
			// For example, an amount of 25 produces "25 " followed by the plural label chosen for
			// 25, and the span below bolds the first two characters.
			SpannableStringBuilder ssb = new SpannableStringBuilder(tileInfo.kickAmount 
					+ " " + holder.itemView.getContext().getResources().getQuantityString(
							R.plurals.common_caps_kick_amount_label, tileInfo.kickAmount));
	    	// The span length comes from the number's own digit count, so only the number is bold,
	    	// whatever its length.
	    	ssb.setSpan(new StyleSpan(android.graphics.Typeface.BOLD),0, 
	    					String.valueOf(tileInfo.kickAmount).length(), 0);
	    	kicksField.setText(ssb);
	    	kicksField.setVisibility(View.VISIBLE);
		} else {
			kicksField.setVisibility(View.GONE);
		}
					
			
		SKButton seeAllButton = holder.getSKButton(R.id.section_header_see_all_field);
		
		// The button needs both a title and a link; if either is missing it is hidden.
		if (tileInfo.buttonTitle != null && tileInfo.skLink != null) {
			
			seeAllButton.setButtonText(tileInfo.buttonTitle);
			seeAllButton.setVisibility(View.VISIBLE);
			seeAllButton.setWidthToTextWidth(0);
			
			SKAPI.ClientLogRecord log = new SKAPI.ClientLogRecord();
			log.element = 110;
			log.action = 4;
			log.verticalListDataPos = tileInfo.dataPos;
			log.tileGroupType = tileInfo.tileGroupType;
			log.numKicks = tileInfo.kickAmount;
			log.productHierarchyId = tileInfo.productHierarchyId;

			
			IUserEventView.OptionalSetupParams optionalSetupParams = new IUserEventView.OptionalSetupParams();
			setOptionalSetupParamsCoordinators(optionalSetupParams);
			optionalSetupParams.cellView = holder.itemView;
			optionalSetupParams.displayPos = holder.getLayoutPosition();
			// The button's impressions are suppressed, so it logs only its own interactions while
			// the row record below covers impressions.
			optionalSetupParams.suppressImpressions = true;
			optionalSetupParams.trackingUrl = tileInfo.trackingUrl; 
			seeAllButton.setupEventLog(log, eventLogger, optionalSetupParams);
			
			// The element value passed here matches the one in the button's log record.
			CommonClickUtils.SKLinkButtonClick clickListener = new CommonClickUtils.SKLinkButtonClick(
					urlDispatcher, tileInfo.skLink, eventLogger.screenEnum, 
					null, Integer.valueOf(110), null);
			seeAllButton.setOnClickListener(clickListener);
			
		} else {
			seeAllButton.setVisibility(View.GONE);
		}
		
		// The row record has no action and carries only the element, hierarchy id and list
		// position, unlike the button's record.
		SKAPI.ClientLogRecord log = new SKAPI.ClientLogRecord();
		log.element = 110;
		log.productHierarchyId = tileInfo.productHierarchyId;
		log.verticalListDataPos = tileInfo.dataPos;

		IUserEventView.OptionalSetupParams optionalSetupParams = new IUserEventView.OptionalSetupParams();
		setOptionalSetupParamsCoordinators(optionalSetupParams);
		optionalSetupParams.cellView = holder.itemView;
		optionalSetupParams.displayPos = holder.getLayoutPosition();		
		
		// The cast fails unless section_header_v2 inflates a UserEventRelativeLayout as its root.
		UserEventRelativeLayout view = (UserEventRelativeLayout)holder.itemView;
		view.setupEventLog(log, eventLogger, optionalSetupParams);
	}
	
	
}
