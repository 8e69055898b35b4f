/*
 * Binds the third-version offline education tile. It rescales the tile frame and sets up
 * impression logging on the tile. The whole tile becomes a rewards link only while unused rewards
 * exist. The explanation lines are picked by the current logging screen and by whether any scan
 * history is stored. A click logs a tap and then opens RedeemedRewardsScreen inside
 * DetailsActivity.
 */
package com.melmetro.app.tileViewHolderConfigurators;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.activities.DetailsActivity;
import com.melmetro.app.activities.PageIdentifierV2;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.logging.IUserEventView;
import com.melmetro.app.logging.UserEventLogger;
import com.melmetro.app.products.ScanDataSource;
import com.melmetro.app.rewards.RedeemedRewardsDatasource;
import com.melmetro.app.rewards.RedeemedRewardsScreen;
import com.melmetro.app.url.URLDispatcher;
import com.melmetro.app.util.FrameConfigurator;
import com.melmetro.app.view.SKRecyclerView.RecyclerViewHolder;
import com.melmetro.app.widget.UserEventFrameLayout;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;

public class OfflineEducationTileV3ViewHolderConfigurator extends ViewHolderConfigurator{
    private URLDispatcher urlDispatcher;
    private RedeemedRewardsDatasource redeemedRewardsDatasource;
    private ScanDataSource scanDataSource;
    private Context context;

    public OfflineEducationTileV3ViewHolderConfigurator(URLDispatcher urlDispatcher,
                                                        RedeemedRewardsDatasource redeemedRewardsDatasource,
                                                        ScanDataSource scanDataSource,
                                                        Context context) {
        this.urlDispatcher = urlDispatcher;
        this.redeemedRewardsDatasource = redeemedRewardsDatasource;
        this.scanDataSource = scanDataSource;
        this.context = context;
    }

    @Override
    public int getLayout() {
        return R.layout.offline_education_tile_v3;
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, TileInfoV2 tileInfo) {
        fillRow(holder);

        ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
        // Rescales the tile from its current layout width and height through FrameConfigurator's
        // equal-dimension scaling.
        FrameConfigurator.setLayoutParamsWithEqualDimensionScaling(holder.itemView, params.width, params.height);

        SKAPI.ClientLogRecord logRecord = new SKAPI.ClientLogRecord();
        logRecord.element = 82;
        // The data position comes from the tile and the display position from the holder's layout
        // position, so the two can differ.
        logRecord.verticalListDataPos = tileInfo.dataPos;

        IUserEventView.OptionalSetupParams optionalSetupParams = new IUserEventView.OptionalSetupParams();
        setOptionalSetupParamsCoordinators(optionalSetupParams);
        optionalSetupParams.cellView = holder.itemView;
        // The item view must be a UserEventFrameLayout, which the cast on the next line relies on.
        optionalSetupParams.displayPos = holder.getLayoutPosition();

        ((UserEventFrameLayout) holder.itemView).setupEventLog(logRecord, eventLogger, optionalSetupParams);

        // The listener is attached only when unused rewards exist. A recycled holder has any
        // earlier listener cleared while the button is hidden.
        if (redeemedRewardsDatasource.getUnusedRewards(null).size() > 0) {
            // The listener goes on the whole item view, not the button, so tapping anywhere on the
            // tile opens rewards.
            holder.getView(R.id.see_reward_button).setVisibility(View.VISIBLE);
            // The listener captures the data position at bind time, and rebinding replaces it.
            holder.itemView.setOnClickListener(new OfflineSeeRewardsClick(eventLogger, urlDispatcher, tileInfo.dataPos));
        }
        else {
            holder.getView(R.id.see_reward_button).setVisibility(View.INVISIBLE);
            holder.itemView.setOnClickListener(null);
        }

        TextView offlineRefreshConnectionText = holder.getTextView(R.id.offline_refresh_connection_text);
        TextView offlineWalkinScanText = holder.getTextView(R.id.offline_walkin_scan_text);

        // Screen 92 has no pull-to-refresh, so the scan hint is hidden there
        if (eventLogger.screenEnum.intValue() == 92) {
            offlineRefreshConnectionText.setText(
                    context.getString(R.string.offline_education_v3_tile_text_line_2_without_pull_to_refresh));
            offlineWalkinScanText.setVisibility(View.GONE);
        }
        else {
            // On other screens the refresh line mentions pull-to-refresh, and the third line has a
            // scan-and-walk-in variant when scanDataSource has scan infos, or a walk-in-only
            // variant otherwise.
            offlineRefreshConnectionText.setText(context.getString(R.string.offline_education_v3_tile_text_line_2));

            if (scanDataSource.hasScanInfos()) {
                offlineWalkinScanText.setText(context.getString(R.string.offline_education_v3_tile_text_line_3));
            }
            else {
                offlineWalkinScanText.setText(context.getString(R.string.offline_education_v3_tile_text_line_3_walkin_only));
            }
        }
    }

    /**
     * Records a tap with action 4 and element 83 through the shared event logger before
     * navigating, so the log is sent even when dispatching fails.
     */
    private static class OfflineSeeRewardsClick implements View.OnClickListener {
        private UserEventLogger eventLogger;
        private URLDispatcher urlDispatcher;
        private int dataPosition;

        public OfflineSeeRewardsClick(UserEventLogger eventLogger,
                                      URLDispatcher urlDispatcher,
                                      int dataPosition) {
            this.eventLogger = eventLogger;
            this.urlDispatcher = urlDispatcher;
            this.dataPosition = dataPosition;
        }

        @Override
        public void onClick(View v) {
            SKAPI.ClientLogRecord logRecord = new SKAPI.ClientLogRecord();
            logRecord.action = 4;
            logRecord.element = 83;
            logRecord.verticalListDataPos = dataPosition;

            eventLogger.detectedEvent(logRecord);

            // No extra parameters are passed to the rewards screen.
            PageIdentifierV2 rewards = new PageIdentifierV2(DetailsActivity.class, RedeemedRewardsScreen.class, null);

            urlDispatcher.dispatchURL(rewards.skUrl());
        }
    }
}
