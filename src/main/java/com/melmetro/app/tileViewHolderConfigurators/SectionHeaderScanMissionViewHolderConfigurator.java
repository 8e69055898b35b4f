/*
 * Binds a scan mission section header in one of two forms: a title with a subtitle about unscanned
 * items and bonus kicks, or a single centered title. The choice depends on the tile's mission
 * values and on the count the IScanMissionTileAdapter reports for the mission id; the adapter is
 * asked again when the subtitle is built.
 */
package com.melmetro.app.tileViewHolderConfigurators;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.view.SKRecyclerView.RecyclerViewHolder;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;

public class SectionHeaderScanMissionViewHolderConfigurator extends ViewHolderConfigurator
{
    public interface IScanMissionTileAdapter
    {
        public int numUnscannedScansInScanMission(String scanMissionId);
    }

    private IScanMissionTileAdapter adapter;
	private Context context;

	public SectionHeaderScanMissionViewHolderConfigurator(Context context, IScanMissionTileAdapter adapter)
	{
		this.context = context;
        this.adapter = adapter;
	}

	@Override
	public int getLayout()
	{
		return R.layout.section_header_scan_mission;
	}

	@Override
	public void onBindViewHolder(RecyclerViewHolder viewHolder, TileInfoV2 clientTileInfo)
	{
        // A null tile leaves the row exactly as it was.
        if (clientTileInfo != null) {
		    fillRow(viewHolder);
		    TextView sectionHeaderTitle = viewHolder.getTextView(R.id.section_header_title);
		    TextView sectionHeaderSubtitle = viewHolder.getTextView(R.id.scan_mission_subtitle);
            TextView headerCenteredText = viewHolder.getTextView(R.id.section_header_centered_title);
            // show the chit-based heading if there are non-null mission values from the server
            // and there are new chits
            if (clientTileInfo.totalNumMissionItems != null &&
                    clientTileInfo.missionBonusKicks != null &&
                    adapter.numUnscannedScansInScanMission(clientTileInfo.scanMissionId) > 0) {
                sectionHeaderTitle.setText(clientTileInfo.title);
                sectionHeaderSubtitle.setText(scanMissionSubtitle(clientTileInfo));

                // INVISIBLE rather than GONE keeps each hidden text view's space in the layout.
                headerCenteredText.setVisibility(View.INVISIBLE);
                sectionHeaderTitle.setVisibility(View.VISIBLE);
                sectionHeaderSubtitle.setVisibility(View.VISIBLE);
                return;
            }
            // Reached when a mission value is missing or nothing is unscanned; the centered title
            // then replaces the two-line form.
            sectionHeaderTitle.setVisibility(View.INVISIBLE);
            sectionHeaderSubtitle.setVisibility(View.INVISIBLE);
            headerCenteredText.setText(clientTileInfo.title);
            headerCenteredText.setVisibility(View.VISIBLE);
        }
	}

    private String scanMissionSubtitle(TileInfoV2 clientTileInfo) {
        int bonusKicks = clientTileInfo.missionBonusKicks;
        int totalNewChits = adapter.numUnscannedScansInScanMission(clientTileInfo.scanMissionId);
        // totalNumMissionItems is unboxed here; the caller's check has already ruled out null.
        // With 5 items and 5 unscanned the "scan all" string is used, with 3 unscanned the "scan
        // more" one; both are formatted with the unscanned count and the bonus kicks.
        if (clientTileInfo.totalNumMissionItems == totalNewChits) {
            return context.getString(R.string.scans_for_location_screen_v2_scan_mission_section_subtitle_scan_all,
                    totalNewChits, bonusKicks);
        }
        return context.getString(R.string.scans_for_location_screen_v2_scan_mission_section_subtitle_scan_more,
                totalNewChits, bonusKicks);
    }
}
