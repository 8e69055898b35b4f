/*
 * Extends the group header tile with a countdown to when its content refreshes. The timer is
 * hidden on every bind. It is shown again only when the tile has a refresh timestamp and its
 * programmatic video is marked completed; setupRefreshTimer then formats the remaining time.
 */
package com.melmetro.app.tileViewHolderConfigurators;

import android.view.View;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;
import com.melmetro.app.util.TypeUtils;

import app.feed.decoration.TileViewHolder;

import java.util.Locale;

public class GroupHeaderTimerConfigurator extends GroupHeaderTileViewHolderConfigurator {

    @Override
    public int getLayoutId() {
        return R.layout.group_header_v5;
    }

    @Override
    public void bindViewHolder(TileViewHolder viewHolder, TileInfoV2 tileInfo) {
        super.bindViewHolder(viewHolder, tileInfo);
        // Hidden first, so a reused header never keeps a timer from a previous tile.
        viewHolder.findView(R.id.refresh_timer).setVisibility(View.GONE);
        if (tileInfo.refreshTimestamp != null
                && TypeUtils.isTrue(tileInfo.programmaticVideoCompleted)) {
            setupRefreshTimer(viewHolder, tileInfo.refreshTimestamp);
        }

    }

    public final void setupRefreshTimer(TileViewHolder viewHolder, long refreshTimestampMillis) {
        final TextView refreshTimer = viewHolder.findTextView(R.id.refresh_timer);
        long lDiff = refreshTimestampMillis - System.currentTimeMillis();
        // Integer division truncates toward zero, so a timestamp less than a second ahead gives 0
        // and the timer stays hidden.
        lDiff = Math.round(lDiff / 1000L); // translate millis -> seconds
        if (lDiff <= 0 || refreshTimestampMillis < 0) { // don't set and don't show timer
            // it's in the past!
            refreshTimer.setVisibility(View.GONE);
        } else {
            final int diff = (int) lDiff;
            // in days, hours, and minutes
            int days = diff / 86400;
            // For 90061 seconds left: days = 1, hours = 25 % 24 = 1, minutes = 61 / 60 = 1, giving
            // "1d 1hr"; for 2700 seconds both days and hours are 0 and the text is "45min".
            int hours = (diff / 3600) % 24;
            int minutes = (diff % 3600) / 60;

            // create our time string
            String time = "";
            // Minutes are left out once a day or more remains.
            if (days > 0) {
                time = String.format(Locale.getDefault(), "%dd %dhr", days, hours);
            } else {
                if (hours == 0) {
                    time = String.format(Locale.getDefault(), "%dmin", minutes);
                } else {
                    time = String.format(Locale.getDefault(), "%dhr %dmin", hours, minutes);
                }
            }
            refreshTimer.setText(refreshTimer.getContext().getResources().getString(
                    R.string.quick_kicks_widget_refresh_time_text, time));
            refreshTimer.setVisibility(View.VISIBLE);
        }
    }
}
