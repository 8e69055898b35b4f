/*
 * Binds a see-more tile in a horizontal list: a title and a subtitle, each shown only when
 * non-empty, and a click that opens the tile's skLink through the deep-link router. It also binds
 * a view event to the item view, carrying the tile's widget type code and horizontal position. The
 * item view must be a UserEventRelativeLayout.
 */
package com.melmetro.app.tileViewHolderConfigurators;

import android.view.View;

import com.melmetro.app.R;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;
import com.melmetro.app.url.DeepLinkRouter;
import com.melmetro.app.util.CommonClickUtils;
import com.melmetro.app.util.StringUtils;
import com.melmetro.app.logging.ViewLoggable;
import com.melmetro.app.widget.UserEventRelativeLayout;

import analytics.EventData;

import app.util.TypeMapper;

import app.feed.decoration.TileViewHolder;

/**
 * Handles binding see-more {@link TileInfoV2}s.
 */
public class SeeMoreTileConfigurator extends TileViewHolderConfigurator {

    public DeepLinkRouter urlDispatcher;

    public SeeMoreTileConfigurator(DeepLinkRouter urlDispatcher) {
        this.urlDispatcher = urlDispatcher;
    }

    @Override
    public int getLayoutId() {
        return R.layout.horizontal_see_more_tile;
    }

    @Override
    public void bindViewHolder(TileViewHolder tileViewHolder, TileInfoV2 widgetTileInfo) {
        tileViewHolder.findTextView(R.id.title_text).setText(widgetTileInfo.title);
        tileViewHolder.findTextView(R.id.subtitle_text).setText(widgetTileInfo.subtitle);

        // Visibility is set after the text, so a null or empty title or subtitle collapses instead
        // of leaving blank space.
        tileViewHolder.findTextView(R.id.title_text).setVisibility(StringUtils.isEmpty(widgetTileInfo.title) ? View.GONE : View.VISIBLE);
        tileViewHolder.findTextView(R.id.subtitle_text).setVisibility(!StringUtils.isEmpty(widgetTileInfo.subtitle) ? View.VISIBLE : View.GONE);

        EventData eventData = new EventData(59, 4);
        // The widget type is mapped to its numeric code before logging. dataPos is the tile's
        // position within its horizontal list.
        eventData.setWidgetType(TypeMapper.mapTypeToCode(widgetTileInfo.widgetType));
        eventData.setHorizontalListDataPos(widgetTileInfo.dataPos);

        ViewLoggable.LogElementParams params = new ViewLoggable.LogElementParams();
        applyEventCoordinators(params);
        params.headerView = tileViewHolder.itemView;
        params.actionId = tileViewHolder.getLayoutPosition();
        params.trackingKey = widgetTileInfo.trackingUrl;
        // This cast throws ClassCastException if the layout's root is any other view type.
        UserEventRelativeLayout layoutWrapper = (UserEventRelativeLayout)tileViewHolder.itemView;
        layoutWrapper.bindElement(eventData, eventLogger, params);

        // set item listener
        tileViewHolder.itemView.setOnClickListener(new CommonClickUtils.SKLinkButtonClick(urlDispatcher, widgetTileInfo.skLink,
                eventLogger.screenEnum, null, 59, null));
    }
}
