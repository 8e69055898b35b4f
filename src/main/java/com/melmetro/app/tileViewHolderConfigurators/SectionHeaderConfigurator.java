/*
 * Binds a section header tile: the base class binds first, then a kicks label is shown from a
 * numeric amount or a fallback text, or hidden. A see-all button is shown, and the whole header
 * row becomes clickable, only when the tile has both a button title and a link. Event logging is
 * bound to the header view twice: once for the button case and once for every header.
 */
package com.melmetro.app.tileViewHolderConfigurators;

import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.TextView;

import analytics.EventData;
import com.melmetro.app.R;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;
import com.melmetro.app.logging.ViewLoggable;
import com.melmetro.app.url.DeepLinkRouter;
import com.melmetro.app.util.CommonClickUtils;
import com.melmetro.app.util.NumberFormatter;
import com.melmetro.app.widget.SKButton;
import com.melmetro.app.widget.UserEventRelativeLayout;
import app.feed.decoration.TileViewHolder;
import app.util.TypeMapper;

public class SectionHeaderConfigurator extends BaseSectionHeaderConfigurator {

    /**
     * Router handed to the click listener, which opens the tile's link when the header row is
     * tapped.
     */
    public DeepLinkRouter urlDispatcher;

    public SectionHeaderConfigurator(DeepLinkRouter inUrlDispatcher) {
        this.urlDispatcher = inUrlDispatcher;
    }

    @Override
    public int getLayoutId() { return R.layout.section_header_v2; }

    @Override
    public void bindViewHolder(final TileViewHolder viewHolder, final TileInfoV2 tileInfo) {

        // The base binding runs first, so the kicks view, button and listeners set below are
        // applied on top of whatever it configures.
        super.bindViewHolder(viewHolder, tileInfo);

        TextView kicksView = viewHolder.findTextView(R.id.section_header_kicks);

        // Show the kick amount, or else the kick amount text, when present
        if (tileInfo.kickAmount != null) {

            // The numeric amount takes priority over the text; getQuantityString picks the plural
            // form from kickAmount, so a count of 1 and a count of 5 can get different label
            // forms, joined to the formatted number by a space.
            String kickString = NumberFormatter.formatWholeNumber(tileInfo.kickAmount);
            String kicksLabel = viewHolder.itemView.getContext().getResources().
                    getQuantityString(R.plurals.common_kick_amount_label, tileInfo.kickAmount);
            SpannableStringBuilder span = new SpannableStringBuilder(kickString + " " + kicksLabel);

            kicksView.setText(span);
            kicksView.setVisibility(View.VISIBLE);

        } else if (tileInfo.kickAmountText != null) {
            kicksView.setText(tileInfo.kickAmountText);
            kicksView.setVisibility(View.VISIBLE);

        } else {
            // Every branch sets visibility, so a reused holder never keeps the kicks text of a
            // previous tile.
            kicksView.setVisibility(View.GONE);
        }

        // See-all button on the section header
        SKButton button = viewHolder.findButton(R.id.section_header_see_all_field);
        final UserEventRelativeLayout view = (UserEventRelativeLayout) viewHolder.itemView;
        // Both a title and a link are needed; if either is missing the button is hidden and the
        // row's listener is cleared and disabled, so a reused row cannot open an earlier tile's
        // link.
        if (tileInfo.buttonTitle != null && tileInfo.skLink != null) {
            button.setButtonText(tileInfo.buttonTitle);
            button.setVisibility(View.VISIBLE);
            button.setWidthToTextWidth(0);

            {
                // Element 110 and action 4 are used here; 110 is the same element id passed to the
                // click handler below.
                EventData eventData = new EventData(
                        110,
                        4);
                eventData.setVerticalListDataPos(tileInfo.dataPos);
                eventData.setTileGroupType(tileInfo.tileGroupType);
                eventData.setNumKicks(tileInfo.kickAmount);
                eventData.setProductHierarchyId(tileInfo.productHierarchyId);
                if(tileInfo.widgetType != null){
                    eventData.setWidgetType(TypeMapper.mapTypeToCode(tileInfo.widgetType));
                }
                ViewLoggable.LogElementParams eventParams = new ViewLoggable.LogElementParams();
                applyEventCoordinators(eventParams);
                eventParams.headerView = viewHolder.itemView;
                eventParams.actionId = viewHolder.getLayoutPosition();
                // Marked repeatable and keyed by the tile's tracking URL, unlike the binding made
                // for every header below.
                eventParams.repeatable = true;
                eventParams.trackingKey = tileInfo.trackingUrl;

                view.bindElement(eventData, eventLogger, eventParams);
            }

            // The listener is set on the whole row view, not on the button, so tapping anywhere on
            // the header opens the link.
            view.setOnClickListener(new CommonClickUtils.SKLinkButtonClick(
                    urlDispatcher,
                    tileInfo.skLink,
                    eventLogger.screenEnum,
                    null,
                    110,
                    null));
            view.setEnabled(true);

        } else {
            button.setVisibility(View.GONE);
            view.setOnClickListener(null);
            view.setEnabled(false);
        }

        {
            // Runs for every header after the button branch, so it binds the same view again with
            // element 110 only, and with no kick count, tile group type or tracking key.
            EventData eventData = new EventData();
            eventData.setElement(110);
            eventData.setProductHierarchyId(tileInfo.productHierarchyId);
            eventData.setVerticalListDataPos(tileInfo.dataPos);
            if(tileInfo.widgetType != null){
                eventData.setWidgetType(TypeMapper.mapTypeToCode(tileInfo.widgetType));
            }
            ViewLoggable.LogElementParams eventParams = new ViewLoggable.LogElementParams();
            applyEventCoordinators(eventParams);
            eventParams.headerView = viewHolder.itemView;
            eventParams.actionId = viewHolder.getLayoutPosition();

            ((UserEventRelativeLayout)viewHolder.itemView).bindElement(eventData, eventLogger, eventParams);
        }
    }

}
