/*
 * Binds the full-width scan mission section header. The title is always shown; the subtitle only
 * appears when the tile has a mission item total and bonus kicks and the provider reports at least
 * one scan for the mission. The subtitle uses the "scan all" string when the scan count equals the
 * item total and the "scan more" string otherwise.
 */
package com.melmetro.app.tileViewHolderConfigurators;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;

import app.feed.decoration.TileViewHolder;

public class ScanMissionHeaderConfigurator extends TileViewHolderConfigurator
{
    public Context context;
    public ScanCountProvider scanCountProvider;

    public interface ScanCountProvider
    {
        int getScanCount(String scanId);
    }

    public ScanMissionHeaderConfigurator(Context context, ScanCountProvider scanCountProvider)
    {
        this.context = context;
        this.scanCountProvider = scanCountProvider;
    }

    @Override
    public int getLayoutId()
    {
        return R.layout.section_header_scan_mission;
    }

    @Override
    public void bindViewHolder(TileViewHolder holder, TileInfoV2 tileInfo)
    {
        // A null tile leaves the recycled header as it was, without even setting full span.
        if (tileInfo == null)
            return;
        setFullSpan(holder);
        TextView title = holder.findTextView(R.id.section_header_title);
        title.setText(tileInfo.title);

        TextView subtitle = holder.findTextView(R.id.scan_mission_subtitle);
        if(tileInfo.totalNumMissionItems == null
                || tileInfo.missionBonusKicks == null
                || scanCountProvider.getScanCount(tileInfo.scanMissionId) <= 0)
        {
            subtitle.setVisibility(View.GONE);
        }
        else
        {
            subtitle.setText(getScanMissionSubtitle(tileInfo));
            subtitle.setVisibility(View.VISIBLE);
        }
    }

    public final String getScanMissionSubtitle(TileInfoV2 tileInfo)
    {
        // missionBonusKicks must be non-null here, which bind checks before calling; the provider
        // is queried again for the count.
        int kickAmount = tileInfo.missionBonusKicks;
        int scanCount = scanCountProvider.getScanCount(tileInfo.scanMissionId);
        // The Integer total is unboxed and compared by value with the int count: a total of 5 with
        // 5 scans gives the scan-all text, and 3 scans gives the scan-more text.
        if(tileInfo.totalNumMissionItems == scanCount)
        {
            return context.getString(R.string.scans_for_location_screen_v2_scan_mission_section_subtitle_scan_all, scanCount, kickAmount);
        }
        else
        {
            return context.getString(R.string.scans_for_location_screen_v2_scan_mission_section_subtitle_scan_more, scanCount, kickAmount);
        }
    }
}
