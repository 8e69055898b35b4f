/*
 * Renders a placeholder row that shows a tile's title as empty-state text, and creates such tiles.
 * getNoContentTile builds a tile that carries the text, and getFeedRow inflates or reuses the row
 * and sets that title. In WhiteBackground mode, getFeedRow also gives the text a white background
 * and padding. Every row this configurator builds shares the same display type.
 */
package com.melmetro.app.tileViewConfigurators;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.feed.FeedAdapter;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.logging.UserEventListViewCoordinator;
import com.melmetro.app.logging.UserEventLogger;
import com.melmetro.app.util.FrameConfigurator;
import com.melmetro.app.fetchers.api.skapi.TileInfoV2;

public class NoContentTileConfigurator extends TileConfigurator {

	private static final int WHITE_BACKGROUND_LEFT_RIGHT_PADDING = 15;
	private static final int WHITE_BACKGROUND_TOP_BOTTOM_PADDING = 30;
	
	public static enum NoContentTileDisplayType {
		Normal,
		WhiteBackground
	}
	
	/**
	 * Defaults to Normal in the constructor; setDisplayType affects rows bound afterwards.
	 */
	private NoContentTileDisplayType displayType;
	
	public NoContentTileConfigurator(
			Context context,
			UserEventLogger userEventLogger,
			UserEventListViewCoordinator listViewCoordinator) {
		
		super(context, userEventLogger, listViewCoordinator);
		this.displayType = NoContentTileDisplayType.Normal;
	}
	
	public void setDisplayType(NoContentTileDisplayType displayType) {
		this.displayType = displayType;
	}

	@Override
	public View getFeedRow(FeedAdapter.FeedRow feedRow, int displayPos, int dataPos0, int dataPos1, View v, ViewGroup vg) {
		if (v == null) {
			LayoutInflater inflater = LayoutInflater.from(this.context);
			v = inflater.inflate(R.layout.no_content_tile, vg, false);
		}
		
		// Set the text
		TextView textView = (TextView) v.findViewById(R.id.no_content_text_view);
		textView.setText(feedRow.firstTile.title);
		
		if (this.displayType == NoContentTileDisplayType.WhiteBackground) {
			textView.setBackgroundColor(this.context.getResources().getColor(R.color.white));
			// The padding constants are passed through FrameConfigurator.pixelDimension with the
			// text view before use: 15 for left and right, 30 for top and bottom.
			int leftRightPadding = FrameConfigurator.pixelDimension(WHITE_BACKGROUND_LEFT_RIGHT_PADDING, textView);
			int topBottomPadding = FrameConfigurator.pixelDimension(WHITE_BACKGROUND_TOP_BOTTOM_PADDING, textView);
			textView.setPadding(leftRightPadding, topBottomPadding, leftRightPadding, topBottomPadding);
		}
		
		return v;
	}
	
	public static TileInfoV2 getNoContentTile(String emptyStateText) {
		TileInfoV2 tileInfo = new TileInfoV2();
		// The title set here is what getFeedRow later puts in the text view.
		tileInfo.type = 1005;
		tileInfo.title = emptyStateText;
		return tileInfo;
	}
}
