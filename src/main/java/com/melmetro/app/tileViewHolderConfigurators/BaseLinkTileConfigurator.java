/*
 * Binds a section header tile that can carry a see-all link and a kick count, on top of the header
 * binding done by the superclass. bindViewHolder runs the superclass binding first, then sets the
 * top padding, then attaches an analytics element to the root view, and last calls
 * bindSeeAllButton. The root view must be a UserEventFrameLayout, because both methods cast it.
 * The router passed to the constructor is what the see-all click dispatches through.
 */
package com.melmetro.app.tileViewHolderConfigurators;

import android.content.res.Resources;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import analytics.EventData;
import com.melmetro.app.R;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;
import com.melmetro.app.logging.ViewLoggable.LogElementParams;
import com.melmetro.app.url.DeepLinkRouter;
import com.melmetro.app.util.CommonClickUtils;
import com.melmetro.app.util.NumberFormatter;
import com.melmetro.app.widget.SKButton;
import com.melmetro.app.widget.UserEventFrameLayout;

import app.util.TypeMapper;
import app.feed.decoration.TileViewHolder;

public class BaseLinkTileConfigurator extends BaseSectionHeaderConfigurator {
    /**
     * Router handed to the link click listener in bindSeeAllButton.
     */
    public DeepLinkRouter urlDispatcher;

    public BaseLinkTileConfigurator(DeepLinkRouter urlDispatcher) {
        super();
        this.urlDispatcher = urlDispatcher;
    }

    // a section header with a see-all link: the layout of SectionHeaderConfigurator2, which binds the same views
    @Override
    public int getLayoutId() {
        return R.layout.section_header_v3;
    }

    @Override
    public void bindViewHolder(TileViewHolder holder, TileInfoV2 tile) {
        super.bindViewHolder(holder, tile);

        // The padding is given in dips and scaled by screen density: a padding of 8 at density 2.0
        // gives 16 pixels, and the int cast drops any fraction. The else branch resets the padding
        // to zero, so a reused view never keeps the padding of an earlier tile.
        if (tile.verticalPadding != null){
            Resources r = holder.itemView.getResources();
            float px = tile.verticalPadding * r.getDisplayMetrics().density;
            holder.itemView.setPadding(0, (int) px, 0, 0);
        } else {
            holder.itemView.setPadding(0, 0, 0, 0);
        }

        EventData eventData = new EventData(110, 4);
        eventData.setLocationId(tile.locationId);
        eventData.setNumKicks(tile.kickAmount);
        eventData.setVerticalListDataPos(tile.dataPos);
        // The widget type code is set only when the tile names a type.
        if(tile.widgetType != null){
            eventData.setWidgetType(TypeMapper.mapTypeToCode(tile.widgetType));
        }

        LogElementParams logElementParams = new LogElementParams();
        applyEventCoordinators(logElementParams);
        logElementParams.headerView = holder.itemView;
        // The adapter position of this holder serves as the action id.
        logElementParams.actionId = holder.getLayoutPosition();

        ((UserEventFrameLayout)holder.itemView).bindElement(eventData, eventLogger, logElementParams);

        bindSeeAllButton(holder, tile);
    }

    /**
     * Shows the button and makes the whole header clickable only when the tile has both a title
     * and a link. Otherwise it hides the button and removes any listener, so a reused view can't
     * open an earlier tile's link.
     */
    public final void bindSeeAllButton(TileViewHolder holder, TileInfoV2 tile) {
        SKButton btn = holder.findButton(R.id.section_header_see_all_field);
        // the frame layout is used as the click target instead of the button
        UserEventFrameLayout frameLayout = (UserEventFrameLayout) holder.itemView;
        boolean hideBtn = tile.buttonTitle == null || tile.skLink == null;
        if (hideBtn) {
            btn.setVisibility(View.GONE);
            frameLayout.setOnClickListener(null);
            frameLayout.setClickable(false);
        } else {
            btn.setButtonText(tile.buttonTitle);
            btn.setVisibility(View.VISIBLE);
            // The button is sized to fit its text.
            btn.setWidthToTextWidth(0);
            // wrap it in a link
            frameLayout.setOnClickListener(new CommonClickUtils.SKLinkButtonClick(urlDispatcher, tile.skLink, eventLogger.screenEnum, null, 110, null));
            frameLayout.setClickable(true);
        }

        TextView kicksText = holder.findTextView(R.id.section_header_kicks);
        // The count line is shown only for a positive count, so null and zero both hide it.
        if(tile.kickAmount != null && tile.kickAmount > 0) {
            SpannableStringBuilder sb = new SpannableStringBuilder(NumberFormatter.formatWholeNumber(tile.kickAmount) + " " + holder.itemView.getContext().getResources().getQuantityString(R.plurals.common_kick_amount_label, tile.kickAmount));
            // Only the formatted number is bold. The span runs from 0 to the length of that
            // number, so if it formats to five characters, characters 0 to 4 are bold and the
            // space and plural label stay regular.
            sb.setSpan(new StyleSpan(Typeface.BOLD), 0, String.valueOf(NumberFormatter.formatWholeNumber(tile.kickAmount)).length(), 0);
            kicksText.setText(sb);
            kicksText.setVisibility(View.VISIBLE);
        } else {
            kicksText.setVisibility(View.GONE);
        }
    }
}
