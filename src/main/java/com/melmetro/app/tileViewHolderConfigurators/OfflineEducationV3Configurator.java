/*
 * Shows a full-span offline tile scaled to the screen width and registered for element logging. It
 * makes the whole tile a rewards entry point only when unused rewards exist. Its text lines depend
 * on the logger's screen and on whether the scan manager holds scan infos. The stored Context is
 * used only to resolve strings. The nested click listener logs an element event with the data
 * position captured at bind time and then routes to RewardsScreen.
 */
package com.melmetro.app.tileViewHolderConfigurators;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import analytics.EventData;
import com.melmetro.app.R;
import com.melmetro.app.activities.DetailsActivity;
import com.melmetro.app.activities.ScreenLink;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;
import com.melmetro.app.logging.ScreenLogger;
import com.melmetro.app.logging.ViewLoggable;
import com.melmetro.app.url.DeepLinkRouter;
import com.melmetro.app.util.FrameConfigurator;
import com.melmetro.app.widget.UserEventFrameLayout;
import com.melmetro.app.rewards.RedeemedRewardsDatasource;
import app.rewards2.RewardsScreen;
import app.scanning.OfflineScanManager;
import app.feed.decoration.TileViewHolder;

public class OfflineEducationV3Configurator extends TileViewHolderConfigurator {

    public DeepLinkRouter urlDispatcher;
    public RedeemedRewardsDatasource rewardsDatasource;
    public OfflineScanManager scanDataSource;
    /**
     * Used only to look up the tile's text strings.
     */
    public Context context;

    public OfflineEducationV3Configurator(DeepLinkRouter urlDispatcher,
                                          RedeemedRewardsDatasource rewardsDatasource,
                                          OfflineScanManager scanDataSource,
                                          Context context) {
        this.urlDispatcher = urlDispatcher;
        this.rewardsDatasource = rewardsDatasource;
        this.scanDataSource = scanDataSource;
        this.context = context;
    }

    @Override
    public int getLayoutId() {
        return R.layout.offline_education_tile_v3;
    }

    @Override
    public void bindViewHolder(TileViewHolder viewHolder, TileInfoV2 tileInfo) {
        setFullSpan(viewHolder);

        ViewGroup.LayoutParams layoutParams = viewHolder.itemView.getLayoutParams();
        // Reads the item view's current layout params, so the view must already have params when
        // it is bound.
        FrameConfigurator.scaleToScreenWidth(viewHolder.itemView, layoutParams.width, layoutParams.height);

        EventData eventData = new EventData();
        // The logged element id is fixed here and does not depend on data.
        eventData.setElement(82);
        eventData.setVerticalListDataPos(tileInfo.dataPos);

        ViewLoggable.LogElementParams params = new ViewLoggable.LogElementParams();
        applyEventCoordinators(params);
        params.headerView = viewHolder.itemView;
        params.actionId = viewHolder.getLayoutPosition();
        ((UserEventFrameLayout)viewHolder.itemView).bindElement(eventData, eventLogger, params);

        // The rewards button is only shown, and the tile only made clickable, when at least one
        // unused reward exists. The else branch clears the click listener, so a recycled
        // view does not keep the listener from an earlier bind.
        if (rewardsDatasource.getUnusedRewards(null).size() > 0) {
            // The button is shown, but the listener goes on the whole item view, so a tap anywhere
            // on the tile opens rewards.
            View rewardsButton = viewHolder.findView(R.id.see_reward_button);
            rewardsButton.setVisibility(View.VISIBLE);
            viewHolder.itemView.setOnClickListener(new OfflineEducationV3ClickListener(eventLogger, urlDispatcher, tileInfo.dataPos));
        } else {
            View rewardsButton = viewHolder.findView(R.id.see_reward_button);
            // INVISIBLE keeps the button's space in the layout, so the tile's height does not
            // change with reward state.
            rewardsButton.setVisibility(View.INVISIBLE);
            viewHolder.itemView.setOnClickListener(null);
        }

        // fill data
        TextView line2Text = viewHolder.findTextView(R.id.offline_refresh_connection_text);
        TextView line3Text = viewHolder.findTextView(R.id.offline_walkin_scan_text);

        if (eventLogger.screenEnum.intValue() == 92) {
            line2Text.setText(context.getString(R.string.offline_education_v3_tile_text_line_2_without_pull_to_refresh));
            line3Text.setVisibility(View.GONE);
        } else {
            line2Text.setText(context.getString(R.string.offline_education_v3_tile_text_line_2));
            if (scanDataSource.hasScanInfos()) {
                line3Text.setText(context.getString(R.string.offline_education_v3_tile_text_line_3));
            } else {
                line3Text.setText(context.getString(R.string.offline_education_v3_tile_text_line_3_walkin_only));
            }
        }
    }

    public static class OfflineEducationV3ClickListener implements View.OnClickListener {
        public ScreenLogger eventLogger;
        public DeepLinkRouter urlDispatcher;
        public int dataPosition;

        public OfflineEducationV3ClickListener(ScreenLogger eventLogger, DeepLinkRouter urlDispatcher, int dataPosition) {
            this.eventLogger = eventLogger;
            this.urlDispatcher = urlDispatcher;
            this.dataPosition = dataPosition;
        }

        @Override
        public void onClick(View view) {
            EventData detectRewardsCTAData = new EventData(Integer.valueOf(83), Integer.valueOf(4));
            detectRewardsCTAData.setVerticalListDataPos(dataPosition);
            // Logging happens before the router handles the rewards link.
            eventLogger.onElementDetected(detectRewardsCTAData);
            ScreenLink rewardsScreen = new ScreenLink(DetailsActivity.class, RewardsScreen.class, null);
            urlDispatcher.handleUrl(rewardsScreen.toUriString());
        }
    }
}
